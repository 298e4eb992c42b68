/*
 * Drives MXViewPager through static pages, inline JSON, and HTTP GET and POST against a local
 * HttpServer. It checks page counts, filled fields, the cache, auto-sliding, and how the indicator
 * dots and tab headers follow the current page. Views run under a Screen context that records
 * actions, and a load listener counts finished loads.
 */
package com.pribebex.lxg.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pribebex.library.TreeNode;
import com.pribebex.lxg.db.MXDBHelper;
import com.pribebex.lxg.utils.MXUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MXViewPagerTest {

	/**
	 * Three rows; the third has no title, so its page text comes out empty.
	 */
	static final String ROWS = "{return:0,data:{content:[{title:'a',image:'a.png'},{title:'b',image:'b.png'},{image:'c.png'}]}}";
	/** A screen that records the actions that reach it. */
	static class Screen extends ContextWrapper implements MXView.OnActionListener{
		/**
		 * Actions in arrival order, such as loaded after a successful HTTP load.
		 */
		final List<String> actions = new ArrayList<String>();
		Screen() {
			super(RuntimeEnvironment.getApplication());
		}
		@Override
		public void onAction(MXView view, String action) {
			actions.add(action);
		}
	}

	Screen screen = new Screen();
	HttpServer server;
	/**
	 * volatile because the server thread reads answer and writes request, while the test thread
	 * does the reverse.
	 */
	volatile String answer = ROWS, request;
	volatile int code = 200;
	int loads;

	@Before
	public void setUp() throws Exception {
		// The image loader and the cache database must exist before any slider is built, since
		// building starts loading.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(screen));
		MXDBHelper.init(screen);
		// Port 0 takes a free port, and serverUrl is pointed at it so the relative url list
		// resolves here.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list", exchange -> {
			// Records the method, the full URI with its query, and the body, so the tests can see
			// where the params went.
			request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes());
			byte[] body = answer.getBytes();
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		MXUtils.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@SafeVarargs
	static TreeNode<MXAttr> node(String attrs, TreeNode<MXAttr>... children) {
		TreeNode<MXAttr> node = new TreeNode<MXAttr>(new MXAttr(attrs));
		for(TreeNode<MXAttr> child : children){
			node.add(child);
		}
		return node;
	}

	static TreeNode<MXAttr> page() {
		return node("{rel:true}", node("{tag:'text',field:'title'}"), node("{tag:'img',field:'image'}"));
	}

	MXViewPager slider(TreeNode<MXAttr> tree) {
		MXView root = new MXView(screen, null);
		root.addView(tree);
		MXViewPager slider = (MXViewPager) root.findChildListByMXTag("slider").element();
		// Set after addView has already called loadDataSrc, so it counts only loads that finish
		// later, such as HTTP answers.
		slider.setLoadListener(() -> loads++);
		return slider;
	}

	MXViewPager slider(String attrs) {
		return slider(node(attrs, page()));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Waits about ten seconds at most: each round sleeps for the server thread, then runs
		// callbacks posted to the main looper. A timeout returns quietly and the next assertion
		// fails.
		for(int i = 0;i < 500 && !done.getAsBoolean();i++){
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	static String text(MXView page) {
		return ((TextView) page.findChildListByMXTag("text").element().getChildAt(0)).getText().toString();
	}

	static int color(View dot) {
		return ((ColorDrawable) dot.getBackground()).getColor();
	}

	@Test
	public void staticPagesOnePerNode() {
		MXViewPager one = slider("{tag:'slider'}");
		// Without data_src there is one page per child node, and a single page hides the
		// indicator.
		assertEquals(1, one.getCount());
		assertEquals(View.GONE, one.indicatorLayout.getVisibility());
		MXViewPager two = slider(node("{tag:'slider'}", page(), page()));
		assertEquals(2, two.getCount());
		assertEquals(View.VISIBLE, two.indicatorLayout.getVisibility());
		// An MXView added directly also counts as a page.
		two.addView(new MXView(screen, two));
		assertEquals(3, two.getCount());
	}

	@Test
	public void inlineDataFillsEachPage() {
		// Inline rows each fill one copy of the page template, read from data/content by default.
		MXViewPager slider = slider("{tag:'slider',data_src:\"[json]" + ROWS + "[/json]\"}");
		assertEquals(3, slider.getCount());
		MXView second = (MXView) slider.items.get(1);
		assertEquals("b", text(second));
		ImageView image = (ImageView) second.findChildListByMXTag("img").element().getChildAt(0);
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(image).startsWith(MXUtils.serverUrl + "b.png_"));
		assertEquals("", text((MXView) slider.items.get(2)));
		assertEquals(3, slider.indicatorLayout.getChildCount());
		// The current page's dot is red and the others are gray.
		assertEquals(Color.RED, color(slider.indicatorLayout.getChildAt(0)));
		assertEquals(Color.GRAY, color(slider.indicatorLayout.getChildAt(1)));
		// An ancestor of the text view resolves the field.
		assertEquals("b", second.findChildListByMXTag("text").element().getFieldString("data/content/1/title"));
	}

	@Test
	public void inlineBareArrayAndJsonText() {
		// A bare array also serves as the rows.
		assertEquals("x", text((MXView) slider("{tag:'slider',data_src:\"[json][{title:'x'}][/json]\"}").items.get(0)));
		// The escapes survive two parses: the attribute parse leaves \' in data_src, and parsing
		// the json value turns it into a quote. count_path then points at its two rows.
		MXViewPager slider = slider("{tag:'slider',count_path:'data/rows',data_src:\"[json]{json:'{data:{rows:[{title:\\\\'y\\\\'},{}]}}'}[/json]\"}");
		assertEquals(2, slider.getCount());
		assertEquals("y", text((MXView) slider.items.get(0)));
	}

	@Test
	public void httpGetBuildsPagesAndCaches() throws Exception {
		MXViewPager slider = slider("{tag:'slider',onload_success:'loaded',data_src:\"[http]{url:'list',method:'get',params:{q:1}}[/http]\"}");
		waitFor(() -> loads > 0);
		// GET puts the params in the query and sends an empty body, hence the trailing space.
		assertEquals("GET /list?q=1 ", request);
		assertEquals(3, slider.getCount());
		assertEquals("b", text((MXView) slider.items.get(1)));
		// The cache key is the absolute url with its query.
		assertEquals(ROWS, MXDBHelper.getInstance().getString("mx_cache", "key", MXUtils.serverUrl + "list?q=1", "value"));
		assertEquals("[loaded]", screen.actions.toString());
	}

	@Test
	public void httpPostWithNegativeStatusShowsDetail() throws Exception {
		answer = "{return:-1,detail:'no slides'}";
		MXViewPager slider = slider("{tag:'slider',data_src:\"[http]{url:'list',method:'post',params:{q:1}}[/http]\"}");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// POST sends the params as the form body.
		assertEquals("POST /list q=1", request);
		assertEquals("no slides", ShadowToast.getTextOfLatestToast());
		// A negative status builds no pages and calls no listener.
		assertEquals(0, slider.getCount());
		assertEquals(0, loads);
	}

	@Test
	public void failedRequestShowsCachedAnswer() throws Exception {
		MXViewPager slider = slider("{tag:'slider',data_src:\"[http]{url:'list',method:'get'}[/http]\"}");
		waitFor(() -> loads == 1);
		code = 500;
		answer = "{}";
		// refresh clears the pages at once; after the failed request, the cached ROWS fill them
		// again and count as a second load.
		slider.refresh();
		assertEquals(0, slider.getCount());
		waitFor(() -> loads == 2);
		assertEquals(3, slider.getCount());
	}

	@Test
	public void autoSlideAfterFirstAnswer() throws Exception {
		MXViewPager slider = slider("{tag:'slider',data_src:\"[http]{url:'list',method:'get'}[/http]\"}");
		waitFor(() -> loads > 0);
		// The first move comes about 2 s after the answer, not at 1.9 s. After that it moves every
		// 5 s, wrapping from the last page to the first.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertEquals(0, slider.getCurrentIndex());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(1, slider.getCurrentIndex());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(2, slider.getCurrentIndex());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(0, slider.getCurrentIndex());
		ViewGroup window = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
		window.addView((View) slider.getParent());
		window.removeAllViews();
		// Detaching from the window drops the pending slide message, and attaching again resumes
		// sliding.
		assertFalse(slider.autoSlideHandler.hasMessages(1));
		window.addView((View) slider.getParent());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(1, slider.getCurrentIndex());
	}

	@Test
	public void movingSelectsDotAndTabHeader() {
		MXViewPager slider = slider(node("{tag:'tab'}", node("{}"), node("{}"), node("{tag:'slider',data_src:\"[json]" + ROWS + "[/json]\"}", page())));
		MXView tab = slider.findParentByMXTag("tab");
		// slideLeft on the first page stays there instead of wrapping.
		slider.slideLeft();
		assertEquals(0, slider.getCurrentIndex());
		slider.setCurrentItem(1);
		assertEquals(Color.GRAY, color(slider.indicatorLayout.getChildAt(0)));
		assertEquals(Color.RED, color(slider.indicatorLayout.getChildAt(1)));
		// The tab has two headers before the slider, so page 1 selects header 1.
		assertFalse(tab.getChildAt(0).isSelected());
		assertTrue(tab.getChildAt(1).isSelected());
		slider.slideRight();
		slider.slideRight();
		// slideRight stops at the last page, while slideCycle wraps to the first.
		assertEquals(2, slider.getCurrentIndex());
		slider.slideCycle();
		assertEquals(0, slider.getCurrentIndex());
		assertNull(slider.findParentByMXTag("slider"));
	}
}
