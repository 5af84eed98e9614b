// Stand-in for the G4P GUI library (g4p_controls): see README.md.
package g4p_controls;

import processing.core.PApplet;

/** A box before its text; a click toggles it. */
public class GCheckbox extends GAbstractControl {
	boolean selected;

	public GCheckbox(PApplet app, float x, float y, float width, float height) {
		super(app, x, y, width, height);
		alignH = GAlign.LEFT;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	void clicked() {
		selected = !selected;
		fireEvent(selected ? GEvent.SELECTED : GEvent.DESELECTED);
	}

	void draw() {
		if (opaque) {
			drawBackground(G4P.BODY);
		}
		float bx = left() + 2;
		float by = top() + height / 2 - 6;
		app.stroke(G4P.color(G4P.FRAME));
		app.fill(G4P.color(G4P.FIELD));
		// The box and its tick are drawn as plain rectangles here, while G4P draws its checkbox
		// with icon images.
		drawMark(bx, by, 12);
		if (selected) {
			app.noStroke();
			app.fill(G4P.color(G4P.HIGHLIGHT));
			drawMark(bx + 3, by + 3, 6);
		}
		drawText(text, left() + 18, top(), width - 18, height, G4P.TEXT);
	}

	void drawMark(float mx, float my, float size) {
		app.rect(mx, my, size, size);
	}
}
