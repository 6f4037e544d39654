package danger.audio;

import danger.ui.MenuItem;

/** Menu item that carries the group of a ring tone. */

class RingToneMenuItem extends MenuItem
{
	public RingToneMenuItem(String label, String toneID) {
		super(label);
		mGroup = toneID;
	}
	/**
	 * Holds the toneID given to the constructor.
	 */
	public String mGroup;
}

// END RingToneMenuItem.java
