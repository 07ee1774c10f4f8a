package com.rennovel.platform.input;

/**
 * Abstract base class for all platform specific implementations of a text input helper
 *
 */
public abstract class TextInputHelper {

	/**
	 * Null until setTarget is called; implementations report text and cursor changes through it.
	 */
	protected TextInputTarget target;
	
	/**
	 * Style of filter used to filter input characters
	 */
	public static enum FilterStyle {
		/**
		 * Filter to use for the characters typed into the input UI.
		 */
		ALPHANUMERIC,
		NORMAL
	}

	/**
	 * Sets the object to be notified when the input text changes
	 * @param target target for tracking text update
	 */
	public void setTarget(TextInputTarget target) {
		this.target = target;
	}
	
	/**
	 * Call to request focus for the in game text input UI
	 * @param hasBackground if true, the UI will have a background.
	 * @param style the character input filter style.
	 */
	public abstract void requestFocus(boolean hasBackground, FilterStyle style);
	
	/**
	 * Set cursor position
	 * @param pointer int value to set the cursor to
	 */
	public abstract void setPointer(int pointer);
}
