// Stand-in for the ad network's loader: it loads no ads, it only counts what the app asks of it.
package in.india.mapsallinone;

import android.util.Log;

public final class AdLoader
{
	static int loadRequests;
	static int interstitialsFinished;

	private AdLoader()
	{
	}

	public static void loadAds()
	{
		loadRequests++;
		Log.d("AdLoader", "No ad network here: no ads load");
	}

	public static void onInterstitialFinished()
	{
		interstitialsFinished++;
	}
}
