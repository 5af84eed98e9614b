// Stand-in for the G4P GUI library (g4p_controls): see README.md.
package g4p_controls;

import processing.core.PConstants;

/** Text alignment inside a control, as Processing's textAlign() takes it. */
public enum GAlign {
	LEFT(PConstants.LEFT), RIGHT(PConstants.RIGHT), CENTER(PConstants.CENTER),
	TOP(PConstants.TOP), MIDDLE(PConstants.CENTER), BOTTOM(PConstants.BOTTOM);

	final int mode;

	GAlign(int mode) {
		this.mode = mode;
	}
}
