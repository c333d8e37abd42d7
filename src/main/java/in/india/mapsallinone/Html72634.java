/*
 * Hosts a WebView that opens a bundled asset page named by an intent extra, a saved WebView state,
 * or a configured start URL, and steers every navigation through NavigationClient.handleUrl.
 * handleUrl hands phone, mail, map, store, video and app links to other apps, and records each
 * decision in lastUrl so a later about:blank navigation can replay it. onPageStarted keeps
 * currentUrl at the last real page, and the refresh item, the no-connection retry and error
 * matching all reuse it. ChromeClient answers geolocation prompts, requesting runtime permissions
 * with code 1 when needed. It parks the callback and origin in fields until
 * onRequestPermissionsResult replies. pageLoading and refreshItem let page callbacks and menu
 * creation, in either order, show and hide the loading indicator.
 */
package in.india.mapsallinone;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import in.india.mapsallinone.ads.AdConfig;

public class Html72634 extends AndromoActivity
{
	/**
	 * Requested together with code 1; onRequestPermissionsResult counts the request as granted
	 * only if every entry in the result is granted.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * Static, so one helper serves every instance; here it is used only for the parent
	 * reachability check.
	 */
	private static ActivityHelper appHelper = new ActivityHelper();
	WebView webView;
	int themeId = -1;

	MenuItem refreshItem;

	private int pendingRequestCode = -1;
	/**
	 * While false, sms and smsto links go to openExternalIntent and handleUrl skips its generic
	 * custom-scheme branch.
	 */
	private boolean customSchemeHandling = false;
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and whether ChromeClient grants or
	 * denies prompts.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives pinch zoom, zoom support, overview fit and wide viewport together.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Hold a pending geolocation prompt between the permission request and its result; both are
	 * cleared once it is answered.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * True between onResume and onPause; the no-connection dialog is only shown while it is set.
	 */
	private boolean resumed;
	/**
	 * Last URL that started loading other than about:blank; refresh, retry and error matching all
	 * use it.
	 */
	private String currentUrl;

