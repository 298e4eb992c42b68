/*
 * The view built for nodes with rel:true; clearing stacked makes addView skip the BELOW rule.
 */
package com.pribebex.lxg.widget;

import android.content.Context;

/**
 * An MXView whose children lie over one another.
 */
public class MXRelativeView extends MXView{

	public MXRelativeView(Context context, MXView parent) {
		super(context, parent);
		stacked = false;
	}
}
