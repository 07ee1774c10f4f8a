/*
 * Callback that a TextInputHelper notifies with new text and cursor position.
 */
package com.rennovel.platform.input;

public interface TextInputTarget {
	void setText(String newText);
	void setCursorPosition(int cursorPosition);
	String getCurrentText();
}
