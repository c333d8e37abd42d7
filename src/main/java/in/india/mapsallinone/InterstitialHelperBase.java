package in.india.mapsallinone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public abstract class InterstitialHelperBase
{
	private Runnable pendingAction;

	boolean enabled = true;

	public InterstitialHelperBase()
	{
	}

	/**
	 * The pending action runs at most once, because runPendingAction clears it. With
	 * RUN_IMMEDIATELY it runs before the show attempt, and the later call finds nothing left to
	 * run. If the show attempt fails, the action still runs.
	 */
	public final boolean showAd(Runnable action)
	{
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

	/**
	 * Actions marked RUN_ON_DESTROY also run here. Because the action is cleared after running, a
	 * later handleDestroyed does not repeat it.
	 */
	protected final void handleStopped()
	{
		if (getState() == AdState.RUN_ON_STOP ||
			getState() == AdState.RUN_ON_DESTROY) {
			runPendingAction();
		}
		AdLoader.onInterstitialFinished();
	}

	static boolean awaitingItem;
	static Context appContext;
	static android.support.v4.content.c broadcastManager;
	static AudioItem currentItem;
	static AudioServiceReceiver serviceReceiver;

	static void unregisterReceiver()
	{
		if (serviceReceiver != null)
		{
			try
			{
				// Removes the receiver's records from the broadcast manager directly.
				android.support.v4.content.c manager = broadcastManager;
				BroadcastReceiver receiverToUnregister = serviceReceiver;

				// Under the lock on manager.a, the receiver's entry is removed, each of its
				// filters is flagged, and matching entries are dropped from the per-action lists
				// in manager.b. Any emptied list is removed. Lists are walked backwards so that
				// removal by index skips nothing.
				synchronized (manager.a)
				{
					ArrayList<android.support.v4.content.c.a> filters =
						manager.a.remove(receiverToUnregister);

					if (filters != null)
					{
						for (int i=filters.size() - 1; i>=0; i--)
						{
							android.support.v4.content.c.a filter = filters.get(i);
							filter.c = true;
							for (int j=0; j<filter.a.countActions(); j++)
							{
								String action = filter.a.getAction(j);
								ArrayList<android.support.v4.content.c.a> entries =
									manager.b.get(action);
								if (entries != null)
								{
									for (int k=entries.size()-1; k>=0; k--)
									{
										android.support.v4.content.c.a receiverFilter = entries.get(k);
										if (receiverFilter.b == receiverToUnregister)
										{
											receiverFilter.c = true;
											entries.remove(k);
										}
									}
									if (entries.size() <= 0)
									{
										manager.b.remove(action);
									}
								}
							}
						}
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				Log.e("InterstitialHelperBase", "IllegalArgumentException calling unRegisterReceiver: " + e.getMessage());
				e.printStackTrace();
			}

			// The field is cleared even when unregistering throws.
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
						if (awaitingItem)
						{
							currentItem =
								(AudioItem) intent.getParcelableExtra("");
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
