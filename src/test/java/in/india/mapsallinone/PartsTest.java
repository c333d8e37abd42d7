/*
 * Robolectric tests of the smaller parts: InterstitialHelper, which shows no ad, and a subclass
 * that reports a shown ad; the static audio receiver state in InterstitialHelperBase;
 * DetachingRecyclerView; MaxTextureSizeLinearLayout; and the Glide setup. Static counters and
 * fields persist across tests in the run, so each test reads or resets them first.
 */
package in.india.mapsallinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The interstitial helper, the audio receiver, the two custom views and the Glide module.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest
{
	/** An interstitial whose ad shows, so the action waits for the moment its state names. */
	static class ShownInterstitial extends InterstitialHelper
	{
		/**
		 * Records the order of the ad show and the action, so each state's timing can be compared
		 * as one list.
		 */
		final List<String> events = new ArrayList<>();

		ShownInterstitial(int state)
		{
			super(state);
		}

		/**
		 * Returning true is what makes showAd treat the ad as displayed and return true.
		 */
		@Override
		protected boolean attemptShow()
		{
			events.add("shown");
			return true;
		}

		Runnable action()
		{
			return () -> events.add("action");
		}
	}

	@Test
	public void theAppsInterstitialLoadsNoAdSoItsActionRunsOnceAtOnce()
	{
		// The AdLoader counters are static, so the check below compares against the value taken
		// before this test.
		int finished = AdLoader.interstitialsFinished;
		// An array, because a lambda can change a captured local only through its contents.
		int[] runs = { 0 };
		InterstitialHelper interstitial = new InterstitialHelper(AdState.RUN_ON_STOP);
		assertFalse(interstitial.showAd(() -> runs[0]++));
		assertEquals(1, runs[0]);
		assertEquals(finished + 1, AdLoader.interstitialsFinished);
		// Later lifecycle calls must not run the action a second time.
		interstitial.handleStopped();
		interstitial.handleDestroyed();
		assertEquals(1, runs[0]);

		assertFalse(new InterstitialHelper(AdState.RUN_IMMEDIATELY).showAd(() -> runs[0]++));
		assertEquals(2, runs[0]);
	}

	@Test
	public void aShownAdRunsTheActionOnceAtTheMomentItsStateNames()
	{
		// RUN_IMMEDIATELY runs the action before the ad shows, and a later stop adds nothing.
		ShownInterstitial immediately = new ShownInterstitial(AdState.RUN_IMMEDIATELY);
		assertTrue(immediately.showAd(immediately.action()));
		immediately.handleStopped();
		assertEquals(List.of("action", "shown"), immediately.events);

		ShownInterstitial afterShow = new ShownInterstitial(AdState.RUN_AFTER_SHOW);
		afterShow.showAd(afterShow.action());
		assertEquals(List.of("shown", "action"), afterShow.events);

		// RUN_ON_STOP ignores destruction; only handleStopped runs the action and counts the
		// interstitial as finished.
		ShownInterstitial onStop = new ShownInterstitial(AdState.RUN_ON_STOP);
		onStop.showAd(onStop.action());
		onStop.handleDestroyed();
		assertEquals(List.of("shown"), onStop.events);
		int finished = AdLoader.interstitialsFinished;
		onStop.handleStopped();
		assertEquals(List.of("shown", "action"), onStop.events);
		assertEquals(finished + 1, AdLoader.interstitialsFinished);

		// RUN_ON_DESTROY waits past a stop until destruction.
		ShownInterstitial onDestroy = new ShownInterstitial(AdState.RUN_ON_DESTROY);
		onDestroy.showAd(onDestroy.action());
		onDestroy.handleStopped();
		onDestroy.handleDestroyed();
		assertEquals(List.of("shown", "action"), onDestroy.events);

		// Destruction without a prior stop also runs the action.
		ShownInterstitial destroyedOnly = new ShownInterstitial(AdState.RUN_ON_DESTROY);
		destroyedOnly.showAd(destroyedOnly.action());
		destroyedOnly.handleDestroyed();
		assertEquals(List.of("shown", "action"), destroyedOnly.events);
	}

	@Test
	public void unregisteringTakesTheAudioReceiverOffTheManagerAndClearsIt()
	{
		Context app = RuntimeEnvironment.getApplication();
		int[] received = { 0 };
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
		// The static fields are set directly, so unregisterReceiver acts on this manager.
		InterstitialHelperBase.broadcastManager = manager;
		InterstitialHelperBase.serviceReceiver = new InterstitialHelperBase.AudioServiceReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				received[0]++;
			}
		};
		manager.registerReceiver(InterstitialHelperBase.serviceReceiver, new IntentFilter("playback"));
		// sendBroadcastSync delivers before it returns, so the count is exact right after each
		// send.
		manager.sendBroadcastSync(new Intent("playback"));
		// Takes the receiver off the manager and nulls serviceReceiver, as the asserts below
		// require.
		InterstitialHelperBase.unregisterReceiver();
		manager.sendBroadcastSync(new Intent("playback"));
		assertEquals(1, received[0]);
		assertNull(InterstitialHelperBase.serviceReceiver);
	}

	@Test
	public void theAudioReceiverStopsAwaitingAnItemOnlyOnPaused()
	{
		Context app = RuntimeEnvironment.getApplication();
		InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
		InterstitialHelperBase.awaitingItem = true;
		for (AudioPlayback.PlaybackState state : AudioPlayback.PlaybackState.values())
		{
			boolean paused = state == AudioPlayback.PlaybackState.Paused;
			// Each state goes in as its name string, the form the broadcasts send.
			receiver.onReceive(app, new Intent("").putExtra("", state.name()));
			assertEquals(state.name(), !paused, InterstitialHelperBase.awaitingItem);
			// Reset so that the next state starts from the same flag.
			InterstitialHelperBase.awaitingItem = true;
		}
	}

	@Test
	public void aDetachedListDropsItsAdapter()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DetachingRecyclerView list = new DetachingRecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>()
		{
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return null; }
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
			public int getItemCount() { return 0; }
		});
		activity.setContentView(list);
		// The view must be attached first, or removing it would not be a detach.
		assertTrue(list.isAttachedToWindow());
		((ViewGroup) list.getParent()).removeView(list);
		assertNull(list.getAdapter());
	}

	@Test
	public void theScreenLayoutDrawsOnceAndReadsLimitsOnlyFromAHardwareCanvas()
	{
		LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(Html142766.class).setup().get());
		// Cleared because the limits are static and another test may have set them.
		TextureLimits.maxBitmapWidth = 0;
		MaxTextureSizeLinearLayout software = (MaxTextureSizeLinearLayout) inflater.inflate(R.layout.webview_main, null);
		// The layout starts out drawing so that its first onDraw runs; that draw then turns
		// drawing off.
		assertFalse(software.willNotDraw());
		// A plain Canvas is not hardware accelerated, so no limits are copied.
		software.onDraw(new Canvas());
		assertTrue(software.willNotDraw());
		assertEquals(0, TextureLimits.maxBitmapWidth);

		MaxTextureSizeLinearLayout hardware = (MaxTextureSizeLinearLayout) inflater.inflate(R.layout.webview_main, null);
		// This canvas reports hardware acceleration and limits of 4096 by 2048, which the layout
		// copies as given.
		hardware.onDraw(new Canvas()
		{
			public boolean isHardwareAccelerated() { return true; }
			public int getMaximumBitmapWidth() { return 4096; }
			public int getMaximumBitmapHeight() { return 2048; }
		});
		assertTrue(hardware.willNotDraw());
		assertEquals(4096, TextureLimits.maxBitmapWidth);
		assertEquals(2048, TextureLimits.maxBitmapHeight);
	}

	@Test
	public void glideStartedOnTheAppDecodesArgb8888() throws Exception
	{
		Glide glide = Glide.get(RuntimeEnvironment.getApplication());
		// getDecodeFormat is not public, hence the reflection; Glide.get builds Glide with the
		// app's configuration on first use.
		Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
		decodeFormat.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
	}
}
