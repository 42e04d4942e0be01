/*
 * Shows a question-list web page inside a fragment's WebView and decides where each link the page
 * follows should open. Links on the site's own host stay in the WebView, except the
 * question-loading and answer-writing pages, which open SubActivity with the URL and a title as
 * extras. Links to any other host open in a Custom Tab, and the WebView's load is stopped. A
 * JavaScript bridge object is exposed to the page under the name AndroidRequestHandler.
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

public class six extends Fragment {

    WebView mywebView;
    /**
     * Appended after the WebView's default user agent with a semicolon between them, so the server
     * receives the default string followed by this suffix.
     */
    String ua = "demoblog/7.0 (Android, Tablet1)";

    String myCurrentUrl;

    /**
     * Incremented for every link routed through HelpClient and reset to zero whenever SubActivity
     * is launched.
     */
    int pageChangeNo;

    Intent intent;
    String myUrl;
    String Title;
    int eventNo;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_six, container, false);

        // Built once per view creation and reused for every launch; putExtra overwrites the same
        // two keys each time, so each launch carries the latest URL and title.
        intent = new Intent(getActivity(), SubActivity.class);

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
        // The anonymous subclass keeps HelpClient's link routing and only adds error handling. The
        // older error callback records the failing URL; the newer one does nothing.
        mywebView.setWebViewClient(new HelpClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                myCurrentUrl=failingUrl;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }

        });
        mywebView.loadUrl("https://learn.demo-site.example/p/latest-mcq-question.html?m=1");
        // The bridge is a MethodCalled built from the view's context and this WebView, and page
        // scripts reach it by the name given here.
        mywebView.addJavascriptInterface(new MethodCalled(rootView.getContext(), mywebView), "AndroidRequestHandler");

        return rootView;
    }

    /************** OVERRIDE METHOD OF WEVIEW CLIENT WHILE LOAD EVERY URl **********************/
    public class HelpClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            myCurrentUrl=url;
            pageChangeNo++;
            // isSiteHost compares the parsed host, so a URL that only mentions the site name in
            // its path or query is treated as external.
            if(isSiteHost(url)){
                myCurrentUrl=url;
                // Example: a link to the write-answer page with ?x=1 appended still matches the
                // substring and goes to SubActivity. Returning true tells the WebView not to load
                // it itself.
                if(myCurrentUrl.contains("learn.demo-site.example/p/load-question-from-url.html") || myCurrentUrl.contains("learn.demo-site.example/p/write-answer.html")){
                    mywebView.stopLoading();
                    pageChangeNo=0;
                    Title = "WBPSC MCQ";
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
            // Own-site links that are not question or answer pages reach this line, and false lets
            // the WebView load them normally.
            return false;
        }

        /**
         * Accepts the exact host or any subdomain of it, ignoring case. A URL with no host, such
         * as a mailto or relative link, returns false and goes to the Custom Tab branch.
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