	// Invokes a no-argument WebView method by name via reflection, ignoring any failure.
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try
			{
				// getMethod resolves the public method by name at run time, so if WebView lacks it
				// the call quietly does nothing.
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch (NoSuchMethodException noSuchMethod)
			{
				// Do not care.
			}
			catch (IllegalAccessException illegalAccess)
			{
				// Do not care.
			}
			catch (InvocationTargetException invocationTarget)
			{
				// Do not care.
			}
		}
	}

	protected final void showLoadingIndicator()
	{
		// Before the options menu exists this is null, which is why onCreateOptionsMenu calls this
		// again if a page is already loading.
		if (null != refreshItem)
		{
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Html72634_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "HTML Archive";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared helper with the fixed key "material".
		return appHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// themeId starts at -1, so the theme lookup runs once per instance.
		if (themeId == -1)
		{
			themeId = ThemeHelper.getThemeId(this);
		}

		setToolbarTitle(R.string.Html72634_activity_title);

		// Must exist before onPause, onResume and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// Even with this off, ChromeClient still denies every prompt, so web pages never get a
		// location.
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new NavigationClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookie settings exist only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// On-screen zoom buttons stay hidden even when pinch zoom is on.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are handed to another app by URL and MIME type; if no activity takes that
		// pair, IntentHelper.openUrl is tried with the URL alone.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		String page = "";
		Intent startIntent = getIntent();
		if (startIntent != null)
		{
			page = startIntent.getStringExtra("in.india.mapsallinone.NAVIGATION_PAGE");
		}
		if (page == null || page.equals("")) {
			if (savedInstanceState != null)
			{
				webView.restoreState(savedInstanceState);
			}
			else
			{
				webView.loadUrl(getString(R.string.Html72634_webview_content));
			}
		}
		else
		{
			String pageUrl = "file:///android_asset/Html72634" + page;
			webView.loadUrl(pageUrl);
		}

		findViewById(R.id.contentAdLayout);
		int adMode = AdConfig.adMode;
		AdLoader.loadAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		// Kept so page callbacks can expand and collapse the indicator later.
		refreshItem = menu.findItem(R.id.refresh);

		if (pageLoading)
		{
			showLoadingIndicator();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		int adMode = AdConfig.adMode;
		AdLoader.loadAds();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back walks the WebView history first; the activity only handles back when there is
		// nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id != R.id.refresh)
		{
			return super.onOptionsItemSelected(item);
		}

		if (webView != null)
		{
			// currentUrl is used rather than reload() because after an error the WebView holds
			// about:blank while currentUrl still has the failed page.
			if (null != currentUrl)
			{
				webView.loadUrl(currentUrl);
			}
			else
			{
				webView.reload();
			}
		}

		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Pauses the WebView before stopping cookie sync; onResume reverses both.
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();

		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only code 1 with a pending prompt is answered here. An empty result, as when the request
		// is interrupted, counts as a denial. The last argument false tells WebView not to
		// remember the decision.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null)
		{
			boolean permissionsGranted = true;
			if (grantResults.length > 0)
			{
				for (int permission : grantResults)
				{
					if (permission != PackageManager.PERMISSION_GRANTED)
					{
						permissionsGranted = false;
						break;
					}
				}
			}
			else
			{
				permissionsGranted = false;
			}
			geoCallback.invoke(geoOrigin, permissionsGranted, false);
			// Cleared so a later result cannot answer a stale prompt.
			geoCallback = null;
			geoOrigin = null;
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();

		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves history into the same bundle that onCreate restores when no page extra is given.
		webView.saveState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	private final class ChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, e.g. a 5 MB estimate yields a 10 MB quota.
			quotaUpdater.updateQuota(2 * estimatedSize);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			if (geolocationEnabled)
			{
				// If either permission is missing, the prompt waits on a runtime request;
				// otherwise it is granted at once.
				if (ContextCompat.checkSelfPermission(Html72634.this, Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(Html72634.this, Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED)
				{
					// Stored because the answer arrives later, from the dialog or
					// onRequestPermissionsResult.
					geoCallback = callback;
					geoOrigin = origin;

					// An explanation dialog is shown first when either permission needs a
					// rationale.
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Html72634.this,
						Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Html72634.this,
							Manifest.permission.ACCESS_COARSE_LOCATION);
					if (showRationale)
					{
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener locationRequest = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Both buttons share this listener and are told apart by which.
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
									{
										// Yes. Request permission.
										ActivityCompat.requestPermissions(Html72634.this, locationPermissions, 1);
										break;
									}
									case DialogInterface.BUTTON_NEGATIVE:
									{
										// No. Deny request.
										geoCallback.invoke(geoOrigin, false, false);
										break;
									}
								}
							}
						};

						// Back or a tap outside the dialog cancels it without a button.
						DialogInterface.OnCancelListener cancelLocation = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface)
							{
								// Deny the request if the dialog is cancelled.
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						new AlertDialog.Builder(Html72634.this).setMessage(message)
							.setPositiveButton(android.R.string.ok, locationRequest)
							.setNegativeButton(android.R.string.cancel, locationRequest)
							.setOnCancelListener(cancelLocation)
							.create()
							.show();
					}
					else
					{
						// No explanation required.
						ActivityCompat.requestPermissions(Html72634.this, locationPermissions, 1);
					}
				}
				else
				{
					// Permission has already been granted.
					callback.invoke(origin, true, false);
				}
			}
			else
			{
				// Geolocation is disabled, so deny the request.
				callback.invoke(origin, false, false);
			}
		}
	}

	private final class NavigationClient extends WebViewClient
	{
		/**
		 * Target of the most recent routing decision; an about:blank navigation replays it.
		 */
		String lastUrl = "";

		private void showNoConnectionDialog(final WebView view, String failingUrl)
		{
			// Only failures of the main page matter; subresource errors whose URL differs from
			// currentUrl are ignored. The page is swapped for about:blank. The dialog appears only
			// while the activity is resumed and not finishing, and Retry reloads currentUrl.
			if (null != currentUrl &&
				currentUrl.equals(failingUrl))
			{
				view.loadUrl("about:blank");
				if (resumed && !isFinishing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Html72634.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (null != currentUrl)
							{
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

		private boolean launchIntent(String action, Uri uri, int errorResource)
		{
			// Recorded before the attempt so about:blank can replay it even if nothing opened. Any
			// exception becomes a toast unless errorResource is 0, and the result tells whether an
			// activity started.
			lastUrl = uri.toString();
			boolean result = false;
			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				result = true;
			}
			catch (Exception e)
			{
				if (errorResource != 0)
				{
					Toast.makeText(getApplicationContext(), errorResource, Toast.LENGTH_SHORT).show();
				}
				result = false;
			}
			return result;
		}

		private boolean openExternalIntent(Uri uri, String scheme)
		{
			// Same pattern as launchIntent, but the intent comes from IntentHelper.createIntent
			// and the failure toast is fixed.
			lastUrl = uri.toString();
			boolean result = false;
			try
			{
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
				result = true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				result = false;
			}

			return result;
		}

		private boolean handleUrl(WebView view, Uri uri)
		{
			// Returning true stops the WebView from loading the URL, while false lets it load.
			// Checks run in order: app links, then fixed schemes, then custom-scheme handling, the
			// webkit asset page, about:blank, and finally normal loading.
			String scheme = uri.getScheme();
			String url = uri.toString();
			if (UriUtils.isAppLink(uri))
			{
				if (!IntentHelper.openUri(Html72634.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme))
			{
				// ACTION_DIAL opens the dialer with the number filled in and places no call.
				launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.getPhoneUri(uri), 5432),
					R.string.dialer_not_available);
				return true;
			}

			if (!customSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				Uri intentUri = IntentFactory.prepareUri(uri, 5432);
				openExternalIntent(intentUri, scheme);
				return true;
			}

			if ("mailto".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
					R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
					R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),
					R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),
					R.string.no_app_found_to_open_url);
				return true;
			}

			if (customSchemeHandling)
			{
				// Web URLs still load in the WebView. Any other scheme is converted and opened
				// externally, with a toast naming the URL if conversion or opening fails.
				String intentUrl = null;
				Uri intentUri = null;
				boolean converted = false;

				try
				{
					if (UriUtils.isWebUrl(uri))
					{
						// Let the WebView load it.
						lastUrl = url;
						return false;
					}

					intentUri = IntentFactory.prepareUri(uri);
					intentUrl = intentUri.toString();
					converted = true;
				}
				catch (Exception e)
				{
					// Fail.
				}

				if (converted)
				{
					try
					{
						try
						{
							IntentHelper.openUrl(view.getContext(), intentUrl);
						}
						catch (ActivityNotFoundException e)
						{
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = intentUrl;
						return true;
					}
					catch (Exception e)
					{
						// Fail.
					}
				}

				// Reached only when conversion or opening threw; the message shows the best URL
				// available.
				String message;
				if (UriUtils.isWebUrl(uri))
				{
					message = getString(R.string.failed_to_open_url,
						UriUtils.formatUrl(UriUtils.getDisplayUrl(uri)));
				}
				else if (intentUri != null)
				{
					message = getString(R.string.failed_to_open_url,
						UriUtils.getDisplayUrl(intentUri));
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					lastUrl = intentUrl;
					return true;
				}
				else
				{
					message = getString(R.string.failed_to_open_url,
						UriUtils.getDisplayUrl(uri));
				}

				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				lastUrl = url;
				return true;
			}

			if ("file:///android_asset/webkit/".equals(url))
			{
				return false;
			}

			if ("about:blank".equalsIgnoreCase(url))
			{
				// Replays the previous target: known external schemes go back through handleUrl,
				// anything else loads in the WebView.
				Uri lastUri = Uri.parse(lastUrl);
				boolean customLink = false;
				if (lastUri != null)
				{
					String lastUrlScheme = lastUri.getScheme();
					customLink =
						"andromo".equals(lastUrlScheme) ||
						"tel".equals(lastUrlScheme) ||
						"mailto".equals(lastUrlScheme) ||
						"geo".equals(lastUrlScheme) ||
						"market".equals(lastUrlScheme) ||
						"vnd.youtube".equals(lastUrlScheme) ||
						"sms".equals(lastUrlScheme) || "smsto".equals(lastUrlScheme);
				}
				if (customLink)
				{
					handleUrl(view, lastUri);
				}
				else
				{
					view.loadUrl(lastUrl);
				}
				return true;
			}

			// Ordinary URLs are remembered and left to the WebView.
			lastUrl = url;
			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Hides the indicator and flushes cookies once loading ends.
			pageLoading = false;
			if (refreshItem != null)
			{
				MenuItemCompat.collapseActionView(refreshItem);
			}

			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank"))
			{
				// Clearing history on the blank page stops back from landing on it or on the
				// failed page before it.
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// about:blank is skipped so currentUrl keeps the real address for refresh and retry.
			if (!url.equals("about:blank"))
			{
				currentUrl = url;
			}
			pageLoading = true;

			showLoadingIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			showNoConnectionDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			// This callback also fires for subresources, but showNoConnectionDialog only acts when
			// the URL matches currentUrl.
			showNoConnectionDialog(view, request.getUrl().toString());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is still consumed by returning true, and it is stored in
			// lastUrl.
			if (null != url && !url.equals(""))
			{
				return handleUrl(view, Uri.parse(url));
			}
			else
			{
				lastUrl = url;
			}

			return true;
		}
	}
}
