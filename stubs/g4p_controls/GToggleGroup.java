// Stand-in for the G4P GUI library (g4p_controls): see README.md.
package g4p_controls;

import java.util.ArrayList;
import java.util.List;

/** Options of which at most one is selected. */
public class GToggleGroup {
	final List<GOption> options = new ArrayList<GOption>();

	public void addControl(GOption option) {
		options.add(option);
		option.group = this;
	}
}
