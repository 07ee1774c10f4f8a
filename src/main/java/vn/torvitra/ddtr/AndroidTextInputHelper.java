/*
 * Connects the game's text fields to Android's soft keyboard through one hidden single-line
 * EditText laid over the game. requestFocus copies the target's text into it and shows the
 * keyboard. Every edit is then posted back, with its cursor, to the target on the render thread,
 * and any editor action hides the field again. View changes run on the UI thread and game changes
 * on the render thread; target, inherited from TextInputHelper, is read on both.
 */
package vn.torvitra.ddtr;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.rennovel.platform.input.TextInputHelper;

/**
 * An EditText over the game that takes the soft keyboard; its text and cursor go to the target on
 * the render thread.
 */
public class AndroidTextInputHelper extends TextInputHelper {

	/**
	 * Drops every character that is not a letter or digit from the inserted span, so pasting "a-b
	 * 1" yields "ab1".
	 */
	private static final InputFilter ALPHANUMERIC = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				if (Character.isLetterOrDigit(source.charAt(i))) {
					kept.append(source.charAt(i));
				}
			}
			// Returning null when nothing was dropped accepts the source as it is, keeping its
			// spans.
			return kept.length() == end - start ? null : kept;
		}
	};

	private final AndroidApplication application;
	final EditText editText;

	public AndroidTextInputHelper(final AndroidApplication application) {
		this.application = application;
		editText = new EditText(application);
		editText.setSingleLine(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Hidden until requestFocus; GONE also takes it out of the layout.
		editText.setVisibility(View.GONE);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final String text = s.toString();
				// Text and cursor are read now, on the UI thread, because the EditText is a view
				// and is not touched from the render thread.
				final int cursor = editText.getSelectionStart();
				application.postRunnable(new Runnable() {
					@Override
					public void run() {
						// target may be cleared between the edit and the posted run, so it is
						// checked when the run executes.
						if (target != null) {
							target.setText(text);
							target.setCursorPosition(cursor);
						}
					}
				});
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Any editor action, not only Done, hides the field; returning true consumes it.
				hide();
				return true;
			}
		});
		application.addContentView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void requestFocus(final boolean hasBackground, final FilterStyle style) {
		// Read on the calling thread before switching to the UI thread; with no target, the field
		// starts empty.
		final String text = target == null ? "" : target.getCurrentText();
		application.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Filters are replaced on every call, so the alphanumeric style does not carry
				// over to the next field.
				editText.setFilters(style == FilterStyle.ALPHANUMERIC ? new InputFilter[] { ALPHANUMERIC } : new InputFilter[0]);
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editText.setBackgroundColor(hasBackground ? Color.WHITE : Color.TRANSPARENT);
				editText.setText(text);
				editText.setVisibility(View.VISIBLE);
				editText.requestFocus();
				((InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	@Override
	public void setPointer(final int pointer) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clamped to the text length because setSelection throws for an index past the
				// end; a pointer of 10 on 4 characters lands at 4.
				editText.setSelection(Math.min(pointer, editText.length()));
			}
		});
	}

	private void hide() {
		((InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
		editText.setVisibility(View.GONE);
	}
}
