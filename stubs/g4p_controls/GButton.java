// Stand-in for the G4P GUI library (g4p_controls): see README.md.
package g4p_controls;

import processing.core.PApplet;

/** Fires CLICKED when pressed and released over it. */
public class GButton extends GAbstractControl {

	public GButton(PApplet app, float x, float y, float width, float height) {
		super(app, x, y, width, height);
	}

	void draw() {
		app.stroke(G4P.color(G4P.FRAME));
		app.fill(G4P.color(G4P.pressed == this ? G4P.HIGHLIGHT : G4P.FACE));
		app.rect(left(), top(), width, height, 4);
		drawText(text, left() + 2, top(), width - 4, height, G4P.TEXT);
	}

	void clicked() {
		fireEvent(GEvent.CLICKED);
	}
}
