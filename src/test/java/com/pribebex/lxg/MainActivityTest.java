/*
 * Launches MainActivity through its launch intent and checks the served slides end to end. It
 * waits for the slider to fill, expects three title texts with Red slide first, then clicks the
 * first page and expects its onclick action to be toasted.
 */
package com.pribebex.lxg;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribebex.lxg.widget.MXView;
import com.pribebex.lxg.widget.MXViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Queue;
import java.util.concurrent.TimeUnit;

/** The start, against the stand-in server of stubs/ (stubs/serve.sh). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheServedSlidesAndTakesClicks() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pribebex.lxg");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		MXView root = (MXView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		MXViewPager slider = (MXViewPager) root.findChildListByMXTag("slider").element();
		// Up to 500 rounds of 20 ms give the HTTP answer about ten seconds; each round runs the
		// main looper so that posted callbacks execute.
		for(int i = 0;i < 500 && slider.getCount() == 0;i++){
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Lets work posted up to 100 ms ahead run before the texts are counted.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Queue<MXView> texts = root.findChildListByMXTag("text");
		assertEquals(3, texts.size());
		assertEquals("Red slide", ((TextView) texts.element().getChildAt(0)).getText().toString());
		// The text's parent is the rel page built from the template that carries onclick 'open
		// slide'.
		texts.element().getMXParent().performClick();
		assertEquals("open slide", ShadowToast.getTextOfLatestToast());
	}
}
