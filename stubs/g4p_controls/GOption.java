// Stand-in for the G4P GUI library (g4p_controls): see README.md.
package g4p_controls;

import processing.core.PApplet;

/** A round choice: selecting it deselects the other options of its GToggleGroup. */
public class GOption extends GCheckbox {
	GToggleGroup group;

	public GOption(PApplet app, float x, float y, float width, float height) {
		super(app, x, y, width, height);
	}

	public void setSelected(boolean selected) {
		if (selected && group != null) {
			for (GOption option : group.options) {
				option.selected = false;
			}
		}
		this.selected = selected;
	}

	void clicked() {
		if (!selected) {
			setSelected(true);
			fireEvent(GEvent.SELECTED);
		}
	}

	void drawMark(float mx, float my, float size) {
		app.ellipseMode(CORNER);
		app.ellipse(mx, my, size, size);
	}
}
