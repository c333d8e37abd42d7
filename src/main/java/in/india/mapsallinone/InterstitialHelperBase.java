/*
 * Runs a caller's action around an interstitial ad at the moment the subclass's AdState asks for:
 * immediately, after showing, on stop or on destroy. Each path then reports to
 * AdLoader.onInterstitialFinished. The class also holds static state for an audio broadcast
 * receiver.
 */
package in.india.mapsallinone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public abstract class InterstitialHelperBase
{
	private Runnable pendingAction;

	boolean enabled = true;

	public InterstitialHelperBase()
	{
	}

	public final boolean showAd(Runnable action)
	{
		// The action runs at most once, because runPendingAction clears it. If the ad cannot be
		// attempted, it runs right away instead.
		pendingAction = action;

		if (getState() == AdState.RUN_IMMEDIATELY)
		{
			runPendingAction();
			AdLoader.onInterstitialFinished();
		}

		boolean attempted = attemptShow();
		if (!attempted || getState() == AdState.RUN_AFTER_SHOW)
		{
			runPendingAction();
			AdLoader.onInterstitialFinished();
		}

		return attempted;
	}

	protected abstract boolean attemptShow();
	protected abstract int getState();
	protected abstract boolean isAvailable();
	protected abstract boolean isLoading();
	protected abstract void load();
	protected abstract boolean showInActivity(Activity activity);

	protected final void handleDestroyed()
	{
		if (getState() == AdState.RUN_ON_DESTROY)
		{
			runPendingAction();
		}
		AdLoader.onInterstitialFinished();
	}

	protected final void handleStopped()
	{
		// RUN_ON_DESTROY actions also run on stop; since the action is then cleared, a later
		// destroy does not repeat it.
		if (getState() == AdState.RUN_ON_STOP ||
			getState() == AdState.RUN_ON_DESTROY) {
			runPendingAction();
		}
		AdLoader.onInterstitialFinished();
	}

	static boolean awaitingItem;
	static Context appContext;
	static LocalBroadcastManager broadcastManager;
	static AudioItem currentItem;
	static AudioServiceReceiver serviceReceiver;

	static void unregisterReceiver()
	{
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is logged. The reference is cleared either way.
		if (serviceReceiver != null)
		{
			try
			{
				broadcastManager.unregisterReceiver(serviceReceiver);
			}
			catch (IllegalArgumentException e)
			{
				Log.e("InterstitialHelperBase", "IllegalArgumentException calling unRegisterReceiver: " + e.getMessage());
				e.printStackTrace();
			}

			serviceReceiver = null;
		}
	}

	protected void onDismissed()
	{
	}

	private void runPendingAction()
	{
		if (pendingAction != null)
		{
			pendingAction.run();
			pendingAction = null;
		}
	}

	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && "".equals(intent.getAction()))
			{
				String extra = intent.getStringExtra("");
				AudioPlayback.PlaybackState playState = AudioPlayback.PlaybackState.valueOf(extra);
				switch (playState)
				{
					case Preparing:
					case Stopped:
					case Playing:
					{
						return;
					}
					case Paused:
					{
						// The item is taken only once per awaitingItem request, and the flag is
						// reset.
						if (awaitingItem)
						{
							currentItem = intent.getParcelableExtra("");
							awaitingItem = false;
						}
						break;
					}
					default:
						break;
				}
			}
		}
	}
}
