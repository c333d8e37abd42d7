/*
 * Integer codes for when a pending interstitial action runs; InterstitialHelper takes one in its
 * constructor and keeps it.
 */
package in.india.mapsallinone;

/**
 * When an interstitial's pending action runs, as InterstitialHelperBase.getState() answers.
 */
public final class AdState
{
	public static final int RUN_IMMEDIATELY = 0;
	public static final int RUN_AFTER_SHOW = 1;
	public static final int RUN_ON_STOP = 2;
	public static final int RUN_ON_DESTROY = 3;

	private AdState()
	{
	}
}
