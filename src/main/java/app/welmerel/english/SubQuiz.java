/*
 * Full-screen WebView screen for a quiz page. onCreate reads the start URL and title from the
 * launching Intent's mUrl and mTitle extras, configures the WebView (extended user agent,
 * JavaScript, DOM storage, caching, a JavaScript bridge named AndroidRequestHandler) and loads the
 * URL. HelpClient keeps navigation to portal hosts inside the WebView, sends other links to a
 * Custom Tab and keeps myCurrentUrl pointing at the last real page, while load errors swap in a
 * bundled error page. The menu handlers load report pages or reload myCurrentUrl after
 * checkConnection, and onBackPressed asks for confirmation while a quiz-in-progress page is
 * showing.
 */
package app.welmerel.english;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

public class SubQuiz extends AppCompatActivity {
    private WebView mywebView;
    private AdView mAdView;
    String title;
    /**
     * Last page address worth reloading; the bundled error page is never written here, so
     * reloadPage retries the real page after a failure.
     */
    String myCurrentUrl;
    boolean connected = false;
    /**
     * Set by the exit dialog's YES button so that the re-entered onBackPressed skips the dialog.
     */
    boolean isBackPressed;
    /**
     * Suffix appended, after a semicolon, to the WebView's stock user agent in onCreate.
     */
    String ua = "wbcspre2020/1.1" + " (Android, " + "Tablet3)";
    /**
     * pageChangeNo counts links intercepted by HelpClient and is reset to 0 once it reaches 8.
     */
    int eventNo, pageChangeNo;

