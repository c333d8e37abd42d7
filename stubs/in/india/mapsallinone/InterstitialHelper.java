// Stand-in for the ad network's interstitial: no ad ever loads, so showAd runs its action and returns false.
package in.india.mapsallinone;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase
{
	private final int state;

	/**
	 * @param state the AdState that says when a pending action runs
	 */
	public InterstitialHelper(int state)
	{
		this.state = state;
	}

	@Override
	protected boolean attemptShow()
	{
		return isAvailable();
	}

	@Override
	protected int getState()
	{
		return state;
	}

	@Override
	protected boolean isAvailable()
	{
		return false;
	}

	@Override
	protected boolean isLoading()
	{
		return false;
	}

	@Override
	protected void load()
	{
	}

	@Override
	protected boolean showInActivity(Activity activity)
	{
		return false;
	}
}
