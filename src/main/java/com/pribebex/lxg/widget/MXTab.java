/*
 * Tab headers whose selection follows an index. Headers are counted in child order, skipping the
 * slider, so with children h0, slider, h1, index 1 selects h1.
 */
package com.pribebex.lxg.widget;

import android.content.Context;
import android.view.View;

/**
 * Tabs: its child views other than the slider are the headers.
 */
public class MXTab extends MXView{

	public MXTab(Context context, MXView parent) {
		super(context, parent);
	}

	// Selects the header at index and unselects the others
	public void setCurrentItem(int index) {
		int header = 0;
		for(int i = 0;i < getChildCount();i++){
			View child = getChildAt(i);
			if(!(child instanceof MXViewPager)){
				child.setSelected(header++ == index);
			}
		}
	}
}