    private ProgressBar progressBar;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_quiz);
        getApplicationContext();
        Intent i = getIntent();

        // Either extra may be absent; a missing title makes the toolbar show the text null,
        // because string concatenation turns null into that text.
        String mUrl = i.getStringExtra("mUrl");
        title = i.getStringExtra("mTitle");
        myCurrentUrl = mUrl;
        pageChangeNo = 0;

        frameLayout = findViewById(R.id.frameLayout);
        progressBar = findViewById(R.id.progressBar);

        // WebChromeClient reports progress from 0 to 100, which matches this maximum.
        progressBar.setMax(100);

        // Starts ads SDK initialization with an empty completion callback, so nothing here waits
        // for it to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        Toolbar myToolbar = findViewById(R.id.toolbar);
        // The title is wrapped in small tags and parsed as HTML so that it renders in a smaller
        // font.
        myToolbar.setTitle(Html.fromHtml("<small>" + title + "</small>"));
        setSupportActionBar(myToolbar);
        myToolbar.setTitleTextColor(Color.parseColor("#b6fcd5"));

        mywebView = findViewById(R.id.webview);
        WebSettings webSettings = mywebView.getSettings();
        String oldAgent = mywebView.getSettings().getUserAgentString();
        String newAgent = oldAgent + "; " + ua;
        mywebView.getSettings().setUserAgentString(newAgent);
        mywebView.getSettings().setUseWideViewPort(true);
        mywebView.getSettings().setLoadWithOverviewMode(true);
        mywebView.getSettings().setAllowContentAccess(true);



        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCachePath(getApplication().getCacheDir().toString());
        webSettings.setAllowFileAccess(true);

        // Below KitKat the database location is set explicitly, using a path under the app's own
        // data directory built from the package name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mywebView.getSettings().setDatabasePath("/data/data/" + mywebView.getContext().getPackageName() + "/database/");
        }

        // Page scripts reach a MethodCalled object built with this activity and WebView under the
        // name AndroidRequestHandler.
        mywebView.addJavascriptInterface(new MethodCalled(SubQuiz.this, mywebView), "AndroidRequestHandler");

        // The anonymous subclass keeps HelpClient's link routing and adds handling for both the
        // legacy and the request-based error callbacks.
        mywebView.setWebViewClient(new SubQuiz.HelpClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The legacy callback records the failing address before loading the error page,
                // so reloadPage retries the failed page rather than the error page.
                myCurrentUrl = failingUrl;
                mywebView.loadUrl("file:///android_asset/index-error.html?m=1");
                Toast.makeText(getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerror) {
                // Errors for subresources such as images or scripts are ignored; only a failed
                // main document is replaced by the error page.
                if (!request.isForMainFrame()) return;
                mywebView.stopLoading();
                mywebView.loadUrl("file:///android_asset/index-error.html?m=1");
                Toast.makeText(getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();
            }
        });

        mywebView.loadUrl(mUrl);

        mywebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress update shows the loading overlay, which is hidden again only when
                // progress reaches 100.
                frameLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    frameLayout.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Decides whether a link stays in the WebView. It lowercases the host, then accepts the portal
     * host itself, any subdomain (for example a host ending in a dot plus the portal name) or any
     * host containing the fixed token. A host that ends in the portal name without the dot is
     * rejected, and URLs with no host, such as mailto links, return false.
     */
    private boolean isSiteUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("portal.learnhub.example") || host.endsWith(".portal.learnhub.example")
                || host.contains("808b1a44c9e3df6c1b51ebfb7dae6686");
    }

    public class HelpClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            myCurrentUrl = url;
            pageChangeNo = pageChangeNo + 1;
            // Returning false lets the WebView load an in-site link itself; returning true means
            // the app has handled the link.
            if (isSiteUrl(url)) {
                view.loadUrl(url);
                myCurrentUrl = url;
                frameLayout.setVisibility(View.VISIBLE);
                // Whether or not the URL contains the token, the counter drops back to 0 once it
                // reaches 8; for example, the eighth intercepted link sets it from 8 to 0.
                if (url.contains("808b1a44c9e3df6c1b51ebfb7dae6686")){
                    if (pageChangeNo>=8)
                        pageChangeNo = 0;
                }
                else {
                    if (pageChangeNo>=8)
                        pageChangeNo = 0;
                }
                return false;
            }
            else {
                // Off-site links open in a Custom Tab, and returning true keeps the WebView from
                // loading them.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(SubQuiz.this, Uri.parse(url));
                return true;
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Error-page loads are skipped here, so myCurrentUrl keeps the real address that
            // reloadPage should retry.
            if (!url.startsWith("file:///android_asset/index-error.html")) myCurrentUrl = url;
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!url.startsWith("file:///android_asset/index-error.html")) myCurrentUrl = url;
            super.onPageFinished(view, url);
        }
    }
    /**
     * Reports whether the mobile or the Wi-Fi network is in the CONNECTED state and stores the
     * answer in connected. If querying the connectivity service throws, it returns true without
     * updating the field, so callers go ahead and load.
     */
    public boolean checkConnection(){
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)){
                connected = true;
                return connected;
            }
            else{
                connected = false;
                return connected;
            }
        }catch (Exception e){
            // network state unavailable: assume connected
        }
        return true;
    }
    // menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quizmenu, menu);

        return true;
    }
    /**
     * Finishes this activity and every activity below it with the same affinity, then starts
     * MainActivity as a fresh screen.
     */
    public void loadHome(MenuItem item) {
        ActivityCompat.finishAffinity(this);
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Changes only the toolbar title and the WebView page; myCurrentUrl follows through
     * HelpClient's onPageStarted once loading begins.
     */
    public void loadCompleteReport(MenuItem item) {
        if (checkConnection()) {
            Toolbar myToolbar = findViewById(R.id.toolbar);
            myToolbar.setTitle("Complete Report");
            setSupportActionBar(myToolbar);
            String url = "https://portal.learnhub.example/p/quiz-summary-reportq.html?m=1";
            mywebView.loadUrl(url);
        } else {
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    public void loadLastReport(MenuItem item) {
        if (checkConnection()) {
            Toolbar myToolbar = findViewById(R.id.toolbar);
            myToolbar.setTitle("Last Quiz Analysis");
            setSupportActionBar(myToolbar);
            String url = "https://portal.learnhub.example/p/quiz-report-card.html?m=1";
            mywebView.loadUrl(url);
        } else {
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    public void reloadPage(MenuItem item) {
        if (checkConnection()) {
            // Reloads the last real page, which after an error is the failing address rather than
            // the bundled error page.
            mywebView.loadUrl(myCurrentUrl);
        } else {
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Second pass after the dialog's YES: the default back handling runs without asking again.
        if (isBackPressed) {
            super.onBackPressed();
            return;
        }

        // While the current page address contains quiz-in-progress, back shows a confirmation
        // dialog instead of leaving.
        if (myCurrentUrl.contains("quiz-in-progress")) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Confirm");
                alertDialog.setMessage("Do you want to exit this quiz?");
                alertDialog.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isBackPressed = true;
                                // Re-enters onBackPressed with the flag set, so the first branch
                                // runs the default back handling.
                                onBackPressed();
                            }
                        });
                alertDialog.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.create().show();
        }

        else {
            isBackPressed = false;
            super.onBackPressed();
        }
    }
}
