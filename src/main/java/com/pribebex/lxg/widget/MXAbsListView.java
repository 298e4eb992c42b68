/*
 * Base for views whose pages come from data. MXView.addView stores the node's children in nodeList
 * as templates and calls loadDataSrc once this view is added. Subclasses keep the loaded JSON in
 * jsonData and report to the load listener.
 */
package com.pribebex.lxg.widget;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.pribebex.library.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that shows items built from its data source. Its child nodes are the items' templates.
 */
public abstract class MXAbsListView extends MXView{

	public interface OnLoadListener{
		void onSuccess();
	}

	List<TreeNode<MXAttr>> nodeList = new ArrayList<TreeNode<MXAttr>>();
	// The data last loaded
	JSONObject jsonData;
	private OnLoadListener loadListener;
	public MXAbsListView(Context context, MXView parent) {
		super(context, parent);
	}

	public abstract void loadDataSrc();

	public void reloadDataSrc() {
		// By default, reloading just loads again.
		loadDataSrc();
	}

	public abstract void setCurrentItem(int item);

	// Called when the shown items change
	public void onChange() {
	}

	public OnLoadListener getLoadListener() {
		return loadListener;
	}

	public void setLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}
}
