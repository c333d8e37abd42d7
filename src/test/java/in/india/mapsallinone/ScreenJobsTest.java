/*
 * Parameterized Robolectric test that runs every check once for each HTML screen. Each run builds
 * the screen fresh and takes its WebView and the WebViewClient the screen installed. Links, menu
 * items, key presses, errors, downloads and permission prompts are driven through them. Results
 * are read from Robolectric shadows: started intents, toasts, dialogs and loaded URLs.
 * withNoAppsInstalled makes unresolved intents fail, so the screens' toast and fallback paths run.
 */
package in.india.mapsallinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of each of the four HTML screens, run through the screen's own code.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest
{
	/**
	 * The same extra key that IntentHelper.openUri writes when it opens a screen from an app link.
	 */
	private static final String NAVIGATION_PAGE = "in.india.mapsallinone.NAVIGATION_PAGE";

	@Parameters(name = "{0}")
	public static Collection<Object[]> screens()
	{
		// Each row gives the asset folder name, which is also the class's simple name, then the
		// class, then the expected toolbar title.
		return Arrays.asList(new Object[][] {
			{ "Html142766", Html142766.class, "Maps All in One" },
			{ "Html48991", Html48991.class, "Page 2" },
			{ "Html72632", Html72632.class, "Page 3" },
			{ "Html72634", Html72634.class, "Page 4" } });
	}

	private final String name;
	private final Class<? extends AndromoActivity> screenClass;
	private final String title;
	private AndromoActivity screen;
	private WebView webView;
	private WebViewClient client;

	public ScreenJobsTest(String name, Class<? extends AndromoActivity> screenClass, String title)
	{
		this.name = name;
		this.screenClass = screenClass;
		this.title = title;
	}

	@Before
	public void startScreen()
	{
		// setup takes the screen through create, resume and visible, so the WebView already has
		// its client and start page.
		screen = Robolectric.buildActivity(screenClass).setup().get();
		webView = screen.findViewById(R.id.webView1);
		// The client the screen set; tests call its callbacks as WebView would.
		client = shadowOf(webView).getWebViewClient();
	}

	private static WebResourceRequest request(String url)
	{
		return new WebResourceRequest()
		{
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	/** As WebView asks from API 24 on. */
	private boolean open(String url)
	{
		// True means the screen handled the link itself; false lets the WebView load it.
		return client.shouldOverrideUrlLoading(webView, request(url));
	}

	private Intent nextStarted()
	{
		// Removes and returns the oldest started intent not yet read, or null when there is none.
		return shadowOf(screen).getNextStartedActivity();
	}

	private MenuItem refreshItem()
	{
		return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
	}

	private static void withNoAppsInstalled()
	{
		// With activity checking on, Robolectric throws ActivityNotFoundException for any intent
		// that no registered activity resolves.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	@Test
	public void opensWithItsTitleAndStartPage()
	{
		assertEquals(title, ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
		// The start page is index.html in the asset folder named after the screen.
		assertEquals("file:///android_asset/" + name + "/index.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aNavigationPageExtraLoadsThatPageFromItsAssets()
	{
		Intent intent = new Intent().putExtra(NAVIGATION_PAGE, "/more.html");
		WebView other = Robolectric.buildActivity(screenClass, intent).setup().get().findViewById(R.id.webView1);
		assertEquals("file:///android_asset/" + name + "/more.html", shadowOf(other).getLastLoadedUrl());
	}

	@Test
	public void aRecreatedScreenRestoresItsWebView()
	{
		ActivityController<? extends AndromoActivity> controller = Robolectric.buildActivity(screenClass).setup();
		WebView before = controller.get().findViewById(R.id.webView1);
		shadowOf(before).pushEntryToHistory("file:///android_asset/" + name + "/index.html");
		shadowOf(before).pushEntryToHistory("https://example.com/visited");
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// The view hierarchy, the WebView included, is in the saved state.
		assertTrue(saved.containsKey("android:viewHierarchyState"));
		controller.recreate();
		WebView restored = controller.get().findViewById(R.id.webView1);
		// recreate builds a new activity and WebView, so the URL and history must come from the
		// saved state.
		assertTrue(restored != before);
		assertEquals("https://example.com/visited", restored.getUrl());
		assertTrue(restored.canGoBack());
	}

	@Test
	public void upOpensTheLauncherFromEveryOtherScreen()
	{
		// Up shows on every screen but Html142766, which is the parent the others lead to.
		boolean up = (screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
		assertEquals(screenClass != Html142766.class, up);
		shadowOf(screen).clickMenuItem(android.R.id.home);
		Intent parent = nextStarted();
		if (up)
		{
			assertEquals(Html142766.class.getName(), parent.getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
		else
		{
			// Html142766 finds no parent other than itself, so home falls to the base handling and
			// starts nothing.
			assertNull(parent);
		}
	}

	@Test
	public void asksForAdsOnCreateAndOnTheDelayedLoad()
	{
		// loadRequests is static and shared by all runs, so counts are taken relative to this
		// value.
		int before = AdLoader.loadRequests;
		ActivityController<? extends AndromoActivity> controller = Robolectric.buildActivity(screenClass).create();
		assertEquals(before + 1, AdLoader.loadRequests);
		controller.start().resume().visible();
		// Running the main looper lets the runnable posted in onCreate call onDelayedAdLoad, which
		// asks a second time.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 2, AdLoader.loadRequests);
	}

	@Test
	public void anAppLinkOpensTheNamedScreenAndPage()
	{
		// The host names the screen, and the path becomes its NAVIGATION_PAGE extra.
		assertTrue(open("andromo://Html72632/more.html"));
		Intent intent = nextStarted();
		assertEquals(Html72632.class.getName(), intent.getComponent().getClassName());
		assertEquals("/more.html", intent.getStringExtra(NAVIGATION_PAGE));

		// A host with no matching activity is still reported as handled: nothing starts, and a
		// toast names the link.
		assertTrue(open("andromo://Nowhere/index.html"));
		assertNull(nextStarted());
		assertEquals("Failed to open andromo://Nowhere/index.html", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void specialLinksStartTheirIntentsOrToastWithoutAnApp()
	{
		String[][] links = {
			{ "tel://100", Intent.ACTION_DIAL, "tel:100", "No dialer is available" },
			{ "sms:100?body=Hello%20there", Intent.ACTION_SENDTO, "sms:100", "No app found to open this link" },
			{ "smsto:100", Intent.ACTION_SENDTO, "smsto:100", "No app found to open this link" },
			{ "mailto:someone@example.com", Intent.ACTION_VIEW, "mailto:someone@example.com", "No email app is set up" },
			{ "geo:28.6,77.2", Intent.ACTION_VIEW, "geo:28.6,77.2", "No app found to open this map location" },
			{ "market://search?q=maps", Intent.ACTION_VIEW, "market://search?q=maps", "No app found to open this store link" },
			{ "vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc", "No app found to open this link" } };
		for (String[] link : links)
		{
			assertTrue(link[0], open(link[0]));
			Intent intent = nextStarted();
			assertEquals(link[0], link[1], intent.getAction());
			assertEquals(link[0], link[2], intent.getDataString());
		}
		// From here every link finds no activity, yet each is still handled and answered with its
		// own toast.
		withNoAppsInstalled();
		for (String[] link : links)
		{
			assertTrue(link[0], open(link[0]));
			assertEquals(link[0], link[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void anSmsBodyGoesToTheMessageApp()
	{
		open("sms:100?body=Hello%20there");
		// The %20 in the query arrives decoded as a space in sms_body.
		assertEquals("Hello there", nextStarted().getStringExtra("sms_body"));
	}

	@Test
	public void webLinksLoadInTheWebViewAndAboutBlankReplaysTheLastLink()
	{
		// Web links are left to the WebView, hence false.
		assertFalse(open("https://example.com/a"));
		// about:blank is intercepted and the last link is replayed: a web link reloads in the
		// WebView, and a special link fires its intent again.
		assertTrue(open("about:blank"));
		assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
		assertNull(nextStarted());

		open("geo:28.6,77.2");
		nextStarted();
		assertTrue(open("about:blank"));
		assertEquals("geo:28.6,77.2", nextStarted().getDataString());

		// An empty or null URL is swallowed rather than loaded.
		assertTrue(client.shouldOverrideUrlLoading(webView, ""));
		assertTrue(client.shouldOverrideUrlLoading(webView, (String) null));
	}

	@Test
	public void refreshReloadsTheCurrentPageWhileTheProgressViewShowsLoading()
	{
		// The first refresh reloads the current page in place.
		screen.onOptionsItemSelected(refreshItem());
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		client.onPageStarted(webView, "https://example.com/page", null);
		// The refresh item's action view is expanded while a page loads and collapsed once it
		// finishes.
		assertTrue(refreshItem().isActionViewExpanded());
		client.onPageFinished(webView, "https://example.com/page");
		assertFalse(refreshItem().isActionViewExpanded());
		webView.loadUrl("about:blank");
		screen.onOptionsItemSelected(refreshItem());
		assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());

		client.onPageStarted(webView, "https://example.com/next", null);
		// A menu rebuilt while a page loads comes back expanded; idling the looper lets the
		// rebuild run.
		screen.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refreshItem().isActionViewExpanded());
	}

	private void pressBack()
	{
		// A full press, down then up, because Activity acts on back at release after a tracked
		// press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backWalksTheWebViewHistoryThenLeavesTheScreen()
	{
		shadowOf(webView).pushEntryToHistory("file:///android_asset/" + name + "/index.html");
		shadowOf(webView).pushEntryToHistory("https://example.com/a");
		pressBack();
		// With history to go back to, back walks the WebView back and the screen stays.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(screen.isFinishing());
		pressBack();
		// Once nothing is left to go back to, back finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aMainPageErrorBlanksThePageAndOffersRetry()
	{
		WebResourceError offline = new WebResourceError()
		{
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "offline"; }
		};
		client.onPageStarted(webView, "https://example.com/page", null);
		// Both requests claim the main frame, so only the URL differs: an error for a URL other
		// than the started page shows no dialog and leaves the start page loaded.
		client.onReceivedError(webView, request("https://example.com/style.css"), offline);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("file:///android_asset/" + name + "/index.html", shadowOf(webView).getLastLoadedUrl());

		client.onReceivedError(webView, request("https://example.com/page"), offline);
		// An error on the started page loads about:blank and opens a dialog; for ERROR_HOST_LOOKUP
		// its title is No Internet connection.
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No Internet connection",
			((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The positive button loads the failed page again once the main looper has run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aDownloadOpensAViewerForItsTypeElseTheUrl()
	{
		String url = "https://example.com/map.pdf";
		// A PDF with a viewer opens as ACTION_VIEW carrying both its URL and its MIME type.
		shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
		Intent viewer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals(url, viewer.getDataString());

		withNoAppsInstalled();
		ComponentName browser = new ComponentName("browser", "browser.Browser");
		IntentFilter webPages = new IntentFilter(Intent.ACTION_VIEW);
		// CATEGORY_DEFAULT is needed because startActivity adds it to implicit intents before
		// resolving them.
		webPages.addCategory(Intent.CATEGORY_DEFAULT);
		webPages.addDataScheme("https");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(browser, webPages);
		shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
		Intent opened = nextStarted();
		// With no PDF viewer but a browser for https, the screen falls back to the bare URL with
		// no type.
		assertNull(opened.getType());
		assertEquals(url, opened.getDataString());
	}

	@Test
	public void geolocationIsDeniedWhileOffAndAPermissionResultAnswersOnce() throws Exception
	{
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		List<Boolean> answers = new ArrayList<>();
		// Every answer the page receives is recorded, so the list shows both the values and how
		// many were given.
		GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
		chrome.onGeolocationPermissionsShowPrompt("https://example.com", callback);
		// While geolocationEnabled is false, the prompt is denied at once.
		assertEquals(Arrays.asList(false), answers);

		Field enabled = screenClass.getDeclaredField("geolocationEnabled");
		enabled.setAccessible(true);
		enabled.setBoolean(screen, true);
		chrome.onGeolocationPermissionsShowPrompt("https://example.com", callback);
		// The screen asks for the location permission with request code 1.
		assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
		int[] granted = { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED };
		String[] permissions = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		screen.onRequestPermissionsResult(1, permissions, granted);
		// The second result finds no pending callback and adds no answer.
		screen.onRequestPermissionsResult(1, permissions, granted);
		assertEquals(Arrays.asList(false, true), answers);

		shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(
			Manifest.permission.ACCESS_FINE_LOCATION, true);
		// When a rationale should be shown, a dialog asks first. Its negative button denies, and
		// cancelling the dialog also denies once the looper runs.
		chrome.onGeolocationPermissionsShowPrompt("https://example.com", callback);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		chrome.onGeolocationPermissionsShowPrompt("https://example.com", callback);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(false, true, false, false), answers);

		long[] quota = new long[1];
		// The arguments are a current quota of 0, an estimated size of 5,000,000 and a total quota
		// of 0; the updater receives 10,000,000, twice the estimate here.
		chrome.onExceededDatabaseQuota("https://example.com", "db", 0, 5_000_000, 0, newQuota -> quota[0] = newQuota);
		assertEquals(10_000_000, quota[0]);
	}
}
