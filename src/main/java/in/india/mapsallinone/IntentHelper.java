/*
 * Static helpers that turn a link into a started activity or an intent: openUrl hands any URL to a
 * viewer, openUri maps an app link to a screen of this package, and createIntent splits an sms or
 * smsto link into recipients and body.
 */
package in.india.mapsallinone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentHelper
{
	private IntentHelper()
	{
	}

	/**
	 * Opens the URL in the app that views it; ActivityNotFoundException reaches the caller.
	 */
	public static void openUrl(Context context, String url)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens the screen an app link names, andromo://&lt;Screen&gt;&lt;page&gt;, with the page as its
	 * NAVIGATION_PAGE extra. Returns false when this app has no such screen.
	 */
	public static boolean openUri(Activity activity, Uri uri)
	{
		String screen = activity.getPackageName() + "." + uri.getHost();
		if (!AndromoActivity.ActivityHelper.isActivity(activity, screen))
		{
			return false;
		}
		Intent intent = new Intent().setClassName(activity, screen);
		intent.putExtra("in.india.mapsallinone.NAVIGATION_PAGE", uri.getPath());
		activity.startActivity(intent);
		return true;
	}

	/**
	 * The intent for an sms or smsto link: the message app with its recipients, and the text of a
	 * ?body= query.
	 */
	public static Intent createIntent(Uri uri, String scheme)
	{
		// The encoded form keeps escapes such as %20 intact while the query is split. For
		// sms:100?body=Hello%20there the recipients become 100 and the body Hello there; a later
		// body= replaces an earlier one.
		String recipients = uri.getEncodedSchemeSpecificPart();
		String body = null;
		int query = recipients.indexOf('?');
		if (query >= 0)
		{
			for (String parameter : recipients.substring(query + 1).split("&"))
			{
				if (parameter.startsWith("body="))
				{
					body = Uri.decode(parameter.substring("body=".length()));
				}
			}
			recipients = recipients.substring(0, query);
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":" + recipients));
		if (body != null)
		{
			intent.putExtra("sms_body", body);
		}
		return intent;
	}
}
