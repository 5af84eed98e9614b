// Stand-in for the G4P GUI library (g4p_controls): see README.md.
package g4p_controls;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import processing.core.PApplet;
import processing.core.PConstants;

/** What every control has: a box in sketch pixels, text, visibility and an event handler. */
public abstract class GAbstractControl implements PConstants {
	PApplet app;
	float x, y, width, height;
	GPanel parent;
	boolean visible = true;
	boolean opaque;
	String text = "";
	GAlign alignH = GAlign.CENTER;
	GAlign alignV = GAlign.MIDDLE;
	Object handlerTarget;
	Method handler;

	GAbstractControl(PApplet app, float x, float y, float width, float height) {
		this.app = app;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		G4P.register(this);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setTextAlign(GAlign horizontal, GAlign vertical) {
		alignH = horizontal;
		alignV = vertical;
	}

	/** The handler is target's public method methodName(this control's class, GEvent). */
	public void addEventHandler(Object target, String methodName) {
		try {
			handler = target.getClass().getMethod(methodName, getClass(), GEvent.class);
			handlerTarget = target;
		}
		catch (NoSuchMethodException e) {
			G4P.warn("no public method " + methodName + "(" + getClass().getSimpleName() + ", GEvent) to handle events");
		}
	}

	void fireEvent(GEvent event) {
		if (handler == null) {
			return;
		}
		try {
			handler.invoke(handlerTarget, this, event);
		}
		catch (InvocationTargetException e) {
			System.err.println("G4P: " + handler.getName() + " threw " + e.getCause());
			e.getCause().printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	float left() {
		return parent == null ? x : parent.left() + x;
	}

	float top() {
		return parent == null ? y : parent.top() + y;
	}

	boolean showing() {
		return visible && (parent == null || parent.showing());
	}

	boolean contains(float mx, float my) {
		return mx >= left() && mx <= left() + width && my >= top() && my <= top() + height;
	}

	void drawBackground(int entry) {
		app.noStroke();
		app.fill(G4P.color(entry));
		app.rect(left(), top(), width, height);
	}

	void drawText(String s, float tx, float ty, float tw, float th, int entry) {
		app.fill(G4P.color(entry));
		app.textAlign(alignH.mode, alignV.mode);
		app.text(s, tx, ty, tw, th);
	}

	abstract void draw();

	void mousePressed(float mx, float my) {
	}

	void mouseDragged(float mx, float my) {
	}

	void clicked() {
	}

	void keyPressed(char key, int keyCode) {
	}
}
