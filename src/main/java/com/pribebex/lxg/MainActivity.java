/*
 * Starts the app by setting up the image loader and the cache database. It then builds a slider
 * whose pages show each slide's image and title, and toasts any action the views raise.
 */
package com.pribebex.lxg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pribebex.library.TreeNode;
import com.pribebex.lxg.db.MXDBHelper;
import com.pribebex.lxg.widget.MXAttr;
import com.pribebex.lxg.widget.MXView;

/**
 * The app's start: a screen with a slider of the slides on the app's server.
 */
public class MainActivity extends Activity implements MXView.OnActionListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both set-ups come first because adding the slider starts its load at once, and the
		// images and the cache depend on them.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		MXDBHelper.init(this);
		TreeNode<MXAttr> page = new TreeNode<MXAttr>(new MXAttr("{rel:true,onclick:'open slide'}"))
				.add(new TreeNode<MXAttr>(new MXAttr("{tag:'img',field:'image'}")))
				.add(new TreeNode<MXAttr>(new MXAttr("{tag:'text',field:'title'}")));
		MXView root = new MXView(this, null);
		// The slider fetches slides.json from serverUrl with GET and fills one copy of the page
		// template per slide.
		root.addView(new TreeNode<MXAttr>(new MXAttr(
				"{tag:'slider',data_src:\"[http]{url:'slides.json',method:'get'}[/http]\"}")).add(page));
		setContentView(root);
	}

	@Override
	public void onAction(MXView view, String action) {
		Toast.makeText(this, action, Toast.LENGTH_SHORT).show();
	}
}
