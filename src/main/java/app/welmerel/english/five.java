/*
 * Fragment hosting a WebView that opens on the portal's user post home page and keeps portal
 * navigation inside it. HelpClient hands the question-loading and answer-writing portal pages to
 * SubActivity through the mUrl and mTitle extras, lets other portal pages load in place, and
 * consumes off-site links without opening anything. MyWebChromeClient and onActivityResult
 * together serve HTML file inputs: the chooser callback is stored in mUploadMessage when the
 * picker opens and is answered with the picked URI or null when the result returns. A JavaScript
 * bridge named AndroidRequestHandler is added after the first load is started.
 */
package app.welmerel.english;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.Locale;

public class five extends Fragment {

    WebView mywebView;
    String myCurrentUrl;
    String ua = "wbcsblog/7.0" + " (Android, " + "Tablet1)";
    Intent intent;
    int pageChangeNo;
    int eventNo;

    /**
     * Request code that onActivityResult checks to recognise the file picker's result.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending callback for the page's file input; it is answered exactly once, either with the
     * picked result or with null when a newer chooser replaces it.
     */
    private ValueCallback<Uri[]> mUploadMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_five, container,false);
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

        String oldAgent = mywebView.getSettings().getUserAgentString();
        String newAgent = oldAgent + "; " + ua;
        mywebView.getSettings().setUserAgentString(newAgent);

        mywebView.getSettings().setUseWideViewPort(true);
        mywebView.getSettings().setLoadWithOverviewMode(true);

        // The anonymous subclass keeps HelpClient's routing; its legacy error callback only
        // records the failing address and shows no error page.
        mywebView.setWebViewClient(new HelpClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                myCurrentUrl = failingUrl;
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerror) {
                // Subresource errors are ignored; only a failed main document switches to the
                // bundled error page.
                if (!request.isForMainFrame()) return;
                mywebView.stopLoading();
                mywebView.loadUrl("file:///android_asset/index-error.html");
            }
        });
        mywebView.setWebChromeClient(new MyWebChromeClient());

        String url = "https://portal.learnhub.example/p/user-post-home.html?m=1";
        mywebView.loadUrl(url);

        // Page scripts reach a MethodCalled object built from the fragment view's context under
        // the name AndroidRequestHandler.
        mywebView.addJavascriptInterface(new MethodCalled(v.getContext(), mywebView), "AndroidRequestHandler");

        return v;
    }
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // A still-pending earlier callback is answered with null first, so it is completed
            // before the new chooser takes its place.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // Starting the chooser through the fragment routes the picked file back to this
            // fragment's onActivityResult.
            startActivityForResult(
                    Intent.createChooser(intent, "File Chooser"),
                    FILECHOOSER_RESULTCODE);

            // Returning true tells WebView the result will be delivered later through
            // filePathCallback.
            return true;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A picker result with no pending callback is ignored.
            if (null == this.mUploadMessage) {
                return;
            }
            Uri[] result = null;
            // A cancelled pick, missing data or a missing data string all deliver null, which the
            // page sees as no file chosen; a successful pick delivers a one-element array.
            if (data != null && resultCode == Activity.RESULT_OK) {
                String dataString = data.getDataString();
                if (dataString == null) {
                    result = null;
                } else {
                    result = new Uri[]{Uri.parse(dataString)};
                }
            }
            this.mUploadMessage.onReceiveValue(result);
            // Cleared so that a later chooser does not answer this already-used callback again.
            this.mUploadMessage = null;
        }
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
            pageChangeNo = pageChangeNo + 1;
            if (isSiteUrl(url)) {
                myCurrentUrl = url;
                // These two portal pages open in SubActivity instead of this WebView; returning
                // true cancels the in-place load, and the counter restarts at 0.
                if (myCurrentUrl.contains("portal.learnhub.example/p/load-question-from-url.html") || myCurrentUrl.contains("portal.learnhub.example/p/write-answer.html")) {
                    mywebView.stopLoading();
                    pageChangeNo = 0;
                    intent.putExtra("mUrl", myCurrentUrl);
                    intent.putExtra("mTitle", "Learn Hub");
                    five.this.startActivity(intent);
                    return true;
                }
                // Other portal pages load in this WebView.
                return false;
            }
            // Off-site links are consumed: nothing opens and the WebView stays on its page.
            return true;
        }
    }
}
