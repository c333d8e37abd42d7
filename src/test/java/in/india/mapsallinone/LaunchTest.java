/*
 * Robolectric test that resolves the manifest's launcher intent, starts Html142766 with it, and
 * checks the component, the title and the first asset page loaded.
 */
package in.india.mapsallinone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would: the launch intent from the manifest, then its activity.
 * Run alone, it prints the title and the page the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launcherShowsItsTitleAndStartPage()
	{
		Context app = RuntimeEnvironment.getApplication();
		// This is null when the manifest declares no launcher activity, which would then fail at
		// the component check below.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start, postCreate, resume and visible, so the page load has happened
		// before the WebView is read.
		Activity activity = Robolectric.buildActivity(Html142766.class, launch).setup().get();
		String url = shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
		System.out.println("Started " + activity.getClass().getSimpleName() + ": \"" + activity.getTitle()
			+ "\" showing " + url);

		// Ties the manifest's launcher entry to Html142766, the class the build above assumes.
		assertEquals(Html142766.class.getName(), launch.getComponent().getClassName());
		assertEquals("Maps All in One", activity.getTitle().toString());
		assertEquals("file:///android_asset/Html142766/index.html", url);
	}
}
