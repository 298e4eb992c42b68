/*
 * An MXView holding one TextView, whose text setText replaces.
 */
package com.pribebex.lxg.widget;

import android.content.Context;
import android.widget.TextView;

public class MXTextView extends MXView{

	private final TextView textView;
	public MXTextView(Context context, MXView parent) {
		super(context, parent);
		textView = new TextView(context);
		addView(textView);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
