/*
 * One static, mutable setting shared by all screens, starting at 0.
 */
package in.india.mapsallinone.ads;

/**
 * The ad settings the screens read before they ask AdLoader for ads.
 */
public final class AdConfig
{
	public static int adMode = 0;

	private AdConfig()
	{
	}
}
