/*
 * Adapts MXViewPager's items list to the ViewPager, handing out the already built page views
 * rather than creating new ones.
 */
package com.pribebex.lxg.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class ViewPagerAdapter extends PagerAdapter{

	final MXViewPager pager;
	ViewPagerAdapter(MXViewPager pager) {
		this.pager = pager;
	}
	// Forces all pages to be recreated on notifyDataSetChanged
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in items and can be attached again.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pager.items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, so identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		View view = pager.items.get(position);
		container.addView(view);
		// Each page attach triggers the owner's change hook.
		pager.onChange();
		return view;
	}

}
