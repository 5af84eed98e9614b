// Stand-in for the G4P GUI library (g4p_controls): see README.md.
package g4p_controls;

/** What a user did to a control, handed to its event handler. */
public enum GEvent {
	CLICKED, SELECTED, DESELECTED, CHANGED, VALUE_CHANGING
}
