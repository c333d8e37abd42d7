/*
 * Shows a WebView screen that loads a bundled asset page named by the launching intent, or else
 * saved WebView state, or else a URL from string resources. The inner ChromeClient grants storage
 * quota and turns page location prompts into Android runtime permission requests. It keeps the
 * pending callback and origin in fields until onRequestPermissionsResult or a dialog answers.
 * PageClient decides for each navigation whether the WebView loads the URL or an outside app
 * receives it as an intent, and it replaces a failed main page with a blank page and a retry
 * dialog. The lifecycle callbacks pause and resume the WebView and cookie syncing, and the refresh
 * menu item's action view shows the loading state.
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

public class Html72632 extends AndromoActivity{

    /**
     * Last URL a page started loading, never about:blank. Refresh and Retry reload it, and
     * handleLoadError compares failing URLs against it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is set.
     */
    private boolean resumed;
    int themeId = -1;
    private int pendingCode = -1;
    /**
     * When true, every non-web scheme without a branch of its own is converted and opened
     * externally. sms and smsto links then skip their dedicated branch and take that general path.
     */
    private boolean handleCustomSchemes = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can show the
     * loading state if the menu is built during a load.
     */
    private boolean pageLoading = false;
    /**
     * False here, so onCreate never enables WebView geolocation and ChromeClient denies every page
     * prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for built-in zoom, zoom support, overview mode and wide viewport, all applied in
     * onCreate.
     */
    private boolean zoomControlsEnabled = true;
    /**
     * Location callback waiting for the user's answer. It is paired with geoOrigin and cleared
     * once onRequestPermissionsResult invokes it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
	/**
	 * Both location permissions are requested together under request code 1, which
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	WebView webView;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu exists, so every use checks it
     * first.
     */
    MenuItem refreshMenuItem;

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

            // allow 2x the requested size
            // For example, a 5 MB estimate gives a 10 MB quota, whatever currentQuota was.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        /**
         * When geolocation is off the prompt is denied at once; when both permissions are held it
         * is granted at once. Otherwise the answer is deferred until the user responds to the
         * system request or to the rationale dialog.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (Html72632.this.geolocationEnabled) {
                // browser requesting permission for location
                if ((ContextCompat.checkSelfPermission(Html72632.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(Html72632.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                    // permission already granted, invoke callback and be done with it
                    callback.invoke(origin, true, false);
                } else {
                    // need to ask for permission
                    Html72632.this.geoCallback = callback;
                    // Stored before anything is asked because the answer arrives later, in
                    // onRequestPermissionsResult or the dialog listeners, and both read these
                    // fields.
                    Html72632.this.geoOrigin = origin;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html72632.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html72632.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // need an explanation
                        String message = Html72632.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Same request code 1 as the direct request, so the result
                                        // goes through the geolocation branch of
                                        // onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Html72632.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // The last argument, retain, is false, so the WebView does
                                        // not remember the denial and the page may ask again.
                                        Html72632.this.geoCallback.invoke(Html72632.this.geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog with Back or an outside touch also denies, so the
                        // page is not left without an answer.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Html72632.this.geoCallback.invoke(Html72632.this.geoOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Html72632.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, clickListener)
                            .setNegativeButton(android.R.string.cancel, clickListener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                    } else {
                        // No rationale is needed, so the system permission dialog is shown
                        // straight away.
                        ActivityCompat.requestPermissions(Html72632.this, locationPermissions, 1);
                    }
                }
            } else {
                // Location is switched off for this screen: deny without retaining the decision.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Routes navigations to the WebView or to outside apps and reacts to load errors. lastUrl
     * holds the most recent URL that was loaded or handed off, and the about:blank branch reuses
     * it.
     */
    private final class PageClient extends WebViewClient {
		String lastUrl = "";

        /**
         * Builds an intent with IntentHelper for the URI and scheme and starts it. Any exception,
         * including no matching app, shows a toast and returns false. lastUrl is set first, so it
         * is updated even on failure.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();

            // look for target application for intent
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }


        /**
         * Starts a plain intent with the given action and URI. An errorMessageId of 0 means a
         * failure is silent and only returns false.
         */
        private boolean startIntentOrToast(String intentAction, Uri uri, int errorMessageId) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(intentAction, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the navigation is consumed here, by handing it off or redirecting it,
         * and false to let the WebView load it. Checks run in order: app links, fixed special
         * schemes, custom-scheme mode, then the asset and about:blank cases, then the default
         * load.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // A failed app-link open only shows a toast; the navigation is still consumed so the
            // WebView never loads it.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openUri(Html72632.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // handle some common special links
            if ("tel".equals(scheme)) {
                // True is returned whether or not a dialer starts, so the WebView never tries to
                // load a tel: URI itself. The same holds for the scheme branches below.
                Uri dialUri = IntentFactory.prepareUri(UriUtils.getPhoneUri(uri), 5432);
                startIntentOrToast(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
                return true;
            }

            if (!handleCustomSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                launchExternalIntent(smsUri, scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                Uri emailUri = IntentFactory.prepareUri(uri, 5418);
                startIntentOrToast(Intent.ACTION_VIEW, emailUri, R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                Uri geoUri = IntentFactory.prepareUri(uri, 5418);
                startIntentOrToast(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                Uri marketUri = IntentFactory.prepareUri(uri, 5432);
                startIntentOrToast(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                Uri youtubeUri = IntentFactory.prepareUri(uri, 5383);
                startIntentOrToast(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // In this mode web URLs still load in the WebView; anything else is converted with
            // IntentFactory.prepareUri and opened externally.
            if (handleCustomSchemes) {
                // handle all scheme formats
                Uri appUri = null;

                try {
                    if (UriUtils.isWebUrl(uri)) {
                        lastUrl = url;
                        return false; // let the WebView load this one
                    }

                    // If prepareUri throws, appUri stays null, and the catch block uses that to
                    // choose which URI to name in its toast.
                    appUri = IntentFactory.prepareUri(uri);

                    // fire intent for this node
                    try {
                        IntentHelper.openUrl(view.getContext(), appUri.toString());
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = appUri.toString();
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUrl(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.formatUrl(UriUtils.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    } else if (appUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(appUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = appUri.toString();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }

                    return true;
                }
            }

			// Loads in the WebView without updating lastUrl.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}

            // For example, if lastUrl is a tel: URI, the dialer branch runs again; if it is an
            // http URL, the WebView reloads that URL instead of showing the blank page.
            if ("about:blank".equalsIgnoreCase(url)) {
                // here we replace about:blank with lastUrl to avoid loading about:blank.
                Uri lastUri = Uri.parse(lastUrl);
                boolean shouldOverride = false;

                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();

                    if ("andromo".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme)) {
                        shouldOverride = true;
                    }
                }

                if (shouldOverride) {
                    // The nested result is not used; the about:blank navigation counts as consumed
                    // either way.
                    handleUrlOverride(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Default case: remember the URL and let the WebView load it.
            lastUrl = url;
            return false;
        }

        /**
         * Newer overload; it forwards the request's URI to the shared handler.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are consumed without loading anything.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrlOverride(view, Uri.parse(url));
        }

        /**
         * Reacts only when the failing URL equals currentUrl, so errors for other URLs are
         * ignored. The page is swapped for about:blank, and the dialog appears only while the
         * activity is resumed and not finishing.
         */
        private void handleLoadError(final WebView view, String url) {
            if (Html72632.this.currentUrl != null && Html72632.this.currentUrl.equals(url)) {
                // onPageStarted skips about:blank, so currentUrl keeps the failed URL for Retry
                // and Refresh. onPageFinished then clears the history.
                view.loadUrl("about:blank");

                if (Html72632.this.resumed && !Html72632.this.isFinishing()) {
                    // connection failed -- show a popup to inform the user
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Html72632.this);
                    alertDialogBuilder.setTitle("No Internet connection");
                    alertDialogBuilder.setMessage("Please check your connection and try again.");
                    alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Html72632.this.currentUrl != null) {
                                // Reloads the page that failed, not the blank placeholder.
                                view.loadUrl(Html72632.this.currentUrl);
                            }
                        }
                    });

                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialogBuilder.create().show();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Collapsing the action view ends the loading indicator that refreshMenuItemState
            // started.
            Html72632.this.pageLoading = false;
            if (Html72632.this.refreshMenuItem != null) {
                MenuItemCompat.collapseActionView(Html72632.this.refreshMenuItem);
            }
            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Clearing history on the blank page stops Back from returning to the placeholder
                // or to pages before the error.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                Html72632.this.currentUrl = url;
            }
            Html72632.this.pageLoading = true;
            // Shows the loading state, or does nothing if the menu is not built yet.
            Html72632.this.refreshMenuItemState();
        }

        /**
         * Newer overload; its request URL may be a subresource, and handleLoadError's currentUrl
         * check filters those out.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            // Older overload with the failing URL passed directly.
            handleLoadError(view, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView. It does
     * nothing before webView exists, and lookup or invocation exceptions end the call quietly.
     */
    private void invokeWebViewMethod(String name) {
        if (Html72632.this.webView == null) {
            return;
        }

        Method m;
        try {
            m = WebView.class.getMethod(name);
            m.invoke(Html72632.this.webView);
        }
        catch (NoSuchMethodException e) {
        }
        catch (IllegalAccessException e) {
        }
        catch (InvocationTargetException e) {
        }
    }

    /**
     * An expanded refresh action view serves as the loading indicator; onPageFinished collapses
     * it.
     */
    protected final void refreshMenuItemState() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html72632_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * One static helper shared by all instances; isParentReachable asks it about the "material"
     * target.
     */
    private static AndromoActivity.ActivityHelper reachabilityChecker = new AndromoActivity.ActivityHelper();
    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Clients and settings are applied before any loadUrl or restoreState, so the first page
     * already gets them. Content comes from the intent's asset extra first, then saved state, then
     * the resource URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks the theme as not yet resolved, so the theme lookup runs only when nothing set it
        // earlier.
        if (themeId == -1) {
            this.themeId = ThemeHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Html72632_activity_title);

        // Creates the sync manager instance that onPageFinished, onPause and onResume later fetch
        // with getInstance.
        CookieSyncManager.createInstance(this);

        Html72632.this.webView = this.findViewById(R.id.webView1);
        Html72632.this.webView.setWebChromeClient(new ChromeClient());

        // Enabled only together with the flag that ChromeClient checks, so the setting and the
        // prompt handling agree.
        if (this.geolocationEnabled) {
            Html72632.this.webView.getSettings().setGeolocationEnabled(true);
        }

        Html72632.this.webView.setWebViewClient(new PageClient());
        Html72632.this.webView.getSettings().setJavaScriptEnabled(true);
        Html72632.this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        Html72632.this.webView.getSettings().setLightTouchEnabled(true);
        Html72632.this.webView.getSettings().setDatabaseEnabled(true);
        Html72632.this.webView.getSettings().setDatabasePath("/data/data/"+Html72632.this.getPackageName()+"/databases/");
        Html72632.this.webView.getSettings().setDomStorageEnabled(true);

        // Lollipop and later: mixed content in compatibility mode, and third-party cookies
        // accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Html72632.this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(Html72632.this.webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            Html72632.this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom follows zoomControlsEnabled; the on-screen zoom buttons stay hidden, so zooming is
        // by gesture only.
        Html72632.this.webView.getSettings().setBuiltInZoomControls(this.zoomControlsEnabled);
        Html72632.this.webView.getSettings().setDisplayZoomControls(false);
        Html72632.this.webView.getSettings().setSupportZoom(this.zoomControlsEnabled);
        Html72632.this.webView.getSettings().setLoadWithOverviewMode(this.zoomControlsEnabled);
        Html72632.this.webView.getSettings().setUseWideViewPort(this.zoomControlsEnabled);

        // A download is offered first as a view intent with its MIME type. If no app can take it,
        // IntentHelper.openUrl gets the bare URL instead.
        Html72632.this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // hand downloads to an app that can view them
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(Html72632.this.webView.getContext(),  url);
                }
            }
        });

        // start loading content
        String fileName = "";
        Intent intent = getIntent();

        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which the next check handles.
            fileName = intent.getStringExtra("in.india.mapsallinone.NAVIGATION_PAGE");
        }

        if (fileName != null && !fileName.equals("")) {
            Html72632.this.webView.loadUrl("file:///android_asset/Html72632" + fileName);
        } else if (savedInstanceState != null) {
            // Saved state is used only when the intent names no page, so an explicit page always
            // wins on recreation.
            Html72632.this.webView.restoreState(savedInstanceState);
        } else {
            String url = this.getString(R.string.Html72632_webview_content);
            Html72632.this.webView.loadUrl(url);
        }

        // load ads
        findViewById(R.id.contentAdLayout);
        int adMode = AdConfig.adMode;
        AdLoader.loadAds();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
        // If a load started before the menu existed, the loading state is shown now because
        // onPageStarted could not do it.
        this.refreshMenuItem = menu.findItem(R.id.refresh);

        if (pageLoading) {
            refreshMenuItemState();
        }
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // load ads
        findViewById(R.id.contentAdLayout);
        int adMode = AdConfig.adMode;
        AdLoader.loadAds();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back first steps through the WebView history and leaves the activity only when there is
	 * nothing to go back to.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // check for back key
        if ((keyCode == KeyEvent.KEYCODE_BACK) && Html72632.this.webView.canGoBack()) {
            Html72632.this.webView.goBack();
            return true;
        }

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Loads currentUrl rather than reloading, so after an error replaced the page with
            // about:blank, Refresh retries the failed page.
            case R.id.refresh:
                if (Html72632.this.webView != null) {
                    if (this.currentUrl != null) {
                        Html72632.this.webView.loadUrl(this.currentUrl);
                    } else {
                        Html72632.this.webView.reload();
                    }
                }
                return true;
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

        // pause the WebView
        invokeWebViewMethod("onPause");

        // Stops cookie syncing while paused; onResume restarts it.
        CookieSyncManager.getInstance().stopSync();

        // Cleared so handleLoadError does not show its dialog while the activity is in the
        // background.
        Html72632.this.resumed = false;
	}

    /**
     * Location is granted only if the result array is non-empty and every entry is granted. For
     * example, fine granted but coarse denied gives false, and an empty array also denies. The
     * fields are cleared afterwards, so a later result with code 1 goes to super instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode == 1) && (Html72632.this.geoCallback != null) && (Html72632.this.geoOrigin != null)) {
            // requests for location permissions originating from browser

            boolean granted = false;

            if (grantResults.length > 0) {
                granted = true;

                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }

            Html72632.this.geoCallback.invoke(Html72632.this.geoOrigin, granted, false);

            Html72632.this.geoCallback = null;
            Html72632.this.geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
	protected void onResume() {
	    super.onResume();

        // resume the WebView
        invokeWebViewMethod("onResume");

        // Restarts the cookie syncing that onPause stopped.
        CookieSyncManager.getInstance().startSync();

        // Lets handleLoadError show its dialog again.
        Html72632.this.resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView history so onCreate can restore it when the activity is recreated
		// without an asset page in its intent.
		this.webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// The layout must contain the webView1 view that onCreate looks up.
		setContentView(R.layout.webview_main);
	}
}
