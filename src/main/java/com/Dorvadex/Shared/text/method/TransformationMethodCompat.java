/*
 * Matches Android's TransformationMethod contract: it maps source text to the text a view displays
 * and reacts when the view's focus changes.
 */
package com.Dorvadex.Shared.text.method;

import android.graphics.Rect;
import android.view.View;

public interface TransformationMethodCompat {
	CharSequence getTransformation(CharSequence source, View view);
	void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect);
}
