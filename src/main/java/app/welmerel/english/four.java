/*
 * Fragment showing the portal's latest posts in a WebView, where the first intercepted portal link
 * loads in place and later ones open SubActivity. HelpClient counts every intercepted link in
 * pageChangeNo. Once the count exceeds 1 for a URL containing the portal host name, the counter
 * resets and the URL goes to SubActivity through the mUrl and mTitle extras. Off-site links open
 * in a Custom Tab, and main-frame load failures swap in the bundled error page.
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

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Locale;

public class four extends Fragment {

    WebView mywebView;
    String myCurrentUrl;
    /**
     * Suffix appended, after a semicolon, to the WebView's stock user agent.
     */
    String ua = "wbcsblog/7.0" + " (Android, " + "Tablet1)";
    Intent intent;
    String Title, myUrl;
    int pageChangeNo;
    int eventNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_four, container,false);
        // One Intent is reused for every SubActivity launch, and its extras are overwritten each
        // time.
        intent = new Intent(getActivity(),SubActivity.class);
        pageChangeNo = 0;

        mywebView= v.findViewById(R.id.webviewFrag);
        WebSettings webSettings = mywebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // 3 * 1024 gives a limit of 3072 bytes.
        webSettings.setAppCacheMaxSize(3 * 1024);

        webSettings.setAllowFileAccess(true);

        GoogleSignIn.getLastSignedInAccount(this.getContext());

        String oldAgent = mywebView.getSettings().getUserAgentString();
        String newAgent = oldAgent + "; " + ua;
        mywebView.getSettings().setUserAgentString(newAgent);

        mywebView.getSettings().setUseWideViewPort(true);
        mywebView.getSettings().setLoadWithOverviewMode(true);

        // Both error callbacks load the bundled error page; the legacy one also records the
        // failing address first.
        mywebView.setWebViewClient(new HelpClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                myCurrentUrl = failingUrl;
                mywebView.loadUrl("file:///android_asset/index-error.html");
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerror) {
                // Subresource errors are ignored so that a missing image does not replace the
                // whole page.
                if (!request.isForMainFrame()) return;
                mywebView.stopLoading();
                mywebView.loadUrl("file:///android_asset/index-error.html");
            }
        });

        String url = "https://portal.learnhub.example/p/latest.html?m=1";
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
            // Incremented for every intercepted link, off-site ones included, so an off-site tap
            // followed by a portal link already reaches 2 and opens SubActivity.
            pageChangeNo = pageChangeNo + 1;
            if (isSiteUrl(url)) {
                myCurrentUrl = url;
                // Worked case from 0: the first portal link makes the count 1 and loads here; the
                // next makes it 2, resets it to 0 and opens SubActivity. A host accepted only
                // through the token needs the portal name elsewhere in its URL to take this
                // branch.
                if (myCurrentUrl.contains("portal.learnhub.example") && pageChangeNo > 1) {
                    mywebView.stopLoading();
                    pageChangeNo = 0;
                    Title = "Learn Hub";
                    myUrl = myCurrentUrl;
                    intent.putExtra("mUrl", myUrl);
                    intent.putExtra("mTitle", Title);
                    four.this.startActivity(intent);
                    return true;
                }
                return false;
            }
            else {
                // Off-site links open in a Custom Tab, and the WebView's own load is stopped.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                mywebView.stopLoading();
            }
            // Returning true keeps the WebView from loading the off-site link itself.
            return true;
        }
    }
}
