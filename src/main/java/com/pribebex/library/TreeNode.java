/*
 * A generic tree node that holds one attribute object and an ordered list of children. add appends
 * a child and returns this node, so a tree can be built in one chained expression.
 */
package com.pribebex.library;

import com.pribebex.lxg.widget.MXAttr;

import java.util.ArrayList;

/**
 * A layout node: its attributes and its child nodes.
 */
public class TreeNode<T extends MXAttr> {

	private final T value;
	private final ArrayList<TreeNode<T>> children = new ArrayList<TreeNode<T>>();
	public TreeNode(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public ArrayList<TreeNode<T>> getChildren() {
		return children;
	}

	public TreeNode<T> add(TreeNode<T> child) {
		children.add(child);
		return this;
	}
}
