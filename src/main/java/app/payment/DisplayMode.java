package app.payment;

public final class DisplayMode {
	public static final int MODE_CENTER = 3;
    public static final int MODE_FILL = 4;

	/**
	 * values() returns the modes in this order.
	 */
	private static final int[] ALL_MODES = new int[] {1, 2, MODE_CENTER, MODE_FILL, 5};

	// Returns a copy of all mode values.
	public static int[] values() {
		// A clone stops callers from altering the shared table.
		return ALL_MODES.clone();
	}

	protected DisplayMode() {
	}
}
