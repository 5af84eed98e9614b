// Stand-in for the G4P GUI library (g4p_controls): see README.md.
package g4p_controls;

import processing.core.PApplet;

/** One line of editable text; every edit by the user fires CHANGED. */
public class GTextField extends GAbstractControl {
	String defaultText = "";
	int caret;

	public GTextField(PApplet app, float x, float y, float width, float height, int scrollbars) {
		// The scrollbars argument is ignored in this stub, unlike G4P, which can give the field a
		// horizontal scrollbar.
		super(app, x, y, width, height);
		alignH = GAlign.LEFT;
	}

	public void setText(String text) {
		this.text = text;
		caret = text.length();
	}

	public void setDefaultText(String text) {
		defaultText = text;
	}

	void mousePressed(float mx, float my) {
		caret = 0;
		while (caret < text.length() && left() + 3 + G4P.textWidth(text.substring(0, caret + 1)) < mx) {
			caret++;
		}
	}

	/**
	 * Only arrows, backspace, delete and printable keys are handled in this stub; G4P also
	 * supports text selection and the clipboard.
	 */
	void keyPressed(char key, int keyCode) {
		String before = text;
		if (key == CODED) {
			if (keyCode == LEFT) {
				caret = Math.max(0, caret - 1);
			}
			else if (keyCode == RIGHT) {
				caret = Math.min(text.length(), caret + 1);
			}
		}
		else if (key == BACKSPACE) {
			if (caret > 0) {
				text = text.substring(0, caret - 1) + text.substring(caret);
				caret--;
			}
		}
		else if (key == DELETE) {
			if (caret < text.length()) {
				text = text.substring(0, caret) + text.substring(caret + 1);
			}
		}
		else if (key >= ' ') {
			text = text.substring(0, caret) + key + text.substring(caret);
			caret++;
		}
		if (!text.equals(before)) {
			fireEvent(GEvent.CHANGED);
		}
	}

	void draw() {
		boolean focus = G4P.focused == this;
		app.stroke(G4P.color(focus ? G4P.HIGHLIGHT : G4P.FRAME));
		if (opaque) {
			app.fill(G4P.color(G4P.FIELD));
		}
		else {
			app.noFill();
		}
		app.rect(left(), top(), width, height);
		if (text.isEmpty()) {
			app.fill(0xFF999999);
			app.textAlign(alignH.mode, alignV.mode);
			app.text(defaultText, left() + 3, top(), width - 6, height);
		}
		else {
			drawText(text, left() + 3, top(), width - 6, height, G4P.TEXT);
		}
		if (focus && app.frameCount / 10 % 2 == 0) {
			String shown = text;
			float cx = left() + 3 + G4P.textWidth(shown.substring(0, Math.min(caret, shown.length())));
			app.stroke(G4P.color(G4P.TEXT));
			app.line(cx, top() + 3, cx, top() + height - 3);
		}
	}
}
