// Stand-in for the G4P GUI library (g4p_controls), which no registry here serves.
// Written from the calls DataSonifier makes, not from the library's code: see README.md.
package g4p_controls;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PFont;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** Global settings, and the one object that draws the controls and hands them the mouse and keys. */
public class G4P implements PConstants {
	public static final int SCROLLBARS_NONE = 0;

	// palette entries of a colour scheme
	static final int BAR = 0, TITLE = 1, BODY = 2, TEXT = 3, FACE = 4, FRAME = 5, FIELD = 6, HIGHLIGHT = 7;
	static final float[] SATURATION = { 0.8f, 0f, 0.15f, 0.9f, 0.35f, 0.7f, 0.03f, 0.6f };
	static final float[] BRIGHTNESS = { 0.45f, 1f, 0.95f, 0.2f, 0.85f, 0.5f, 1f, 0.8f };
	// hue of each scheme: red, green, yellow, purple, orange, cyan, blue, gold
	static final int[] HUES = { 0, 120, 55, 280, 30, 185, 215, 45 };

	static boolean messages = true;
	static int scheme = 6;
	static int cursor = ARROW;
	static PApplet app;
	static PFont font, boldFont;
	static final List<GAbstractControl> controls = new ArrayList<GAbstractControl>();
	static GAbstractControl pressed, focused;
	static GDropList openList;

	public static void messagesEnabled(boolean enable) {
		messages = enable;
	}

	public static void setGlobalColorScheme(int colorScheme) {
		scheme = colorScheme;
	}

	public static void setCursor(int cursorShape) {
		cursor = cursorShape;
		if (app != null) {
			app.cursor(cursor);
		}
	}

	static void register(GAbstractControl control) {
		if (app == null) {
			app = control.app;
			font = app.createFont("SansSerif", 11);
			boldFont = app.createFont("SansSerif.bold", 11);
			G4P manager = new G4P();
			app.registerMethod("draw", manager);
			app.registerMethod("mouseEvent", manager);
			app.registerMethod("keyEvent", manager);
			app.cursor(cursor);
		}
		controls.add(control);
	}

	static void warn(String message) {
		if (messages) {
			PApplet.println("G4P: " + message);
		}
	}

	static int color(int entry) {
		return Color.HSBtoRGB(HUES[scheme & 7] / 360f, SATURATION[entry], BRIGHTNESS[entry]);
	}

	static float textWidth(String s) {
		float w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += font.width(s.charAt(i)) * font.getSize();
		}
		return w;
	}

	public void draw() {
		if (openList != null && !openList.showing()) {
			openList = null;
		}
		app.pushStyle();
		app.pushMatrix();
		app.camera();
		app.hint(DISABLE_DEPTH_TEST);
		app.colorMode(RGB, 255);
		app.blendMode(BLEND);
		app.rectMode(CORNER);
		app.strokeWeight(1);
		app.textFont(font);
		for (GAbstractControl control : controls) {
			if (control.parent == null && control.visible) {
				control.draw();
			}
		}
		if (openList != null) {
			app.flush();
			openList.drawList();
		}
		app.hint(ENABLE_DEPTH_TEST);
		app.popMatrix();
		app.popStyle();
	}

	public void mouseEvent(MouseEvent event) {
		float mx = event.getX();
		float my = event.getY();
		switch (event.getAction()) {
		case MouseEvent.PRESS:
			if (openList != null) {
				openList.pickItem(mx, my);
				return;
			}
			pressed = controlAt(mx, my);
			focused = pressed instanceof GTextField ? pressed : null;
			if (pressed != null) {
				pressed.mousePressed(mx, my);
			}
			break;
		case MouseEvent.DRAG:
			if (pressed != null) {
				pressed.mouseDragged(mx, my);
			}
			break;
		case MouseEvent.RELEASE:
			if (pressed != null && pressed == controlAt(mx, my)) {
				pressed.clicked();
			}
			pressed = null;
			break;
		case MouseEvent.WHEEL:
			if (openList != null) {
				openList.showFrom(openList.firstShown + event.getCount());
			}
			break;
		}
	}

	public void keyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.PRESS && focused != null && focused.showing()) {
			focused.keyPressed(event.getKey(), event.getKeyCode());
		}
	}

	// the control drawn last under the mouse: children are made after their panel
	static GAbstractControl controlAt(float mx, float my) {
		for (int i = controls.size() - 1; i >= 0; i--) {
			GAbstractControl control = controls.get(i);
			if (control.showing() && control.contains(mx, my)) {
				return control;
			}
		}
		return null;
	}
}
