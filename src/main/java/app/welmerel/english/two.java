/*
 * Shows a notes index page in a fragment's WebView and decides where each followed link opens. The
 * first own-site navigation stays in the WebView, and later own-site links stop loading and open
 * ArticleActivity with the URL and a title as extras. Links to other hosts open in a Custom Tab,
 * except URLs containing a fixed token string, which load in the WebView. Load errors stop the
 * WebView; under the newer callback this happens only for the main frame.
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

public class two extends Fragment {

    WebView mywebView;
    String ua = "demoblog/7.0 (Android, Tablet1)";

    String myCurrentUrl;

    /**
     * Counts links routed through shouldOverrideUrlLoading since the view was created or
     * ArticleActivity was last launched. Its value decides whether an own-site link stays here or
     * opens the article screen.
     */
    int pageChangeNo;

    Intent intent;
    String myUrl;
    String Title;
    int eventNo;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_two, container, false);

        // Created once per view and reused for every launch; the two extras are overwritten on
        // each launch.
        intent = new Intent(getActivity(), ArticleActivity.class);

        pageChangeNo=0;

        mywebView = rootView.findViewById(R.id.webviewFrag);
        WebSettings webSettings = mywebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(1024*3);
        webSettings.setAllowFileAccess(true);
        String customUserAgentString = mywebView.getSettings().getUserAgentString();
        mywebView.getSettings().setUserAgentString(customUserAgentString + "; " + ua);
        mywebView.getSettings().setUseWideViewPort(true);
        mywebView.getSettings().setLoadWithOverviewMode(true);
        mywebView.setWebViewClient(new HelpClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                myCurrentUrl=failingUrl;
                // Both error callbacks stop the current load; the second one only when the page itself fails.
                mywebView.stopLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images or scripts are ignored, so the rest of
                // the page keeps loading.
                if (!request.isForMainFrame()) return;
                mywebView.stopLoading();
            }

        });
        mywebView.loadUrl("https://learn.demo-site.example/p/notes-index.html?m=1");

        return rootView;
    }

    /************** OVERRIDE METHOD OF WEVIEW CLIENT WHILE LOAD EVERY URl **********************/
    public class HelpClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            myCurrentUrl=url;
            // Example: after creation the count is 0. The first own-site tap makes it 1 and the
            // page loads in place. The second makes it 2, which launches ArticleActivity and
            // resets the count to 0.
            pageChangeNo++;
            // A URL carrying the token is kept out of the Custom Tab even on a foreign host. The
            // inner test still requires the site host, so such a link only loads here.
            if(isSiteHost(url) || url.contains("808b1a44c9e3df6c1b51ebfb7dae6686")){
                myCurrentUrl=url;
                // the first navigation is the index page itself; later ones open in the article screen
                if(isSiteHost(myCurrentUrl) && pageChangeNo>1){
                    mywebView.stopLoading();
                    pageChangeNo=0;
                    Title = "Demo Learning App";
                    myUrl = myCurrentUrl;
                    intent.putExtra("mUrl", myUrl);
                    intent.putExtra("mTitle", Title);
                    startActivity(intent);
                    return true;
                }
            }
            else{
                // external links open in a custom tab
                Uri uri = Uri.parse(url);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getActivity(), uri);
                mywebView.stopLoading();
                return true;
            }
            // Reached by the first own-site link and by token links on other hosts; false lets the
            // WebView load the URL.
            return false;
        }

        /**
         * Matches the exact host or any subdomain, ignoring case. URLs with no host return false.
         */
        private boolean isSiteHost(String url) {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(java.util.Locale.ROOT);
            return host.equals("learn.demo-site.example") || host.endsWith(".learn.demo-site.example");
        }
    }

}
