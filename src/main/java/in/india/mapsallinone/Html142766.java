/*
 * Hosts a WebView that shows bundled HTML pages or default content, and sends links with non-web
 * schemes to other apps. onCreate configures the WebView and picks the first page.
 * UrlWebViewClient then decides for each link whether the WebView loads it or an intent is
 * launched, tracking currentUrl for Refresh and Retry and lastUrl for re-dispatch. ChromeWebClient
 * turns WebView geolocation prompts into runtime permission requests, holding the callback in
 * pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult answers it.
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

import in.india.mapsallinone.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html142766 extends AndromoActivity
{
	/**
	 * True from onResume until onPause; showNoConnectionDialog only opens its dialog while this is
	 * set.
	 */
	private boolean resumed;

	WebView webView;
	MenuItem refreshMenuItem;
	/**
	 * URL of the latest page load other than about:blank; Refresh and Retry reload it, and errors
	 * are reported only when the failing URL matches it.
	 */
	private String currentUrl;

	private int pendingIndex = -1;
	/**
	 * externalLinksOnly makes handleUrl keep web URLs in the WebView and hand every other
	 * unmatched scheme to an outside app; pageLoading is true between onPageStarted and
	 * onPageFinished.
	 */
	private boolean externalLinksOnly = false, pageLoading = false;
	private boolean geolocationEnabled = false, zoomEnabled = true;
	/**
	 * Set when a geolocation prompt must wait for a permission answer, and read back in
	 * onRequestPermissionsResult or the rationale dialog.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Both are requested together with request code 1, the code that onRequestPermissionsResult
	 * handles.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

	/**
	 * Calls a public no-argument WebView method by name through reflection; if the method does not
	 * exist or throws, the error is swallowed, and nothing happens before webView is set.
	 */
	private void callWebViewMethod(String method)
	{
		if (webView != null)
		{
			try
			{
				Method m = WebView.class.getMethod(method);
				m.invoke(webView);
			}
			catch (NoSuchMethodException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InvocationTargetException e)
			{
			}
		}
	}

	/**
	 * The expanded action view of the refresh item serves as the loading indicator until
	 * onPageFinished collapses it; before the options menu exists this does nothing.
	 */
	protected final void startRefreshing()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Html142766_activity_title);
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

	int themeId = -1;
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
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
		
		// -1 means the theme has not been resolved yet.
		if (themeId == -1)
		{
			themeId = ThemeHelper.getThemeId(this);
		}

        setToolbarTitle(R.string.Html142766_activity_title);

		// Cookie management
		CookieSyncManager.createInstance(this);

		// Setup web view
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeWebClient());
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new UrlWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database storage is placed in the app's own databases folder under /data/data/<package>.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed content mode and per-WebView third-party cookie control only exist from API 21;
		// compatibility mode lets an HTTPS page load some insecure subresources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Display zoom controls stay hidden, so pinch zoom works without on-screen buttons; the
		// other four settings all follow zoomEnabled.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are not saved here: the URL is offered to any app that views its MIME type,
		// and if there is none, IntentHelper.openUrl gets it instead.
		webView.setDownloadListener(new DownloadListener()
		{
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(i);
				}
				catch (ActivityNotFoundException e)
				{
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		// Set title, load URL
		String pageUrl = "";
		// Has this activity been called by another page?
		Intent intent = getIntent();
		if (intent != null)
		{
			pageUrl = intent.getStringExtra("in.india.mapsallinone.NAVIGATION_PAGE");
		}
		if (pageUrl != null && !pageUrl.equals(""))
		{
			// There's a page passed in, load it
			pageUrl = "file:///android_asset/Html142766" + pageUrl;
			webView.loadUrl(pageUrl);
		}
		else if (savedInstanceState != null)
		{
			// There's a saved state, restore it
			webView.restoreState(savedInstanceState);
		}
		else
		{
			// Just load default page
			webView.loadUrl(getString(R.string.Html142766_webview_content));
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
		// Kept so the loading indicator can be started and stopped later; if a page began loading
		// before the menu existed, the indicator is started now.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (pageLoading)
		{
			startRefreshing();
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
		// Back steps through the WebView history first and only reaches the activity when there is
		// nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.refresh:
				if (webView != null)
				{
					// currentUrl is preferred over reload() because after a failed load the
					// WebView shows about:blank, and reloading that would not retry the real page.
					if (currentUrl != null)
					{
						webView.loadUrl(currentUrl);
					}
					else
					{
						webView.reload();
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		callWebViewMethod("onPause");

		// Cookie syncing stops while paused and restarts in onResume;
		// CookieSyncManager.getInstance relies on createInstance having run in onCreate.
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			// Empty results, which mean a cancelled request, or any non-granted entry deny the
			// origin; only all-granted results allow it, so [GRANTED, DENIED] denies. With no
			// pending callback, this case falls through to default.
			case 1:
			{
				// If request is cancelled, the result arrays are empty.
				if (pendingGeoCallback != null && pendingGeoOrigin != null)
				{
					if (grantResults.length > 0)
					{
						for (int result : grantResults)
						{
							if (result != PackageManager.PERMISSION_GRANTED)
							{
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								pendingGeoCallback = null;
								pendingGeoOrigin = null;
								return;
							}
						}
						pendingGeoCallback.invoke(pendingGeoOrigin, true, false);
						pendingGeoCallback = null;
						pendingGeoOrigin = null;
						return;
					}
					pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
					return;
				}
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The WebView's back/forward list goes into the same bundle, so onCreate can restore it
		// when no page extra is given.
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

	private final class ChromeWebClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// The database may grow to twice the size the page estimates, so an estimate of 5 MB
			// is granted 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			// With geolocation disabled the origin is refused. Otherwise it is allowed at once if
			// both location permissions are held; if not, permissions are requested, after an
			// explanatory dialog when a rationale is due. The final false means WebView does not
			// retain the answer.
			if (geolocationEnabled)
			{
				if (ContextCompat.checkSelfPermission(Html142766.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Html142766.this,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					callback.invoke(origin, true, false);
				}
				else
				{
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// No rationale is needed for either permission, so the system request is made
					// straight away.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Html142766.this,
							Manifest.permission.ACCESS_FINE_LOCATION)
							&& !ActivityCompat.shouldShowRequestPermissionRationale(Html142766.this,
									Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						ActivityCompat.requestPermissions(Html142766.this, locationPermissions, 1);
					}
					else
					{
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									// OK leads to the system permission request; Cancel and
									// dismissing the dialog both deny the pending origin.
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html142766.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						new AlertDialog.Builder(Html142766.this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(
								android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
					}
				}
			}
			else
			{
				callback.invoke(origin, false, false);
			}
		}
	}
	
	private final class UrlWebViewClient extends WebViewClient
	{
		String lastUrl = "";

		/**
		 * Errors for any URL other than currentUrl are ignored. For the current page, about:blank
		 * replaces the error page, and onPageStarted does not store it, so Retry still reloads the
		 * real page.
		 */
		private void showNoConnectionDialog(WebView view, String failingUrl)
		{
			if ((currentUrl != null) && currentUrl.equals(failingUrl))
			{
				view.loadUrl("about:blank");

				// The dialog is only shown while the activity is resumed and not finishing, so it
				// is never opened over a paused or closing window.
				if (resumed && !isFinishing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Html142766.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (currentUrl != null)
							{
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}
		
		/**
		 * Records the link as lastUrl before trying, so an about:blank load can re-dispatch it;
		 * any failure to build or start the intent shows a toast and returns false.
		 */
		private boolean launchAppIntent(Uri uri, String scheme)
		{
			lastUrl = uri.toString();
			
			try
			{
				Intent i = IntentHelper.createIntent(uri, scheme);
				startActivity(i);
				return true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Returns true when the link is dealt with here and the WebView must not load it, and
		 * false to let the WebView load it. Checks run in order: app links, each special scheme,
		 * the externalLinksOnly catch-all, the webkit folder, about:blank, then ordinary URLs.
		 * Every special scheme returns true even if no app opened it.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String url = uri.toString();

			if (UriUtils.isAppLink(uri))
			{
				if (!IntentHelper.openUri(Html142766.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme))
			{
				// Call the number
				launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.getPhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if (!externalLinksOnly && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				launchAppIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme))
			{
				// Open in native
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme))
			{
				// Open in Google Play
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (externalLinksOnly)
			{
				// Web URLs load in the WebView and anything else goes to an outside app; when no
				// app takes it, a toast is shown but true is still returned.
				Uri newUri = null;
				String newLink = null;
				try
				{
					if (UriUtils.isWebUrl(uri))
					{
						// Can't handle it, let webkit handle it...
						lastUrl = url;
						return false;
					}
					else
					{
						// The scheme is something else, so just hand off to
						// an app that can handle it, if there is one
						newUri = IntentFactory.prepareUri(uri);
						newLink = newUri.toString();
						try
						{
							IntentHelper.openUrl(view.getContext(), newLink);
						}
						catch (ActivityNotFoundException e)
						{
							// If there isn't an app to handle the link show a failed message
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = newLink;
						return true;
					}
				}
				catch (Exception e)
				{
					// The toast names the web URL, the prepared link or the raw link; only the
					// prepared-link case records newLink, and the others fall through to record
					// url.
					if (UriUtils.isWebUrl(uri))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
					}
					else if (newUri != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(newUri)), Toast.LENGTH_SHORT).show();
						lastUrl = newLink;
						return true;
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
					}
				}
				lastUrl = url;
				return true;
			}
			else if ("file:///android_asset/webkit/".equals(url))
			{
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url))
			{
				// Re-dispatch the last link if it used a custom scheme,
				// otherwise reload the last URL.
				Uri lastUri = Uri.parse(lastUrl);
				// Example: a lastUrl of "tel:123" goes through handleUrl again and opens the
				// dialer, while an http lastUrl is simply loaded again.
				boolean customLink = false;
				if (lastUri != null)
				{
					String lastScheme = lastUri.getScheme();
					if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme))
					{
						customLink = true;
					}
				}
				if (customLink)
				{
					handleUrl(view, lastUri);
					return true;
				}
				else
				{
					view.loadUrl(lastUrl);
					return true;
				}
			}
			else
			{
				lastUrl = url;
				return false;
			}
		}
		
		/**
		 * Like launchAppIntent but with a plain action; a fallbackMessageResourceId of 0
		 * suppresses the toast when no app can take the intent.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMessageResourceId)
		{
			lastUrl = uri.toString();
			try
			{
				Intent i = new Intent(action, uri);
				startActivity(i);
				return true;
			}
			catch (Exception e)
			{
				if (fallbackMessageResourceId != 0)
				{
					Toast.makeText(getApplicationContext(), fallbackMessageResourceId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
		
		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			pageLoading = false;
			if (refreshMenuItem != null)
			{
				MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();
			
			if (url.equals("about:blank"))
			{
				// Don't allow preceding "about:blank" to stay in history
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// about:blank is skipped so that currentUrl keeps pointing at the real page after an
			// error has replaced it.
			if (!url.equals("about:blank"))
			{
				currentUrl = url;
			}
			pageLoading = true;
			startRefreshing();
		}
		
		/**
		 * Both error callbacks go to showNoConnectionDialog; the request form also reports
		 * subresource failures, which the currentUrl match filters out.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			showNoConnectionDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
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
		
		/**
		 * A null or empty URL is recorded and blocked by returning true; any other URL goes
		 * through handleUrl like the request-based overload.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url != null && !url.equals(""))
			{
				return handleUrl(view, Uri.parse(url));
			}
			else
			{
				lastUrl = url;
				return true;
			}
		}
	}
}
