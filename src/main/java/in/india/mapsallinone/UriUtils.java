/*
 * Stateless URI checks and formatting for link handling; the scheme tests return false for a URI
 * that has no scheme.
 */
package in.india.mapsallinone;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public final class UriUtils
{
	private UriUtils()
	{
	}

	/**
	 * An app link names a screen of this app: andromo://&lt;Screen&gt;&lt;page&gt;.
	 */
	public static boolean isAppLink(Uri uri)
	{
		// The match is case-sensitive, unlike isWebUrl.
		return "andromo".equals(uri.getScheme());
	}

	/**
	 * The URI as shown to the user, with its escapes decoded.
	 */
	public static String getDisplayUrl(Uri uri)
	{
		return Uri.decode(uri.toString());
	}

	/**
	 * A tel: URI with just the number, without slashes or separators.
	 */
	public static Uri getPhoneUri(Uri uri)
	{
		return Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()));
	}

	public static boolean isWebUrl(Uri uri)
	{
		String scheme = uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Shortens a display URL for a message: no http:// or https:// in front, no slash at the end.
	 */
	public static String formatUrl(String url)
	{
		String formatted = url.replaceFirst("(?i)^https?://", "");
		return formatted.endsWith("/") ? formatted.substring(0, formatted.length() - 1) : formatted;
	}
}
