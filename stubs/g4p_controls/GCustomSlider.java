// Stand-in for the G4P GUI library (g4p_controls): see README.md.
// The skin name is taken and ignored: every slider has the same look.
package g4p_controls;

import processing.core.PApplet;

/** A horizontal track and thumb; dragging or clicking the track fires VALUE_CHANGING. */
public class GCustomSlider extends GAbstractControl {
	static final int INSET = 8;

	float value;
	float start = 0;
	float end = 1;
	int nbrTicks = 2;
	boolean stickToTicks;
	boolean showValue;
	int numberFormat;
	int decimals = 2;

	public GCustomSlider(PApplet app, float x, float y, float width, float height, String skinName) {
		super(app, x, y, width, height);
	}

	public void setLimits(float initial, float start, float end) {
		this.start = start;
		this.end = end;
		setValue(initial);
	}

	public void setLimits(int initial, int start, int end) {
		setLimits((float) initial, (float) start, (float) end);
	}

	public void setValue(float newValue) {
		value = Math.max(Math.min(start, end), Math.min(Math.max(start, end), newValue));
		float step = (end - start) / (nbrTicks - 1);
		if (stickToTicks && step != 0) {
			value = start + Math.round((value - start) / step) * step;
		}
	}

	public float getValueF() {
		return value;
	}

	public int getValueI() {
		return Math.round(value);
	}

	public float getStartLimit() {
		return start;
	}

	public float getEndLimit() {
		return end;
	}

	public void setNbrTicks(int ticks) {
		nbrTicks = Math.max(2, ticks);
	}

	public void setStickToTicks(boolean stick) {
		stickToTicks = stick;
		setValue(value);
	}

	public void setShowValue(boolean show) {
		showValue = show;
	}

	/** type 0 shows whole numbers, 1 decimals with the given number of places */
	public void setNumberFormat(int type, int decimals) {
		numberFormat = type;
		this.decimals = decimals;
	}

	float trackLength() {
		return width - 2 * INSET;
	}

	float thumbX() {
		return end == start ? left() + INSET : left() + INSET + (value - start) / (end - start) * trackLength();
	}

	void mousePressed(float mx, float my) {
		mouseDragged(mx, my);
	}

	void mouseDragged(float mx, float my) {
		float before = value;
		setValue(start + (mx - left() - INSET) / trackLength() * (end - start));
		if (value != before) {
			// Only VALUE_CHANGING is ever fired in this stub, and the value jumps straight to the
			// pointer; G4P also fires VALUE_STEADY once the thumb comes to rest after release.
			fireEvent(GEvent.VALUE_CHANGING);
		}
	}

	void draw() {
		if (opaque) {
			drawBackground(G4P.BODY);
		}
		float cy = top() + height / 2;
		app.stroke(G4P.color(G4P.FRAME));
		app.strokeWeight(4);
		app.line(left() + INSET, cy, left() + INSET + trackLength(), cy);
		app.strokeWeight(1);
		if (stickToTicks) {
			for (int tick = 0; tick < nbrTicks; tick++) {
				float tx = left() + INSET + tick * trackLength() / (nbrTicks - 1);
				app.line(tx, cy + 4, tx, cy + 8);
			}
		}
		app.fill(G4P.color(G4P.HIGHLIGHT));
		app.rect(thumbX() - 4, cy - 7, 8, 14, 2);
		if (showValue) {
			String shown = numberFormat == 0 ? String.valueOf(getValueI()) : PApplet.nf(value, 0, decimals);
			app.fill(G4P.color(G4P.TEXT));
			app.textAlign(CENTER, BOTTOM);
			app.text(shown, thumbX(), cy - 9);
		}
	}
}
