/*
 * An MXView holding one ImageView that setBackground fills asynchronously through the shared
 * ImageLoader, which must be initialised first.
 */
package com.pribebex.lxg.widget;

import android.content.Context;
import android.widget.ImageView;

import com.pribebex.lxg.utils.MXUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MXImageView extends MXView{

	private final ImageView imageView;
	public MXImageView(Context context, MXView parent) {
		super(context, parent);
		imageView = new ImageView(context);
		// Passing an ImageView selects ViewGroup's addView(View), so it gets no generated id and
		// no stacking rule.
		addView(imageView);
	}

	// Shows the image at url, relative urls being on the app's server
	public void setBackground(String url) {
		ImageLoader.getInstance().displayImage(MXUtils.getHttpUrl(url), imageView);
	}
}
