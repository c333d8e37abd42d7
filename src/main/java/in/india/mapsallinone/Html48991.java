/*
 * Shows HTML content in a WebView, loading either a page named by an intent extra under the app's
 * asset folder or a default content URL, and hands links with non-web schemes to other apps. The
 * activity sets up the WebView once in onCreate. An inner view client then tracks the current URL
 * and the loading state, which the refresh menu item, the options handler and the offline dialog
 * all read. An inner chrome client answers geolocation prompts, keeping the WebView callback and
 * origin in fields until the runtime permission result arrives. Lifecycle methods pause and resume
 * the WebView and cookie syncing in step with the activity.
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

public class Html48991 extends AndromoActivity {
	/**
	 * Both the fine and the coarse permission are always requested together, under
	 * locationPermissionRequestCode.
	 */
	private static String[] locationPermissions = {
		Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
	};
	WebView webView;
	MenuItem refreshItem;
	/**
	 * Last non-blank URL whose load started. Refresh and Retry reload it, and showOfflineDialog
	 * uses it to tell main-page failures from other failures.
	 */
	private String currentUrl;

	/**
	 * True between onResume and onPause; showOfflineDialog only shows its dialog while this holds.
	 */
	private boolean resumed;
	private static ActivityHelper activityHelper = new ActivityHelper( );


	// Calls a WebView lifecycle method by reflection, if it exists
	private void invokeWebViewMethod (String name) {
		if (webView != null) {
			try {
				// getMethod finds only public methods, inherited ones included. A name the
				// platform lacks ends in the ignored NoSuchMethodException instead of a crash.
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Method not available, ignore

			} catch (IllegalAccessException e) {
				// Method not accessible, ignore

			} catch (InvocationTargetException e) {
				// Method failed, ignore

			}
		}
	}


	/**
	 * Expanding the action view marks a load in progress. onPageStarted calls this, and so does
	 * onCreateOptionsMenu when the menu is built after a load has begun; onPageFinished collapses
	 * it again.
	 */
	protected final void updateRefreshItem ( ) {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}


	@Override
	protected String getActivityTitleForAnalytics ( ) {
		return getString(R.string.Html48991_activity_title);
	}


	@Override
	protected String getActivityTypeForAnalytics ( ) {
		return "HTML Archive";
	}


	@Override
	protected boolean getHandleCustomWindowColor ( ) {
		return false;
	}


	@Override
	public String[] getParentClassNamesArray ( ) {
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	@Override
	protected boolean isDetailActivity ( ) {
		return false;
	}


	@Override
	protected boolean isParentReachable ( ) {

		return activityHelper.isReachable(this, "material");

	}


	@Override
	protected boolean isToolbarEnabled ( ) {
		return true;
	}


	@Override
	public void onBackPressed ( ) {
		super.onBackPressed();
	}

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it in only once.
	 */
	int themeId = -1;
	private static final int locationPermissionRequestCode = 1;
	private int lastIndex = -1;
	/**
	 * When true, sms links skip their own branch and fall into the openExternally branch of
	 * handleUrlOverride, along with other non-web links.
	 */
	private boolean openExternally = false;
	private boolean pageLoading = false;
	/**
	 * While false, WebView geolocation is never switched on and every prompt is denied straight
	 * away.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Feeds all five zoom-related settings in onCreate, so one flag turns zoom support on or off
	 * as a whole.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Callback and origin are held only while a permission request is in flight.
	 * onRequestPermissionsResult answers through them and then clears both.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		setToolbarTitle(R.string.Html48991_activity_title);

		// CookieSyncManager.getInstance is used in onPause, onResume and onPageFinished, so the
		// instance has to be created here first.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are stored in this app's own databases folder.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// On Lollipop and later, HTTPS pages may load some HTTP content, and third-party cookies
		// are accepted for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Built-in zoom stays on but the on-screen buttons are hidden, so zooming works only with
		// gestures.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to ACTION_VIEW with the URL and MIME type. If no activity can take
		// them, the URL goes through IntentHelper.openUrl instead.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart (String url, String userAgent,
										 String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		String url = getString(R.string.Html48991_webview_content);
		Intent intent = getIntent();
		String navPage = "";
		if (intent != null) {
			// The extra may be missing, so navPage can be null here, and the null check below
			// covers that.
			navPage =
				intent.getStringExtra("in.india.mapsallinone.NAVIGATION_PAGE");
		}

		if (navPage != null && !navPage.equals("")) {
			url = "file:///android_asset/Html48991" + navPage;
			webView.loadUrl(url);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(url);
			}
		}

		findViewById(R.id.contentAdLayout);
		int adMode = AdConfig.adMode;
		AdLoader.loadAds();
	}


	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so the page client can expand and collapse the refresh indicator later.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void onDelayedAdLoad ( ) {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		int adMode = AdConfig.adMode;
		AdLoader.loadAds();
	}


	@Override
	protected void onDestroy ( ) {
		super.onDestroy();


	}


	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Back first steps through the WebView's own history, and only leaves the activity when
		// there is none left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack( );
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// After an error the WebView is showing about:blank, which is never stored in
					// currentUrl. Loading currentUrl therefore retries the real page, while
					// reload() would only reload the blank one.
					if (currentUrl != null) {
						webView.loadUrl( currentUrl);
					} else {
						webView.reload( );
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	protected void onPause ( ) {
		super.onPause( );
		invokeWebViewMethod("onPause");
		// Stops the cookie sync that onResume started.
		CookieSyncManager.getInstance( ).stopSync( );
		resumed = false;
	}


	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		// Results for other request codes, or results with no pending geolocation prompt, go to
		// the superclass.
		if (requestCode != locationPermissionRequestCode || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			boolean allGranted = false;
			// An empty result array, as when the request is interrupted, counts as denied. Every
			// entry must be granted, so [GRANTED, DENIED] gives false.
			if (grantResults.length > 0) {
				allGranted = true;
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			}
			// The final false tells the WebView not to retain the decision. Clearing the fields
			// afterwards stops a later result from answering the same prompt twice.
			pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		}
	}


	@Override
	protected void onResume ( ) {
		super.onResume( );
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance( ).startSync( );
		resumed = true;
	}


	@Override
	public void onSaveInstanceState (Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		// Pairs with restoreState in onCreate, which restores this history when no navigation page
		// is given.
		webView.saveState(outBundle);
	}


	@Override
	protected void onStart ( ) {
		super.onStart( );

	}


	@Override
	protected void onStop ( ) {
		super.onStop( );

	}


	@Override
	protected void setContentView ( ) {
		setContentView(R.layout.webview_main);
	}

	private final class PageChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota (String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The quota grows to twice the estimated need, so an estimate of 5 MB gives 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}


		@Override
		public void onGeolocationPermissionsShowPrompt (final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// The origin is answered at once only if both location permissions are already
				// granted.
				boolean permissionsGranted = ContextCompat.checkSelfPermission(Html48991.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Html48991.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				if (permissionsGranted) {
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// If either permission calls for a rationale, a dialog explains it first. OK
					// requests the permissions, while Cancel or dismissing the dialog denies the
					// origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html48991.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Html48991.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener( ) {
							@Override
							public void onClick (DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html48991.this, locationPermissions, locationPermissionRequestCode);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
									case DialogInterface.BUTTON_NEUTRAL:
									default:
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener( ) {
							@Override
							public void onCancel (DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Html48991.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, alertListener)
								.setNegativeButton(android.R.string.cancel, alertListener)
								.setOnCancelListener(cancelListener);

						alertDialogBuilder.create( ).show( );
					} else {
						ActivityCompat.requestPermissions(Html48991.this, locationPermissions, locationPermissionRequestCode);
					}

				}
			} else {
				callback.invoke(origin, false, false);
			}
		}

	}


	private final class PageViewClient extends WebViewClient {
		/**
		 * Last URL passed through the override logic or launched externally. It is replayed when
		 * about:blank is requested.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource (WebView view, String url) {
		}


		@Override
		public void onPageFinished (WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance( ).sync( );
			// Clearing history when the blank page finishes keeps back navigation from returning
			// to pages loaded before it.
			if (url.equals("about:blank")) {
				view.clearHistory( );
			}
		}


		@Override
		public void onPageStarted (WebView webView, String url, Bitmap favicon) {
			// about:blank is skipped, so currentUrl keeps naming the page that failed and Retry
			// can reload it.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			pageLoading = true;
			updateRefreshItem();
		}


		/**
		 * Returns true when the link is handled here, by another app or by a reload, and false to
		 * let the WebView load it. The checks run in order: app links, fixed schemes, the
		 * openExternally branch, the webkit asset URL, about:blank, then plain loading.
		 */
		private boolean handleUrlOverride (final WebView view, Uri uri) {
			String scheme = uri.getScheme( );
			String strUri = uri.toString( );

			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openUri(Html48991.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show( );
				}
				lastUrl = uri.toString( );
				return true;
			} else if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.getPhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (openExternally) {
				Uri translatedUri = null;
				String translatedUrl = null;
				try {
					if (UriUtils.isWebUrl(uri)) {
						lastUrl = strUri;
						return false;
					} else {
						translatedUri = IntentFactory.prepareUri(uri);
						translatedUrl = translatedUri.toString();
					}
					try {
						IntentHelper.openUrl(view.getContext(), translatedUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = translatedUrl;
					return true;
				} catch (Exception e2) {
					if (UriUtils.isWebUrl(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show( );
					} else if (translatedUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(translatedUri)), Toast.LENGTH_SHORT).show( );
						lastUrl = translatedUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show( );
					}
					lastUrl = strUri;
					return true;
				}
			} else if ("file:///android_asset/webkit/".equals(strUri)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(strUri)) {
				// Handle again the URL that was requested before the blank page
				Uri lastUri = Uri.parse(lastUrl);

				boolean supportedScheme = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme( );
					supportedScheme = "andromo".equals(lastScheme) ||
						"tel".equals(lastScheme) ||
						"mailto".equals(lastScheme) ||
						"geo".equals(lastScheme) ||
						"market".equals(lastScheme) ||
						"vnd.youtube".equals(lastScheme) ||
						"sms".equals(lastScheme) ||
						"smsto".equals(lastScheme);
				}

				if (supportedScheme) {
					handleUrlOverride(view, lastUri);
					return true;
				} else {
					view.loadUrl(lastUrl);
					return true;
				}
			} else {
				// Ordinary links are remembered and left for the WebView to load.
				lastUrl = strUri;
				return false;
			}
		}


		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {

			// Older error callback, reporting the failing URL as a string.
			showOfflineDialog(view, failingUrl);
		}


		private void showOfflineDialog (final WebView view, String failingUrl) {
			// Only failures of the current main URL react here, so a failed sub-resource with
			// another URL shows no dialog. The error page is replaced with about:blank, and the
			// dialog appears only while the activity is resumed and not finishing.
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					AlertDialog.Builder adb = new AlertDialog.Builder(Html48991.this);
					adb.setTitle("No Internet connection");
					adb.setMessage("Please check your connection and try again.");
					adb.setPositiveButton("Retry", new DialogInterface.OnClickListener( ) {
						@Override
						public void onClick (DialogInterface dialog, int which) {
							if (currentUrl != null) {
								view.loadUrl( currentUrl);
							}
						}
					});
					adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener( ) {
						@Override
						public void onClick (DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					adb.create().show();
				}
			}
		}


		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
			// Newer error callback. It fires for sub-resources too, which the URL check in
			// showOfflineDialog filters out.
			showOfflineDialog(view, request.getUrl().toString());
		}


		@Override
		public WebResourceResponse shouldInterceptRequest (WebView view, String url) {

			return super.shouldInterceptRequest(view, url);
		}


		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
			return handleUrlOverride(view, request.getUrl());
		}


		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			// Null or empty URLs are consumed without loading anything.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			} else {
				return handleUrlOverride(view, Uri.parse(url));
			}
		}


		/**
		 * The URI is recorded in lastUrl before launching so an about:blank replay can repeat it.
		 * Returns true only if startActivity succeeded, and a resource id of 0 suppresses the
		 * error toast.
		 */
		private boolean launchIntent (String action, Uri uri, int errMsgResourceId) {
			boolean bHandled = false;
			lastUrl = uri.toString( );
			try {
				Intent i = new Intent(action, uri);
				startActivity(i);
				bHandled = true;
			} catch (Exception ex) {
				if (errMsgResourceId != 0) {
					Toast.makeText(getApplicationContext(), errMsgResourceId, Toast.LENGTH_SHORT).show( );
				}
			}
			return bHandled;
		}


		/**
		 * Builds the intent through IntentHelper using the link's scheme. Any failure shows the
		 * generic no-app message and returns false.
		 */
		private boolean openExternalIntent (Uri uri, String scheme) {
			boolean bHandled = false;
			lastUrl = uri.toString( );
			try {
				Intent i = IntentHelper.createIntent(uri, scheme);
				startActivity(i);
				bHandled = true;
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show( );
			}
			return bHandled;
		}
	}
}
