/*
 * Shows child views as swipeable pages in a ViewPager, with a row of indicator dots along the
 * bottom, and can advance the pages on a timer. loadDataSrc fills the shared items list from the
 * template nodes alone, from inline JSON, or from an HTTP response (or its cached copy on failure)
 * that becomes jsonData. createItemView builds each page from a node and binds its text and image
 * children to fields of jsonData. ViewPagerAdapter reads items directly, so each change to that
 * list is followed by notifyDataSetChanged. Auto-sliding runs through message 1 on
 * autoSlideHandler: touches pause it, and detaching stops it until the view is attached again.
 */
package com.pribebex.lxg.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.library.TreeNode;
import com.pribebex.lxg.MXHttpClient;
import com.pribebex.lxg.MXHttpHandler;
import com.pribebex.lxg.db.MXDBHelper;
import com.pribebex.lxg.utils.FixedSpeedScroller;
import com.pribebex.lxg.utils.MXUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MXViewPager extends MXAbsListView implements ViewPager.OnPageChangeListener{
	
	private static final String TAG = MXViewPager.class.getSimpleName();
	private ViewPager viewPager;
	LinearLayout indicatorLayout;
	private String selectedImageUrl;
	private String unselectedImageUrl;
	private LinearLayout.LayoutParams dotLayoutParams;
	ViewPagerAdapter pagerAdapter;
	/**
	 * Cleared when the first HTTP response arrives, so only that response starts the auto-slide
	 * timer.
	 */
	boolean firstLoad = true;
	/**
	 * True when a slide was pending at detach time; onAttachedToWindow uses it to decide whether
	 * to restart sliding.
	 */
	boolean slidePaused;
	// Messages 0 and 1 advance to the next page and schedule the next slide
	Handler autoSlideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
				slideCycle();
				// Every handled message re-posts message 1, so sliding continues until message 1
				// is removed; touching or detaching removes it.
				autoSlideHandler.sendEmptyMessageDelayed(1, 5000);
				break;
			default:
				break;
			}
		}
	};
	private int selectedColor = Color.RED;
	private int unselectedColor = Color.GRAY;
	/**
	 * Pages in display order; the adapter indexes straight into this list.
	 */
	List<View> items = new ArrayList<View>();
	public MXViewPager(Context context, MXView parent) {
		super(context, parent);
		viewPager = new ViewPager(context);
		// If a descendant is tagged slider, touches on it pause the timer; the listener returns
		// false, so the touch still reaches that view's own handling.
		if(findChildListByMXTag("slider").size() > 0){
			findChildListByMXTag("slider").element().setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch event cancels the pending slide; down and up post it again with a
					// full 5-second delay, so sliding resumes 5 seconds after the finger lifts,
					// except when the parent is an MXTab.
					autoSlideHandler.removeMessages(1);
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if(!(getParent() instanceof MXTab))
							autoSlideHandler.sendEmptyMessageDelayed(1, 5000);
						break;
					}
					return false;
				}
			});
		}
		// Must run after viewPager is created, because it swaps the scroller of that instance;
		// each page change then animates over 500 ms.
		setScrollerSpeed(500);
		pagerAdapter = new ViewPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setGravity(Gravity.CENTER);
		indicatorLayout.setBackgroundColor(Color.TRANSPARENT);
		// createPointIndicator puts viewPager and indicatorLayout into one container, so it must
		// come after both are created.
		addView(createPointIndicator());
	}

	public int getCurrentIndex() {
		return viewPager.getCurrentItem();
	}
	
	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
	}

	// Replaces the ViewPager's private scroller to control the page animation duration
	public void setScrollerSpeed(int speed) {
		Field mField;
		try {
			// Reads the support library's private field by reflection; if this throws, the trace
			// is printed and the default scroller stays.
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(
					viewPager.getContext(), new AccelerateInterpolator());
			mScroller.setmDuration(speed);
			mField.set(viewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void slideCycle() {
		int count = pagerAdapter.getCount();
		if (count > 1) {
			// Wraps to the first page after the last: with 3 pages, from index 2 the next is (2 +
			// 1) % 3 = 0. With 0 or 1 pages nothing moves.
			int position = (viewPager.getCurrentItem() + 1) % count;
			viewPager.setCurrentItem(position, true);
			onChange();
		}
	}

	public void slideLeft() {
		int pos = viewPager.getCurrentItem();
		if (pos > 0) {
			viewPager.setCurrentItem(pos - 1);
			onChange();
		}
	}

	public void slideRight() {
		int pos = viewPager.getCurrentItem();
		// Stops at the last page instead of wrapping; with 4 items, index 3 stays put.
		if (pos < items.size() - 1) {
			viewPager.setCurrentItem(pos + 1);
			onChange();
		}

	}

	public int getCount() {
		return items.size();
	}
	
	final View createDotView(){
		ImageView dotView = new ImageView(getContext());
		dotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		dotView.setLayoutParams(dotLayoutParams);
		// The first dot starts out selected
		if(indicatorLayout.getChildCount() == 0){
			if(TextUtils.isEmpty(selectedImageUrl)){
				dotView.setBackgroundColor(selectedColor);
			}else{
				ImageLoader.getInstance().displayImage(MXUtils.getHttpUrl(selectedImageUrl), dotView);
			}
		}else{
			if(TextUtils.isEmpty(unselectedImageUrl)){
				dotView.setBackgroundColor(unselectedColor);
			}else{
				ImageLoader.getInstance().displayImage(MXUtils.getHttpUrl(unselectedImageUrl), dotView);
			}
		}
		
		return dotView;
	}
	
	private MXView createItemView(int index){
		@SuppressWarnings("rawtypes")
		TreeNode node = nodeList.get(index % nodeList.size());

		MXView itemView = null;
		if(node.getValue().isRel()){
			itemView = new MXRelativeView(getContext(), this);
		}else{
			itemView = new MXView(getContext(), this);
		}
		itemView.setTreeNode(node);
		itemView.put("position", index);
		for(@SuppressWarnings("rawtypes") TreeNode childNode : (ArrayList<TreeNode>) node.getChildren()){
			itemView.addView(childNode);
		}
		
		Iterator<MXView> tvIt = itemView.findChildListByMXTag("text").iterator();
		while(tvIt.hasNext()){
			MXTextView child = (MXTextView) tvIt.next();
			String field = child.getAttr().getField();
			if(!TextUtils.isEmpty(field)){
				// A bare field name is wrapped in markers before parsing, so name becomes
				// [field]name[/field]; a value that already has markers is passed as is.
				if(!field.contains("[field]")){
					field = "[field]" + field + "[/field]";
				}
				child.setText(MXUtils.parseClause(child, jsonData, field));
			}
		}
		
		Iterator<MXView> IvIt = itemView.findChildListByMXTag("img").iterator();
		while(IvIt.hasNext()){
			MXImageView child = (MXImageView) IvIt.next();
			String field = child.getAttr().getField();
			if(!TextUtils.isEmpty(field)){
				if(!field.contains("[field]")){
					field = "[field]" + field + "[/field]";
				}
				// Same wrapping as for text children, but the parsed result is applied with
				// setBackground.
				child.setBackground(MXUtils.parseClause(child, jsonData, field));
			}
		}
		
		// A click on a page is passed on to that page view's own MX click handling.
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MXView)v).performMXClick();
			}
		});
		
		return itemView;
	}
	
	@Override
	public void addView(MXView view){
		// Appends to the list the adapter reads and notifies it at once, so a view added here
		// becomes a page.
		items.add(view);
		pagerAdapter.notifyDataSetChanged();
	}
	
	public View createPointIndicator() {
		// Each dot is 10x10 pixels with 5-pixel side margins; createDotView reuses these params,
		// so it needs this method to have run first.
		dotLayoutParams = new LinearLayout.LayoutParams(10, 10);
		dotLayoutParams.leftMargin = 5;
		dotLayoutParams.rightMargin = 5;
		RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		indicatorLayoutParams.bottomMargin = 10;
		indicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicatorLayout.setLayoutParams(indicatorLayoutParams);
		// The pager fills the container, and the dot row sits 10 pixels above the bottom, drawn
		// over the pager because it is added second.
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout container = new RelativeLayout(getContext());
		container.addView(viewPager);
		container.addView(indicatorLayout);
		return container;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The tab follows the selected page only when this pager is the direct child of the
		// nearest tab ancestor.
		if(getParent() == findParentByMXTag("tab")){
			MXTab tab = (MXTab) findParentByMXTag("tab");
			if(tab != null){
				tab.setCurrentItem(position);
			}
		}
		// Repaints every dot: the one at the selected index gets the selected color or image, and
		// all others the unselected one.
		for(int i = 0;i < indicatorLayout.getChildCount();i++){
			ImageView child = (ImageView) indicatorLayout.getChildAt(i);
			if(i == position){
				if(TextUtils.isEmpty(selectedImageUrl)){
					child.setBackgroundColor(selectedColor);
				}else{
					ImageLoader.getInstance().displayImage(selectedImageUrl, child);
				}
			}else{
				if(TextUtils.isEmpty(unselectedImageUrl)){
					child.setBackgroundColor(unselectedColor);
				}else{
					ImageLoader.getInstance().displayImage(unselectedImageUrl, child);
				}
			}
		}
		onChange();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the pager itself only cancel the pending slide; nothing here posts it again.
		autoSlideHandler.removeMessages(1);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the sliding that onDetachedFromWindow stopped
		if(slidePaused){
			slidePaused = false;
			autoSlideHandler.sendEmptyMessageDelayed(1, 5000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A pending slide would keep this view and its context alive after the screen closes
		slidePaused = autoSlideHandler.hasMessages(1);
		autoSlideHandler.removeMessages(1);
		super.onDetachedFromWindow();
	}

	@Override
	public void loadDataSrc() {
		// Empties pages and dots and notifies the adapter first, so the old pages are gone while
		// new data loads.
		items.clear();
		indicatorLayout.removeAllViews();
		pagerAdapter.notifyDataSetChanged();
		if(TextUtils.isEmpty(getDataSrc())){
			// With no data source, each template node becomes one page, and the dot row is hidden
			// for zero or one node.
			for(int i = 0;i < nodeList.size();i++){
				items.add(createItemView(i));
			}
			if(nodeList.size() > 1){
				indicatorLayout.setVisibility(View.VISIBLE);
			}else{
				indicatorLayout.setVisibility(View.GONE);
			}
			pagerAdapter.notifyDataSetChanged();
		}else if(MXUtils.isHttpJson(getDataSrc())){
			// The source holds a request description with url, method and optional params; each
			// param value is sent as a string.
			JSONObject json = JSON.parseObject(MXUtils.getHttpJson(getDataSrc()));
			String url = json.getString("url");
			String method = json.getString("method");
			JSONObject paramsObj = json.getJSONObject("params");
			RequestParams params = new RequestParams();
			if(paramsObj != null){
				Iterator<String> paramKey = paramsObj.keySet().iterator();
				while(paramKey.hasNext()){
					String key = paramKey.next();
					params.put(key, paramsObj.getString(key));
				}
			}
			MXHttpClient client = new MXHttpClient();
			MXHttpHandler handler = new MXHttpHandler(getContext()) {
				
				@Override
				public int onSuccess(String content) {
					// The timer starts 2 seconds after the first response, before its status is
					// checked.
					if(firstLoad){
						firstLoad = false;
						autoSlideHandler.sendEmptyMessageDelayed(1, 2000);
					}
					// A negative status from the base handler skips both parsing and the cache
					// update.
					int status = super.onSuccess(content);
					if(status >= 0){
						handleResponse(content);
						MXUtils.updateCache(getAbsoluteUrl(), content);
					}
					return status;
				}
				
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					// Fall back to the cached response for this URL
					String content = MXDBHelper.getInstance().getString("mx_cache", "key", getAbsoluteUrl(), "value");
					handleResponse(content);
				}
				
				private void handleResponse(String content){
					if(!TextUtils.isEmpty(content)){
						JSONObject json = JSON.parseObject(content);
						// A response whose data is missing, an empty array or an empty string
						// leaves pages and jsonData as they were, though the load listeners below
						// are still notified.
						if(json.getString("data") != null && !json.getString("data").equals("[]") && !json.getString("data").equals("")){
							jsonData = JSON.parseObject(content);
							if(jsonData != null){
								String path = getAttr().getCount_path();
								if(TextUtils.isEmpty(path)){
									// Default location of the row array when no count path is set.
									path = "data/content";
								}
								Object countObj = MXUtils.getObjectFromJson(jsonData, path);
								if(countObj != null){
									if(countObj instanceof JSONArray){
										JSONArray array = (JSONArray) countObj;
										// An earlier request may have answered since loadDataSrc cleared
										items.clear();
										indicatorLayout.removeAllViews();
										for(int i = 0;i < array.size();i++){
											items.add(createItemView(i));
											indicatorLayout.addView(createDotView());
										}
										
										if(array.size() > 1){
											indicatorLayout.setVisibility(View.VISIBLE);
										}else{
											indicatorLayout.setVisibility(View.GONE);
										}
									}
								}
							}
						}
					}else{
						// Empty content, such as a failure with nothing cached, empties the pager.
						jsonData = null;
						items.clear();
						indicatorLayout.removeAllViews();
					}
					pagerAdapter.notifyDataSetChanged();
					performAction(getAttr().getOnload_success());
					if(getLoadListener() != null){
						getLoadListener().onSuccess();
					}
				}
				
			};
			// Any method other than get, including a missing one, is sent as POST.
			if("get".equals(method)){
				client.get(MXUtils.getHttpUrl(url), params, handler);
			}else{
				client.post(MXUtils.getHttpUrl(url), params, handler);
			}
		}else if(MXUtils.isJson(getDataSrc())){
//			json格式
			String jsonStr = MXUtils.getJson(getDataSrc());
			try{
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				// Inline JSON with a data key is used as is; with a json key, that key's string is
				// parsed instead; otherwise jsonData is empty and the count path finds no rows.
				if(jsonObj.containsKey("data")){
					jsonData = jsonObj;
				}else{
					if(jsonObj.containsKey("json")){
						jsonData = JSON.parseObject(jsonObj.getString("json"));
					}else{
						jsonData = new JSONObject();
					}
				}
			}catch(ClassCastException e){
				// A bare array is wrapped as data/content
				JSONArray array = JSON.parseArray(jsonStr);
				jsonData = new JSONObject();
				jsonData.put("return", "0");
				jsonData.put("detail", "");
				JSONObject dataObj = new JSONObject();
				dataObj.put("content", array);
				jsonData.put("data", dataObj);
			}
			if(jsonData != null){
				String path = getAttr().getCount_path();
				if(TextUtils.isEmpty(path)){
					path = "data/content";
				}
				Object countObj = MXUtils.getObjectFromJson(jsonData, path);
				if(countObj != null){
					if(countObj instanceof JSONArray){
						JSONArray array = (JSONArray) countObj;
						for(int i = 0;i < array.size();i++){
							items.add(createItemView(i));
							indicatorLayout.addView(createDotView());
						}
						
						if(array.size() > 1){
							indicatorLayout.setVisibility(View.VISIBLE);
						}else{
							indicatorLayout.setVisibility(View.GONE);
						}
						pagerAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	
	}

	@Override
	public String getFieldString(String field) {
		// Fields are read from the most recently loaded jsonData.
		return MXUtils.getStringFromJson(jsonData, field);
	}

	@Override
	public void refresh() {
		// A refresh reruns the load through the superclass's reload path.
		reloadDataSrc();
	}
	
}
