/*
 * Fragment showing the portal's home tab page in a WebView. HelpClient routes links by counting
 * them: a portal link loads in place on the first intercepted navigation and opens SubActivity on
 * later ones, while off-site links open in a Custom Tab. Any load error switches the WebView's
 * cache mode to LOAD_CACHE_ELSE_NETWORK, and main-frame failures also show the bundled error page.
 */
package app.welmerel.english;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import java.util.Locale;

public class one extends Fragment {

    WebView mywebView;
    String myCurrentUrl, Title, myUrl;
    /**
     * Suffix appended, after a semicolon, to the WebView's stock user agent.
     */
    String ua = "wbcsmcqappslidemain1.0";
    boolean connected;
    View v;
    Intent intent;
    int pageChangeNo;
    int eventNo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        connected = new MainActivity().checkConnection();

        v = inflater.inflate(R.layout.fragment_one, container,false);

        // One Intent is reused for every SubActivity launch, and its extras are overwritten each
        // time.
        intent = new Intent(getActivity(),SubActivity.class);

        pageChangeNo = 0;
        mywebView= v.findViewById(R.id.webviewFrag);
        WebSettings webSettings = mywebView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheEnabled(true);

        webSettings.setAllowFileAccess(true);

        String oldAgent = mywebView.getSettings().getUserAgentString();
        String newAgent = oldAgent + "; " + ua;
        mywebView.getSettings().setUserAgentString(newAgent);

        mywebView.getSettings().setUseWideViewPort(true);
        mywebView.getSettings().setLoadWithOverviewMode(true);


        mywebView.setWebViewClient(new HelpClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                myCurrentUrl = failingUrl;
                // After any error, later loads use cached copies when present and go to the
                // network only for what is missing; this class never switches the mode back.
                mywebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // The legacy callback records the failing address and stops loading without
                // showing an error page.
                mywebView.stopLoading();
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerror) {
                // Subresource errors are ignored; only a failed main document shows the error page
                // and changes the cache mode.
                if (!request.isForMainFrame()) return;
                mywebView.stopLoading();
                mywebView.loadUrl("file:///android_asset/index-error.html");
                mywebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        });

        String url = "https://portal.learnhub.example/p/home-tab-webview.html?m=1";
        mywebView.loadUrl(url);

        return v;
    }
    /**
     * True for the portal host, any of its subdomains, or a host containing the fixed token,
     * compared in lower case; URLs with no host give false.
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
            // Counts every intercepted link, off-site ones included, which moves the point at
            // which portal links start opening SubActivity.
            pageChangeNo = pageChangeNo + 1;
            if (isSiteUrl(url)) {
                myCurrentUrl = url;
                // Worked case from 0: the first portal link makes the count 1 and loads in place;
                // the second makes it 2, resets it to 0 and opens SubActivity with the URL and the
                // title Learn Hub.
                if (myCurrentUrl.contains("portal.learnhub.example") && pageChangeNo > 1) {
                    pageChangeNo = 0;
                    Title = "Learn Hub";
                    myUrl = myCurrentUrl;
                    intent.putExtra("mUrl", myUrl);
                    intent.putExtra("mTitle", Title);
                    // SubActivity is started before stopLoading here; returning true is what keeps
                    // the WebView from loading the link.
                    one.this.startActivity(intent);
                    mywebView.stopLoading();
                    return true;
                }
                return false;
            }
            else {
                // Off-site links open in a Custom Tab, and the WebView's own load is stopped.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                mywebView.stopLoading();
                return true;
            }
        }
    }
}
