package in.india.mapsallinone;

import android.net.Uri;

public final class IntentFactory
{
	private IntentFactory()
	{
	}

	/**
	 * The URI to start an intent with. The callers' number is kept as they pass it; its meaning is
	 * not decoded here, and the URI goes out unchanged.
	 */
	public static Uri prepareUri(Uri uri, int options)
	{
		return uri;
	}

	/**
	 * A link of another scheme, made ready for the app that handles it: its scheme in lower case,
	 * as intent filters match it.
	 */
	public static Uri prepareUri(Uri uri)
	{
		return uri.normalizeScheme();
	}
}
