/*
 * Builds Android views from a tree of attribute nodes and links each back to its parent.
 * addView(TreeNode) picks a view class by tag, builds the children or hands them to a list as
 * templates, then adds the result. Views share values through get, find one another by tag, and
 * pass actions to the context.
 */
package com.pribebex.lxg.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pribebex.library.TreeNode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * A view built from a layout node. Its children stand one below the other.
 */
public class MXView extends RelativeLayout{

	/** Implemented by the activity that shows the views, to receive their actions. */
	public interface OnActionListener{
		void onAction(MXView view, String action);
	}

	/**
	 * Null only for the root, where get, getFieldString and findParentByMXTag stop.
	 */
	private final MXView parent;
	/**
	 * Null until setTreeNode runs; hasMXTag checks for that, but getDataSrc and performMXClick
	 * read it directly.
	 */
	private MXAttr attr;
	private final Map<String, Object> values = new HashMap<String, Object>();
	// false lays the children over one another
	boolean stacked = true;
	public MXView(Context context, MXView parent) {
		super(context);
		this.parent = parent;
	}

	public void setTreeNode(TreeNode<MXAttr> node) {
		attr = node.getValue();
	}

	public MXAttr getAttr() {
		return attr;
	}

	public String getDataSrc() {
		return attr.getData_src();
	}

	public MXView getMXParent() {
		return parent;
	}

	// Builds the node's view with its children, then adds it.
	public void addView(TreeNode<MXAttr> node) {
		String tag = node.getValue().getTag();
		MXView view;
		// Known tags win over rel, so a text node with rel:true still becomes an MXTextView; an
		// unknown or absent tag gives a plain MXView.
		if("slider".equals(tag)){
			view = new MXViewPager(getContext(), this);
		}else if("text".equals(tag)){
			view = new MXTextView(getContext(), this);
		}else if("img".equals(tag)){
			view = new MXImageView(getContext(), this);
		}else if("tab".equals(tag)){
			view = new MXTab(getContext(), this);
		}else if(node.getValue().isRel()){
			view = new MXRelativeView(getContext(), this);
		}else{
			view = new MXView(getContext(), this);
		}
		view.setTreeNode(node);
		for(TreeNode<MXAttr> childNode : node.getChildren()){
			if(view instanceof MXAbsListView){
				// A list keeps its child nodes as the templates of its items.
				((MXAbsListView) view).nodeList.add(childNode);
			}else{
				view.addView(childNode);
			}
		}
		// A list starts loading only after it holds all its templates and sits in this view.
		addView(view);
		if(view instanceof MXAbsListView){
			((MXAbsListView) view).loadDataSrc();
		}
	}

	public void addView(MXView view) {
		// Each child gets a fresh id so the next child can be placed BELOW it; the first child
		// keeps default layout params.
		view.setId(generateViewId());
		if(stacked && getChildCount() > 0){
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(BELOW, getChildAt(getChildCount() - 1).getId());
			view.setLayoutParams(params);
		}
		super.addView(view);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	// A value put on this view or on the nearest parent that has it
	public Object get(String key) {
		// A key put with a null value still ends the search here; at the root, an absent key gives
		// null.
		if(values.containsKey(key) || parent == null){
			return values.get(key);
		}
		return parent.get(key);
	}

	boolean hasMXTag(String tag) {
		return attr != null && tag.equals(attr.getTag());
	}

	public Queue<MXView> findChildListByMXTag(String tag) {
		Queue<MXView> list = new LinkedList<MXView>();
		findChildListByMXTag(this, tag, list);
		return list;
	}

	private static void findChildListByMXTag(ViewGroup group, String tag, Queue<MXView> list) {
		// The search is depth-first: a match comes before its descendants, plain ViewGroups are
		// searched too, and this view itself is never included.
		for(int i = 0;i < group.getChildCount();i++){
			View child = group.getChildAt(i);
			if(child instanceof MXView && ((MXView) child).hasMXTag(tag)){
				list.add((MXView) child);
			}
			if(child instanceof ViewGroup){
				findChildListByMXTag((ViewGroup) child, tag, list);
			}
		}
	}

	public MXView findParentByMXTag(String tag) {
		// The search starts at the parent, so a view never finds itself.
		for(MXView view = parent;view != null;view = view.parent){
			if(view.hasMXTag(tag)){
				return view;
			}
		}
		return null;
	}

	public void performMXClick() {
		performAction(attr.getOnclick());
	}

	public void performAction(String action) {
		// Empty actions, and contexts that do not implement OnActionListener, are ignored.
		if(!TextUtils.isEmpty(action) && getContext() instanceof OnActionListener){
			((OnActionListener) getContext()).onAction(this, action);
		}
	}

	public String getFieldString(String field) {
		// Passes the request up to an ancestor that overrides this method; without one, the root
		// answers null.
		return parent == null ? null : parent.getFieldString(field);
	}

	public void refresh() {
		// Only MXView children are refreshed; plain views such as an inner TextView are skipped.
		for(int i = 0;i < getChildCount();i++){
			if(getChildAt(i) instanceof MXView){
				((MXView) getChildAt(i)).refresh();
			}
		}
	}
}
