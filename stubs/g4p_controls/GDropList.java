// Stand-in for the G4P GUI library (g4p_controls): see README.md.
package g4p_controls;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

/** One row showing the selected item; a click opens a list of at most maxItems rows below it. */
public class GDropList extends GAbstractControl {
	String[] items = new String[0];
	int selected;
	int maxItems;
	int firstShown;

	public GDropList(PApplet app, float x, float y, float width, float height, int maxItems) {
		super(app, x, y, width, height / (maxItems + 1));
		this.maxItems = maxItems;
		alignH = GAlign.LEFT;
	}

	/** Null entries are skipped: index i is the i-th item that is not null. */
	public void setItems(String[] list, int selected) {
		List<String> kept = new ArrayList<String>();
		for (String item : list) {
			if (item != null) {
				kept.add(item);
			}
		}
		this.selected = 0;
		items = kept.toArray(new String[0]);
		setSelected(selected);
	}

	public void setSelected(int index) {
		if (index >= 0 && index < items.length) {
			selected = index;
		}
	}

	public int getSelectedIndex() {
		return selected;
	}

	public String getSelectedText() {
		return items.length == 0 ? null : items[selected];
	}

	int rowsShown() {
		return Math.min(maxItems, items.length - firstShown);
	}

	void mousePressed(float mx, float my) {
		showFrom(selected);
		G4P.openList = this;
	}

	// the click that follows opening: an item selects it, anywhere else only closes the list
	void pickItem(float mx, float my) {
		G4P.openList = null;
		int row = (int) Math.floor((my - top()) / height) - 1;
		if (mx >= left() && mx <= left() + width && row >= 0 && row < rowsShown()) {
			selected = firstShown + row;
			fireEvent(GEvent.SELECTED);
		}
	}

	// the open list shows items from first on, as far as they fill it
	void showFrom(int first) {
		firstShown = Math.max(0, Math.min(first, items.length - maxItems));
	}

	void draw() {
		app.stroke(G4P.color(G4P.FRAME));
		app.fill(G4P.color(G4P.FIELD));
		app.rect(left(), top(), width, height);
		// a file dialog's callback may set the items while the animation thread draws
		String[] shown = items;
		drawText(shown.length == 0 ? "" : shown[Math.min(selected, shown.length - 1)], left() + 3, top(), width - height - 3, height, G4P.TEXT);
		app.noStroke();
		app.fill(G4P.color(G4P.FRAME));
		float cx = left() + width - height / 2;
		float cy = top() + height / 2;
		app.triangle(cx - 4, cy - 2, cx + 4, cy - 2, cx, cy + 3);
	}

	void drawList() {
		app.stroke(G4P.color(G4P.FRAME));
		for (int row = 0; row < rowsShown(); row++) {
			float ry = top() + height * (row + 1);
			app.fill(G4P.color(firstShown + row == selected ? G4P.HIGHLIGHT : G4P.FIELD));
			app.rect(left(), ry, width, height);
			drawText(items[firstShown + row], left() + 3, ry, width - 6, height, G4P.TEXT);
		}
	}
}
