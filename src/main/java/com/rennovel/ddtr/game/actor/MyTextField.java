package com.rennovel.ddtr.game.actor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.rennovel.platform.input.TextInputHelper;
import com.rennovel.platform.input.TextInputTarget;

/**
 * A text field that takes its text from the platform's TextInputHelper when there is one: a touch
 * makes it the helper's target and asks the helper for focus with its filter. Without a helper the
 * field takes keys itself.
 */
public class MyTextField extends TextField implements TextInputTarget {

	public static interface TextFieldCallback {
		public void open(TextField textField);
	}

	public MyTextField(String text, TextFieldStyle style, final TextInputHelper helper,
			final TextInputHelper.FilterStyle filterStyle, final TextFieldCallback callback) {
		super(text, style);
		if (helper != null) {
			// The helper brings its own keyboard.
			setOnscreenKeyboard(new OnscreenKeyboard() {
				@Override
				public void show(boolean visible) {
				}
			});
			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					helper.setTarget(MyTextField.this);
					helper.requestFocus(false, filterStyle);
					helper.setPointer(getCursorPosition());
					callback.open(MyTextField.this);
				}
			});
		}
	}

	@Override
	public String getCurrentText() {
		return getText();
	}
}
