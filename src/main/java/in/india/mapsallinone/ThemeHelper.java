/*
 * Resolves a theme id. An activity's manifest entry comes first, and getThemeResource falls back
 * to the application theme when that entry sets none. Any other context, or an activity the
 * manifest lacks, gets the application theme.
 */
package in.india.mapsallinone;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeHelper
{
	private ThemeHelper()
	{
	}

	/**
	 * The theme resource the screen runs with: its own in the manifest, else the app's.
	 */
	public static int getThemeId(Context context)
	{
		if (context instanceof Activity)
		{
			try
			{
				return context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0)
					.getThemeResource();
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		return context.getApplicationInfo().theme;
	}
}
