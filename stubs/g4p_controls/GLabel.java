// Stand-in for the G4P GUI library (g4p_controls): see README.md.
package g4p_controls;

import processing.core.PApplet;

/** Text wrapped inside its box. */
public class GLabel extends GAbstractControl {

	public GLabel(PApplet app, float x, float y, float width, float height) {
		super(app, x, y, width, height);
	}

	void draw() {
		if (opaque) {
			drawBackground(G4P.FIELD);
		}
		drawText(text, left() + 2, top(), width - 4, height, G4P.TEXT);
	}
}
