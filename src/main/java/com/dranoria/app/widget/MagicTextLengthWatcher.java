package com.dranoria.app.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps an input at most maxLength characters long by cutting off what is typed or pasted
 * beyond it.
 */
public class MagicTextLengthWatcher implements TextWatcher {
	private final int maxLength;

	public MagicTextLengthWatcher(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLength) {
			// Deleting calls afterTextChanged again; the length then equals maxLength and that
			// pass changes nothing.
			s.delete(maxLength, s.length());
		}
	}
}
