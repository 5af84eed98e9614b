// Stand-in for the G4P GUI library (g4p_controls): see README.md.
package g4p_controls;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

/** A title bar over a body that holds controls placed relative to its top-left corner. */
public class GPanel extends GAbstractControl {
	static final int BAR_HEIGHT = 20;

	final List<GAbstractControl> children = new ArrayList<GAbstractControl>();
	boolean bold;

	public GPanel(PApplet app, float x, float y, float width, float height, String text) {
		super(app, x, y, width, height);
		this.text = text;
		alignH = GAlign.LEFT;
	}

	// Panels here never collapse or move, whatever is asked.
	public void setCollapsible(boolean collapsible) {
	}

	/**
	 * In G4P, panels can be dragged and collapsed unless this is switched off; in this stub they
	 * never can.
	 */
	public void setDraggable(boolean draggable) {
	}

	public void setTextBold() {
		bold = true;
	}

	public void addControl(GAbstractControl control) {
		control.parent = this;
		children.add(control);
	}

	void draw() {
		if (opaque) {
			drawBackground(G4P.BODY);
		}
		app.fill(G4P.color(G4P.BAR));
		app.rect(left(), top(), width, BAR_HEIGHT);
		app.textFont(bold ? G4P.boldFont : G4P.font);
		drawText(text, left() + 4, top(), width - 8, BAR_HEIGHT, G4P.TITLE);
		app.textFont(G4P.font);
		for (GAbstractControl child : children) {
			if (child.visible) {
				child.draw();
			}
		}
	}
}
