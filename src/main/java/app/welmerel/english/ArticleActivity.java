/*
 * Shows the app's article pages in a WebView and gives page JavaScript a Java bridge for posting,
 * commenting, replying, liking, editing and deleting. Links to the listed site hosts stay in the
 * WebView; links to any other host open in a Custom Tab. When the main frame fails to load, the
 * bundled error page replaces it. Every bridge write first needs a cached Google sign-in account
 * and a signed-in Firebase user. User HTML goes through an OWASP sanitizer policy before it is
 * stored. Counters that depend on current data are changed in Firestore transactions, other writes
 * go in atomic batches, and on success the code calls named page JavaScript functions.
 */
package app.welmerel.english;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.owasp.html.ElementPolicy;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

/**
 * Expects the launching Intent to carry the extras mUrl (the page to open) and mTitle (the toolbar
 * text). HelpClient keeps myCurrentUrl on the last real page, and the menu actions reloadPage,
 * loadFavourite and loadHome act on it or on the WebView.
 */
public class ArticleActivity extends AppCompatActivity {

    /**
     * Written by checkConnection with the result of its latest network check.
     */
    boolean connected = false;
    private AdView mAdView;
    private ProgressBar progressBar;
    private FirebaseFirestore db;
    private GoogleSignInAccount account;
    /**
     * Log tag for all debug output here. It takes MainActivity's class name, so these lines appear
     * under that activity's tag.
     */
    private static final String TAG = MainActivity.class.getName();
    /**
     * App token that onCreate appends to the WebView's stock user agent.
     */
    String ua = "wbcsmcqapp/8.0 (Android, Tablet1)";
    private FrameLayout frameLayout;
    int eventNo;
    public TextToSpeech mTTS;
    public int userIsUpdating = 0;
    /**
     * Page that reloadPage loads. It is updated on navigation and page start or finish, except for
     * the bundled error page, and a legacy load error sets it to the failing URL.
     */
    String myCurrentUrl;
    String title;
    /**
     * Counts the calls to HelpClient.shouldOverrideUrlLoading since onCreate set it to zero.
     * External links count too.
     */
    int pageChangeNo;
    public WebView mywebView;
    PolicyFactory policy;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);
        // Keeps the screen on while this activity is in front, so long articles can be read
        // without the display timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mywebView = findViewById(R.id.webview);
        RelativeLayout subRLayout = findViewById(R.id.subRLayout);
        // Sanitizer policy: the listed tags are kept unchanged, src is allowed only on img, class
        // only on table and href only on a, and style and target are allowed on any kept tag. URLs
        // must use a standard protocol, and CSS inside style goes through the library's styling
        // filter.
        PolicyFactory policy = new HtmlPolicyBuilder()
                .allowElements(
                        ElementPolicy.IDENTITY_ELEMENT_POLICY,
                        "b", "h1", "h2", "h3", "i", "u", "em", "strong", "img", "a", "sub", "sup", "p", "br",
                        "ul", "ol", "li", "span", "blockquote", "table", "tbody", "th", "tr", "td")
                .allowAttributes("src").onElements("img")
                .allowAttributes("class").onElements("table")
                .allowAttributes("href").onElements("a")
                .allowAttributes("style").globally()
                .allowAttributes("target").globally()
                .allowStandardUrlProtocols()
                .allowStyling()
                .toFactory();


        // The start URL and the toolbar title both come from the launching Intent. title and
        // myCurrentUrl keep them for use after onCreate.
        Intent intent = getIntent();
        String myUrl = intent.getStringExtra("mUrl");
        String myTitle = intent.getStringExtra("mTitle");
        title = myTitle;
        myCurrentUrl = myUrl;
        pageChangeNo = 0;
        frameLayout = findViewById(R.id.frameLayout);
        progressBar = findViewById(R.id.progressBar);
        // The WebChromeClient reports progress as a percentage, so the bar's range is set to 0 to
        // 100.
        progressBar.setMax(100);


        // Starts the Mobile Ads SDK. The completion callback is empty, so nothing else in onCreate
        // waits for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(myTitle);
        setSupportActionBar(toolbar);
        // The title color is set after setSupportActionBar, on the toolbar that now serves as the
        // action bar.
        toolbar.setTitleTextColor(Color.parseColor("#edf3f4"));


        mywebView = findViewById(R.id.webview);
        WebSettings webSettings = mywebView.getSettings();
        // Joins the stock user agent and the app token with "; ". For example, a stock string
        // ending in "Mobile Safari/537.36" becomes "...Mobile Safari/537.36; wbcsmcqapp/8.0
        // (Android, Tablet1)", so every page request sends both parts.
        String oldUA = mywebView.getSettings().getUserAgentString();
        String newUA = oldUA + "; " + ua;
        mywebView.getSettings().setUserAgentString(newUA);
        // Pinch zoom is on and the built-in controls are active, but the on-screen zoom buttons
        // are hidden.
        mywebView.getSettings().setSupportZoom(true);
        mywebView.getSettings().setBuiltInZoomControls(true);
        mywebView.getSettings().setDisplayZoomControls(false);


        // An anonymous HelpClient subclass, so the routing and URL tracking defined below are kept
        // and the two error callbacks are added on top.
        mywebView.setWebViewClient(new HelpClient() {


            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Older API levels use this callback for main-page errors. It stores the failing
                // URL so reloadPage retries that page and not the error asset; onPageStarted skips
                // the error page, so this value is kept.
                myCurrentUrl = failingUrl;
                String errorPage = "file:///android_asset/index-error.html";
                mywebView.loadUrl(errorPage);
                Toast.makeText(getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError error) {
                // Errors on images, scripts and other subresources are ignored, so one broken
                // asset does not blank a page that otherwise loaded. For a main-frame error,
                // stopLoading halts the failed request before the bundled error page is loaded.
                if (!webResourceRequest.isForMainFrame()) return;
                mywebView.stopLoading();
                String errorPage = "file:///android_asset/index-error.html";
                mywebView.loadUrl(errorPage);
                Toast.makeText(getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();
            }
        });

        // The bridges need JavaScript. DOM storage and the application cache let the site's
        // scripts keep state in the WebView between page loads.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Allows file URLs in this WebView.
        webSettings.setAllowFileAccess(true);


        // Before KitKat the WebView's web database path is set explicitly, under the app's own
        // data directory built from its package name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mywebView.getSettings().setDatabasePath("/data/data/" + mywebView.getContext().getPackageName() + "/database/");
        }

        // Page scripts reach these objects as the globals AndroidRequestHandler and
        // ArticleInterceptor. From API 17 on, only public methods marked @JavascriptInterface can
        // be called from the page. MethodCalled is given this activity and the WebView.
        mywebView.addJavascriptInterface(new MethodCalled(this, mywebView), "AndroidRequestHandler");
        mywebView.addJavascriptInterface(new ArticleActivitJE(getApplicationContext()), "ArticleInterceptor");
        // The application cache lives in the app's private cache directory.
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCachePath(getApplication().getCacheDir().toString());
        webSettings.setAllowFileAccess(true);

        // Only the app's own site stays in the WebView; other links open in a Custom Tab.
        if (isSiteUrl(myUrl, "lessons.example", "learn.demo-site.example", "mcq.learnhub.example", "portal.learnhub.example") || myUrl.contains("808b1a44c9e3df6c1b51ebfb7dae6686")) {
            // isSiteUrl also accepts subdomains of the four hosts, and a URL containing the fixed
            // marker substring stays here as well. If the start URL goes to a Custom Tab instead,
            // nothing is loaded into this WebView.
            mywebView.loadUrl(myUrl);
        } else {

            // A default Custom Tab with no color or animation options. It opens over this
            // activity, so pressing back returns here.
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = intentBuilder.build();
            customTabsIntent.launchUrl(ArticleActivity.this, Uri.parse(myUrl));

        }

        // Each progress report shows the frame holding the bar and updates its value, and the
        // frame is hidden once progress reaches 100. The frame therefore reappears for every new
        // load, including loads started from JavaScript.
        mywebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                frameLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                if (progress == 100) {
                    frameLayout.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });
    }

    /** True when the URL's host is one of the given site hosts or a subdomain of one, in any letter case. */
    static boolean isSiteUrl(String url, String... siteHosts) {
        // Uri.parse does not validate its input. getHost is null for strings with no scheme and
        // authority, such as "lessons.example/p", and such input counts as not a site URL.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Lowercasing with Locale.ROOT avoids locale-specific case rules, so "Lessons.Example"
        // compares equal to "lessons.example" on any device language.
        host = host.toLowerCase(Locale.ROOT);
        for (String siteHost : siteHosts) {
            // The suffix test includes the leading dot, so only real subdomains match.
            // "a.lessons.example" passes. "otherlessons.example" fails because it neither equals
            // "lessons.example" nor ends with ".lessons.example".
            if (host.equals(siteHost) || host.endsWith("." + siteHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides for each link whether it stays in the WebView or goes to a Custom Tab, and keeps
     * myCurrentUrl on the last real page for reloadPage.
     */
    public class HelpClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String myUrl) {
            // The URL is recorded and the counter increased before routing, so an external link
            // that opens a Custom Tab also becomes the reload target and counts as a page change.
            myCurrentUrl = myUrl;
            pageChangeNo++;

            if (isSiteUrl(myUrl, "lessons.example", "learn.demo-site.example", "mcq.learnhub.example", "portal.learnhub.example") || myUrl.contains("808b1a44c9e3df6c1b51ebfb7dae6686")) {
                // For site URLs the WebView is told to load the page explicitly and the progress
                // frame is shown. The method then returns false, so the WebView also carries on
                // with the same navigation itself.
                view.loadUrl(myUrl);
                myCurrentUrl = myUrl;
            } else {

                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = intentBuilder.build();
                customTabsIntent.launchUrl(ArticleActivity.this, Uri.parse(myUrl));
                // Returning true marks the navigation as handled, so the current page stays
                // visible behind the Custom Tab.
                return true;
            }
            frameLayout.setVisibility(View.VISIBLE);
            return false;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bundled error page is never recorded, so after a failed load the reload target
            // stays on the page that failed.
            if (!url.startsWith("file:///android_asset/index-error.html")) myCurrentUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String myUrl) {
            super.onPageFinished(view, myUrl);
            // When loading finishes, the current URL is recorded again, with the same error-page
            // exclusion as onPageStarted.
            if (!myUrl.startsWith("file:///android_asset/index-error.html")) myCurrentUrl = myUrl;
        }
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED. Other transports
     * are not queried, so they count only if one of these two is also connected. The result is
     * also stored in the connected field.
     */
    public boolean checkConnection() {
        // Assumed connected when the network state can't be read.
        boolean isConnected = true;
        try {
            // Any exception in the lookup is swallowed and leaves isConnected at its initial true.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null when the device has no network of that type, such as a
            // Wi-Fi-only tablet having no mobile network, hence the null checks.
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                connected = true;
            } else
                connected = false;
            isConnected = connected;
        } catch (Exception e) {

        }
        return isConnected;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the submenu resource. Returning true makes the menu shown.
        getMenuInflater().inflate(R.menu.submenu, menu);
        return true;

    }

    /**
     * Menu actions take a MenuItem argument, which is the signature Android requires for a method
     * named in a menu item's onClick attribute.
     */
    public void loadHome(MenuItem item) {
        // Delegates to onBackPressed, which only calls super, so this leaves the activity and
        // WebView history is not used.
        onBackPressed();

    }

    public void loadFavourite(MenuItem item) {

        // The favourite page loads only when checkConnection reports a network. The toolbar title
        // is changed and the toolbar re-set as action bar before the load starts.
        if (checkConnection()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("Favorite MCQ");
            setSupportActionBar(toolbar);
            mywebView.loadUrl("https://lessons.example/p/favorite-mcq.html?m=1");
        } else {
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }



    public void reloadPage(MenuItem item) {
        if (checkConnection()) {
            // Loads myCurrentUrl, so after an error this retries the page that failed, not the
            // bundled error page that is on screen.
            mywebView.loadUrl(myCurrentUrl);
        } else {
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onBackPressed() {
        // Only calls super, so back leaves the activity even when the WebView has pages in its
        // history.
        super.onBackPressed();
    }

    public void passUIDToBrowser() {
        // Reads "uid" from the private preferences file "myuid"; if it is missing the value is an
        // empty string. The value is passed to the page's getUID function as a quoted string
        // argument: for a uid of abc the URL is javascript:getUID("abc").
        String uid = getSharedPreferences("myuid", MODE_PRIVATE).getString("uid", "");
        mywebView.loadUrl("javascript:getUID(\"" + uid + "\")");
    }

    /**
     * Object that page scripts call as ArticleInterceptor. The WebView calls these methods on a
     * background thread, so work that must run on the main thread is posted through a main-looper
     * Handler or mywebView.post. Firestore task listeners added without an executor run on the
     * main thread, which is why some completion handlers call loadUrl directly.
     */
    private class ArticleActivitJE {

        Context webViewContext;
        PolicyFactory policy;
        /**
         * Article number set inside the addArticleJE transaction and read by its success listener.
         * Firestore may run a transaction's function more than once; each attempt recomputes the
         * number from fresh reads, so the listener sees the value from the attempt that committed.
         */
        Long masterSeq;


        public ArticleActivitJE(Context webViewContext) {
            this.webViewContext = webViewContext;
            // Every sanitize call in this bridge uses this policy. Any tag or attribute not listed
            // is dropped from the stored HTML, and src and href values must use a standard URL
            // protocol.
            this.policy = new HtmlPolicyBuilder()
                    .allowElements(
                            ElementPolicy.IDENTITY_ELEMENT_POLICY,
                            "b", "h1", "h2", "h3", "i", "u", "em", "strong", "img", "a", "sub", "sup", "p", "br",
                            "ul", "ol", "li", "span", "blockquote", "table", "tbody", "th", "tr", "td")
                    .allowAttributes("src").onElements("img")
                    .allowAttributes("class").onElements("table")
                    .allowAttributes("href").onElements("a")
                    .allowAttributes("style").globally()
                    .allowAttributes("target").globally()
                    .allowStandardUrlProtocols()
                    .allowStyling()
                    .toFactory();

        }

        @JavascriptInterface
        public void superBackUsingJS() {
            // onBackPressed must run on the main thread, so it is posted to the main looper and
            // not called from the JavaScript thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }


        @JavascriptInterface
        public void showInterestitialAds() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void addArticleJE(String articleHead, String articleBody, String noValue) {
            // Raw input is logged at debug level before sanitizing and again after, so the two
            // forms can be compared in the log.
            Log.d(TAG, "ArticleHeading: " + articleHead);
            Log.d(TAG, "ArticleBody: " + articleBody);
            Log.d(TAG, "SubjectCode: " + noValue);

            // Heading and body are both sanitized before either reaches the index HTML or the
            // article document.
            String ArticleBodySanitized = policy.sanitize(articleBody);
            String ArticleHeadingSanitized = policy.sanitize(articleHead);

            Log.d(TAG, "ArticleHeading Sanitized: " + ArticleHeadingSanitized);
            Log.d(TAG, "ArticleBody Sanitized: " + ArticleBodySanitized);

            // The subject code arrives from the page as text. Non-numeric text makes parseInt
            // throw NumberFormatException before any Firestore work starts.
            Integer subCodeInt = Integer.parseInt(noValue);
            // Posting needs both a Google account cached on the device and a current Firebase
            // user. If either is missing, a login toast is shown and nothing is written.
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);

            if(account!=null){

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();

                }
                else {
                    String Uid = user.getUid();
                    db = FirebaseFirestore.getInstance();
                    // Document "0" in indexAll holds the index of all articles, and the document
                    // named by the subject code holds that subject's index. Each has an html
                    // string of list items and a numeric sequence counter.
                    final DocumentReference mArticleMasterLoadRef = db.collection("indexAll").document(String.valueOf(0));
                    final DocumentReference mArticleLoadRef = db.collection("indexAll").document(String.valueOf(subCodeInt));
                    final DocumentReference mUserDataRef = db.collection("Users").document(Uid);

                    db.runTransaction(new Transaction.Function<Void>() {
                        @Nullable
                        @Override
                        public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                            // Firestore transactions require all reads to come before any write,
                            // so both index documents are read first.
                            DocumentSnapshot masterIndexSnapshot = transaction.get(mArticleMasterLoadRef);
                            DocumentSnapshot subjectIndexSnapshot = transaction.get(mArticleLoadRef);

                            // Example: master sequence 41 and subject sequence 7 produce article
                            // 42 with subject number 8. A missing sequence field makes getLong
                            // return null; unboxing it for the increment throws, and the
                            // transaction fails.
                            masterSeq = masterIndexSnapshot.getLong("sequence");
                            masterSeq++;

                            Log.d(TAG, "masterSeq: " + masterSeq);

                            long masterSubjectSeq = subjectIndexSnapshot.getLong("sequence");
                            masterSubjectSeq++;

                            Log.d(TAG, "subjectSeq: " + masterSubjectSeq);


                            String masterIndex = masterIndexSnapshot.getString("html");
                            String subjectIndex = subjectIndexSnapshot.getString("html");
                            // Both indexes get one list item holding the trimmed, sanitized
                            // heading. Its onclick handler calls loadArticle with the master
                            // number, in the subject list as well, so every entry opens the
                            // article by its master number.
                            subjectIndex = subjectIndex + "<li class=\"myAList\" onclick = \"loadArticle(" + masterSeq + ")\">" + ArticleHeadingSanitized.trim() + "</li>";
                            masterIndex = masterIndex + "<li class=\"myAList\" onclick = \"loadArticle(" + masterSeq + ")\">" + ArticleHeadingSanitized.trim() + "</li>";

                            // New HTML and new counters are written to both index documents in the
                            // same transaction, so the list entries and the sequences always move
                            // together.
                            transaction.update(mArticleMasterLoadRef, "html", masterIndex);
                            transaction.update(mArticleLoadRef, "html", subjectIndex);

                            transaction.update(mArticleMasterLoadRef, "sequence", masterSeq);
                            transaction.update(mArticleLoadRef, "sequence", masterSubjectSeq);

                            Log.d(TAG, "masterIndex: " + masterIndex);
                            Log.d(TAG, "subjectIndex: " + subjectIndex);


                            // The article document's ID is the master number as text, for example
                            // "42", matching the number in the index entries. Its counters start
                            // at zero, both timestamps come from the server, and profURL is null
                            // when the account has no photo.
                            DocumentReference mArticleRef = db.collection("article").document(String.valueOf(masterSeq));
                            Integer zero = 0;
                            Map<String, Object> articleMap = new HashMap<>();
                            articleMap.put("masterSeq", masterSeq);
                            articleMap.put("subjectSeq", masterSubjectSeq);
                            articleMap.put("UID", Uid);
                            articleMap.put("userName", user.getDisplayName());
                            articleMap.put("profURL", Objects.toString(account.getPhotoUrl(), null));
                            articleMap.put("body", ArticleBodySanitized);
                            articleMap.put("bookMarks", zero);
                            articleMap.put("comments", zero);
                            articleMap.put("created", FieldValue.serverTimestamp());
                            articleMap.put("heading", ArticleHeadingSanitized);
                            articleMap.put("likes", zero);
                            articleMap.put("modified", FieldValue.serverTimestamp());
                            articleMap.put("report", zero);
                            articleMap.put("share", zero);
                            articleMap.put("subjectCode", subCodeInt);


                            transaction.set(mArticleRef, articleMap);
                            // The poster's TotalNotePosted counter rises in the same transaction,
                            // so it changes only when the article and both indexes commit. An
                            // update on a missing Users document fails, and that aborts the whole
                            // post.
                            transaction.update(mUserDataRef, "TotalNotePosted", FieldValue.increment(1));

                            return null;
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Toast.makeText(ArticleActivity.this, "Short Note Posted Successfully!", Toast.LENGTH_SHORT).show();
                            // After a commit, the page's loadMyCurrentArticle is run with the new
                            // number so the posted article is shown at once.
                            mywebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    String uData="javascript:loadMyCurrentArticle("+masterSeq+")";
                                    mywebView.loadUrl(uData);
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure only a toast is shown; no page function is called, so the
                            // page is left as it was.
                            Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
            else{
                Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();

            }


        }

        @JavascriptInterface
        public void updateLikeArticleJE(String articleUidX, int likeStatusX) {
            // likeStatusX 1 asks for a like and 0 for removing one. The liker's record is stored
            // at article/{id}/Likes/{uid}, so each user can hold at most one like per article.
            Log.d(TAG, "updateLikeArticleJE for AID:" + articleUidX + " and Like Status: " + likeStatusX);
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if(account!=null){

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();

                }
                else {

                    String Uid = user.getUid();
                    db = FirebaseFirestore.getInstance();
                    final DocumentReference mArticleRef = db.collection("article").document(articleUidX);
                    final DocumentReference mRecordRef = db.collection("article").document(articleUidX).collection("Likes").document(Uid);
                    db.runTransaction(new Transaction.Function<Void>() {
                        @Nullable
                        @Override
                        public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                            // All three reads run before any write, as transactions require. The
                            // owner's reputation document can only be found after the article's
                            // UID field has been read.
                            DocumentSnapshot snapshot = transaction.get(mRecordRef);
                            DocumentSnapshot snapshotArticle = transaction.get(mArticleRef);
                            String uid = snapshotArticle.getString("UID");
                            Log.d(TAG, "UIDofOwner: " + uid);
                            // Reputation documents in UserNonProfData are keyed by the owner's
                            // UID. If the article has no UID field, the null ID makes the document
                            // lookup throw and the transaction fails.
                            DocumentReference mReputationRef = db.collection("UserNonProfData").document(uid);
                            DocumentSnapshot snapshotReputationRef = transaction.get(mReputationRef);
                            Map<String, Object> likeMap = new HashMap<>();
                            likeMap.put("UserId", Uid);
                            likeMap.put("ProfLink", Objects.toString(user.getPhotoUrl(), null));
                            likeMap.put("UserName", user.getDisplayName());
                            likeMap.put("Created", FieldValue.serverTimestamp());

                            // Existing record with status 0: remove the record, likes -1 and owner
                            // reputation -5. No record with status 1: likes +1, store the record
                            // and reputation +5. An existing record with status 1, or no record
                            // with status 0, writes nothing, so repeated taps cannot count twice.
                            // Reputation changes only when its document exists, because an update
                            // on a missing document would fail the whole transaction.
                            if (snapshot.exists()) {

                                if (likeStatusX == 0) {
                                    transaction.delete(mRecordRef);
                                    transaction.update(mArticleRef, "likes", FieldValue.increment(-1));

                                    if (snapshotReputationRef.exists()) {
                                        transaction.update(mReputationRef, "Like", FieldValue.increment(-5));
                                    }

                                }
                            } else {
                                if (likeStatusX == 1) {
                                    transaction.update(mArticleRef, "likes", FieldValue.increment(1));
                                    transaction.set(mRecordRef, likeMap);
                                    if (snapshotReputationRef.exists()) {
                                        transaction.update(mReputationRef, "Like", FieldValue.increment(5));
                                    }
                                }
                            }

                            return null;
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // The toast is also shown when the state table above wrote nothing.
                            Toast.makeText(ArticleActivity.this, "Like updated", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "Like Questions Transaction completed!");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d(TAG, "Like Questions Transaction Failed", e);
                            Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
            else{
                Toast.makeText(ArticleActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();

            }

        }

        @JavascriptInterface
        public void userCommentArticle(String articleHeading, String articleUid, String htmlBody) {
            Log.d(TAG, "commentHtml: " + htmlBody);
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();


                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue", Toast.LENGTH_SHORT).show();
                }

                else{

                    String Uid = user.getUid();
                    db = FirebaseFirestore.getInstance();
                    // A batch applies all its writes or none, and reads nothing. That is enough
                    // here, because none of the writes depends on current data.
                    WriteBatch batchExecute = db.batch();
                    final DocumentReference mUserRef = db.collection("Users").document(Uid);
                    final DocumentReference mArticleRef = db.collection("article").document(articleUid);
                    String docUid = db.collection("article").document(articleUid).collection("Comments").document().getId();
                    final DocumentReference mRecordRefT = db.collection("article").document(articleUid).collection("Comments").document(docUid);

                    // The comment body and the article heading copied into the comment are both
                    // sanitized before being stored.
                    String safeHtml = policy.sanitize(htmlBody);
                    String sanitiseArticle = policy.sanitize(articleHeading);
                    Log.d(TAG, "safeCommentHTML: " + safeHtml);
                    db = FirebaseFirestore.getInstance();
                    Map<String, Object> questionAnswerTemp = new HashMap<>();
                    // These toasts only show progress before the commit; the commit result is
                    // reported separately by the listeners.
                    Toast.makeText(ArticleActivity.this, "Initilizing comment", Toast.LENGTH_SHORT).show();
                    questionAnswerTemp.put("ArticleID", articleUid);
                    questionAnswerTemp.put("ArticleHeading", sanitiseArticle);
                    questionAnswerTemp.put("UserName", user.getDisplayName());
                    questionAnswerTemp.put("UserId", user.getUid());
                    // The photo link comes from the Google account and is null when the account
                    // has no photo.
                    questionAnswerTemp.put("ProfLink", Objects.toString(account.getPhotoUrl(), null));
                    questionAnswerTemp.put("CommentMessage", safeHtml);
                    questionAnswerTemp.put("Created", FieldValue.serverTimestamp());
                    questionAnswerTemp.put("Edited", FieldValue.serverTimestamp());
                    Integer zero = 0;
                    // Like, Report and Reply start at zero. The comment-like transaction changes
                    // Like, and userReply and deleteReplyArticleJE change Reply.
                    questionAnswerTemp.put("Like", zero);
                    questionAnswerTemp.put("Report", zero);
                    questionAnswerTemp.put("Reply", zero);
                    Toast.makeText(ArticleActivity.this, "Adding  comment", Toast.LENGTH_SHORT).show();
                    batchExecute.set(mRecordRefT,questionAnswerTemp);

                    // The article's comments counter and the author's TotalCommentByYou are
                    // increased in the same batch. If either document is missing, its update fails
                    // and the comment itself is not written.
                    batchExecute.update(mArticleRef, "comments", FieldValue.increment(1));

                    batchExecute.update(mUserRef, "TotalCommentByYou", FieldValue.increment(1));
                    batchExecute.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Failures are reported by the failure listener, so the completion
                            // handler acts only on success and then calls the page's
                            // ComntArtSuccessCallFrJE.
                            if (!task.isSuccessful()) return;
                            Toast.makeText(ArticleActivity.this, "Comment submitted successfully", Toast.LENGTH_SHORT).show();
                            mywebView.loadUrl("javascript:ComntArtSuccessCallFrJE()");

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });


                }

            } else {
                Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }

        }

        @JavascriptInterface
        public void updateLikeArticleCommentJE(String articleUidX, String articleCommentUidX, int likeStatusX) {
            String Uid;

            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {


                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();


                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    // When there is no Firebase user, the page's manageLikeClicked is run, posted
                    // to the WebView because this method is called off the main thread.
                    mywebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mywebView.loadUrl("javascript:manageLikeClicked()");
                        }
                    });
                }

                else {

                    Uid = user.getUid();
                    db = FirebaseFirestore.getInstance();
                    final DocumentReference mArticleLikeRef = db.collection("article").document(articleUidX).collection("Comments").document(articleCommentUidX).collection("LikeDLike").document(Uid);
                    final DocumentReference mArticleCommentRef = db.collection("article").document(articleUidX).collection("Comments").document(articleCommentUidX);

                    db.runTransaction(new Transaction.Function<Void>() {
                        @Nullable
                        @Override
                        public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                            DocumentSnapshot snapshotArticleLike = transaction.get(mArticleLikeRef);
                            DocumentSnapshot snapshotArticleComment = transaction.get(mArticleCommentRef);

                            // The owner is read from the comment's UserId field and used to find
                            // their reputation document, before any write, as transactions
                            // require.
                            String uidOfComment = snapshotArticleComment.getString("UserId");
                            Log.d(TAG, "UIDofOwner: " + uidOfComment);


                            DocumentReference mReputationRef = db.collection("UserNonProfData").document(uidOfComment);
                            DocumentSnapshot snapshotReputationRef = transaction.get(mReputationRef);

                            Map<String, Object> likeMap = new HashMap<>();
                            likeMap.put("UserId", Uid);
                            likeMap.put("ProfLink", Objects.toString(user.getPhotoUrl(), null));
                            likeMap.put("UserName", user.getDisplayName());
                            likeMap.put("Created", FieldValue.serverTimestamp());
                            // Example: a first call with status 1 moves the comment's Like from 0
                            // to 1 and adds 1 to the owner's reputation. A second call with status
                            // 1 finds the record and writes nothing.
                            if (snapshotArticleLike.exists()) {
                                if (likeStatusX == 0) {
                                    transaction.delete(mArticleLikeRef);
                                    transaction.update(mArticleCommentRef, "Like", FieldValue.increment(-1));
                                    if (snapshotReputationRef.exists()) {
                                        transaction.update(mReputationRef, "Like", FieldValue.increment(-1));
                                    }
                                }
                            } else {
                                if (likeStatusX == 1) {
                                    transaction.update(mArticleCommentRef, "Like", FieldValue.increment(1));

                                    transaction.set(mArticleLikeRef, likeMap);
                                    if (snapshotReputationRef.exists()) {
                                        transaction.update(mReputationRef, "Like", FieldValue.increment(1));
                                    }
                                }
                            }
                            return null;
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Toast.makeText(ArticleActivity.this, "Like updated", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "Like Questions Transaction completed!");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d(TAG, "Like Questions Transaction Failed", e);
                            Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });


                }

            } else {
                Toast.makeText(ArticleActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
            }

        }

        @JavascriptInterface
        public void userReply(String articleHeading, String articleUid, String commentUid, String htmlBody, String replyToName, String replyToHtmlBody, String replyToProfUrl) {
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {


                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();


                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                }

                else{
                    String Uid = user.getUid();
                    // The reply body and the heading copy are sanitized before they are stored.
                    String safeHtml = policy.sanitize(htmlBody);
                    String sanitiseArticle = policy.sanitize(articleHeading);


                    db = FirebaseFirestore.getInstance();
                    WriteBatch batchExecute = db.batch();
                    final DocumentReference mUserRef = db.collection("Users").document(Uid);
                    final DocumentReference mArticleRef = db.collection("article").document(articleUid);
                    final DocumentReference mComentRef = db.collection("article").document(articleUid).collection("Comments").document(commentUid);
                    // The reply ID is generated on the device, so mRecordRef names the new reply
                    // before the batch commits.
                    String docUid = db.collection("article").document(articleUid).collection("Comments").document(commentUid).collection("Reply").document().getId();
                    final DocumentReference mRecordRef = db.collection("article").document(articleUid).collection("Comments").document(commentUid).collection("Reply").document(docUid);
                    Map<String, Object> questionAnswerTemp = new HashMap<>();
                    questionAnswerTemp.put("ArticleID", articleUid);
                    questionAnswerTemp.put("ArticleHeading", sanitiseArticle);
                    questionAnswerTemp.put("CommentID", commentUid);
                    questionAnswerTemp.put("CommentMessage", safeHtml);
                    questionAnswerTemp.put("UserName", user.getDisplayName());
                    questionAnswerTemp.put("UserId", user.getUid());
                    questionAnswerTemp.put("ProfLink", Objects.toString(account.getPhotoUrl(), null));
                    questionAnswerTemp.put("Created", FieldValue.serverTimestamp());
                    questionAnswerTemp.put("Edited", FieldValue.serverTimestamp());
                    Integer zero = 0;
                    questionAnswerTemp.put("Like", zero);
                    questionAnswerTemp.put("Report", zero);
                    questionAnswerTemp.put("Reply", zero);
                    questionAnswerTemp.put("ReplyingToName", replyToName);
                    questionAnswerTemp.put("ReplyingToMessage", replyToHtmlBody);
                    questionAnswerTemp.put("ReplyingToProfURL", replyToProfUrl);


                    batchExecute.set(mRecordRef,questionAnswerTemp);
                    // The parent comment's Reply counter and the author's TotalCommentByYou rise
                    // with the new reply in one batch. The article's comments counter is not
                    // changed by a reply.
                    batchExecute.update(mComentRef, "Reply", FieldValue.increment(1));
                    batchExecute.update(mUserRef, "TotalCommentByYou", FieldValue.increment(1));

                    batchExecute.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // On success, the page's minimizeReplayToReplyCommentFromJSIF closes
                            // the reply box. Failures are reported only by the failure listener's
                            // toast.
                            if (!task.isSuccessful()) return;
                            Toast.makeText(ArticleActivity.this, "Reply submitted successfully", Toast.LENGTH_SHORT).show();
                            mywebView.loadUrl("javascript:minimizeReplayToReplyCommentFromJSIF()");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }

            else {
                Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }


        }

        @JavascriptInterface
        public void likeReplyOfArticle(String articleUidX, String articleCommentUidX, String articleReplyUidX, int likeStatusX) {
            String Uid;

            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {


                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();


                if (user == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                }
                else{
                    Uid = user.getUid();
                    db = FirebaseFirestore.getInstance();
                    WriteBatch batchExecute = db.batch();

                    final DocumentReference mArticleLikeRef = db.collection("article").document(articleUidX).collection("Comments").document(articleCommentUidX).collection("Reply").document(articleReplyUidX).collection("RLike").document(Uid);
                    final DocumentReference mArticleCommentRef = db.collection("article").document(articleUidX).collection("Comments").document(articleCommentUidX).collection("Reply").document(articleReplyUidX);

                    db.runTransaction(new Transaction.Function<Void>() {
                        @Nullable
                        @Override
                        public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                            DocumentSnapshot snapshotArticleLike = transaction.get(mArticleLikeRef);
                            DocumentSnapshot snapshotArticleComment = transaction.get(mArticleCommentRef);

                            // The reply owner is read from the reply's UserId field, and their
                            // reputation document is read before any write.
                            String uidOfComment = snapshotArticleComment.getString("UserId");
                            Log.d(TAG, "UIDofOwner: " + uidOfComment);


                            DocumentReference mReputationRef = db.collection("UserNonProfData").document(uidOfComment);
                            DocumentSnapshot snapshotReputationRef = transaction.get(mReputationRef);

                            Map<String, Object> likeMap = new HashMap<>();
                            likeMap.put("UserId", Uid);
                            likeMap.put("ProfLink", Objects.toString(user.getPhotoUrl(), null));
                            likeMap.put("UserName", user.getDisplayName());
                            likeMap.put("Created", FieldValue.serverTimestamp());
                            // Only an existing record with status 0, or a missing record with
                            // status 1, changes anything, so repeated calls with the same status
                            // write nothing.
                            if (snapshotArticleLike.exists()) {
                                if (likeStatusX == 0) {
                                    transaction.delete(mArticleLikeRef);
                                    transaction.update(mArticleCommentRef, "Like", FieldValue.increment(-1));
                                    if (snapshotReputationRef.exists()) {
                                        transaction.update(mReputationRef, "Like", FieldValue.increment(-1));
                                    }
                                }
                            } else {
                                if (likeStatusX == 1) {
                                    transaction.update(mArticleCommentRef, "Like", FieldValue.increment(1));
                                    transaction.set(mArticleLikeRef, likeMap);
                                    if (snapshotReputationRef.exists()) {
                                        transaction.update(mReputationRef, "Like", FieldValue.increment(1));
                                    }
                                }
                            }
                            return null;
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Toast.makeText(ArticleActivity.this, "Like updated", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "Like Questions Transaction completed!");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d(TAG, "Like Questions Transaction Failed", e);
                            Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });


                }

            } else {
                Toast.makeText(ArticleActivity.this, "Please login.", Toast.LENGTH_SHORT).show();
            }

        }

        @JavascriptInterface
        public void deleteArticleComment(String articleId, String commentId, String uIdE) {
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

                if (currentUser == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                } else {

                    String Uid = currentUser.getUid();
                    if (uIdE.equals(Uid)) {
                        db = FirebaseFirestore.getInstance();
                        WriteBatch batchExecute = db.batch();

                        final DocumentReference mArticleQuestionRef = db.collection("article").document(articleId).collection("Comments").document(commentId);
                        final DocumentReference mUserRef = db.collection("Users").document(Uid);
                        final DocumentReference mArticleRef = db.collection("article").document(articleId);

                        // The comment is deleted and both counters decrease in one atomic batch.
                        // Firestore deletes do not cascade, so the comment's Reply and LikeDLike
                        // subcollections stay in place.
                        batchExecute.delete(mArticleQuestionRef);
                        batchExecute.update(mArticleRef, "comments", FieldValue.increment(-1));
                        batchExecute.update(mUserRef, "TotalCommentByYou", FieldValue.increment(-1));

                        batchExecute.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) return;
                                Toast.makeText(ArticleActivity.this, "The comment was deleted successfully.", Toast.LENGTH_SHORT).show();

                                // On success, the page's minimizeOption is run through the
                                // WebView's message queue.
                                mywebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String editOption = "javascript:minimizeOption()";
                                        mywebView.loadUrl(editOption);
                                    }
                                });


                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();

                            }
                        });


                    } else {
                        Toast.makeText(ArticleActivity.this, "Your account is not refreshed. Please logged in again.", Toast.LENGTH_SHORT).show();
                    }


                }

            }

        }

        @JavascriptInterface
        public void udpdateArticleComment(String articleId, String commentId, String commentB, String uIdE) {
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

                if (currentUser == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                } else {

                    String Uid = currentUser.getUid();
                    if (uIdE.equals(Uid)){
                        db = FirebaseFirestore.getInstance();
                        WriteBatch batchExecute = db.batch();
                        final DocumentReference mArticleQuestionRef = db.collection("article").document(articleId).collection("Comments").document(commentId);
                        // The new comment text is sanitized with the same policy as a new comment.
                        String safeHtml = policy.sanitize(commentB);
                        db = FirebaseFirestore.getInstance();
                        batchExecute.update(mArticleQuestionRef, "CommentMessage", safeHtml);
                        batchExecute.update(mArticleQuestionRef, "Edited", FieldValue.serverTimestamp());

                        batchExecute.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) return;
                                Toast.makeText(ArticleActivity.this, "Updated successfully.", Toast.LENGTH_SHORT).show();
                                mywebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String evalue = "javascript:minimizeOnEditCommentSubmitted()";
                                        mywebView.loadUrl(evalue);
                                    }
                                });

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(ArticleActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {

                        Toast.makeText(ArticleActivity.this, "Your account is not refreshed. Please logged in again.", Toast.LENGTH_SHORT).show();
                    }


                }

            }

        }

        @JavascriptInterface
        public void updateArticleBody(String articleId, String articleHtml, String uIdE) {
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

                if (currentUser == null) {
                    Toast.makeText(ArticleActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                } else {

                    String Uid = currentUser.getUid();
                    if (uIdE.equals(Uid)){
                        db = FirebaseFirestore.getInstance();
                        WriteBatch batchExecute = db.batch();
                        final DocumentReference mArticleQuestionRef = db.collection("article").document(articleId);
                        String safeHtml = policy.sanitize(articleHtml);
                        db = FirebaseFirestore.getInstance();
                        batchExecute.update(mArticleQuestionRef, "body", safeHtml);
                        batchExecute.update(mArticleQuestionRef, "modified", FieldValue.serverTimestamp());

                        batchExecute.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) return;
                                Toast.makeText(ArticleActivity.this, "Updated successfully.", Toast.LENGTH_SHORT).show();

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(ArticleActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                                // Failure calls the page's errorInArticleUpdate; success shows
                                // only a toast.
                                mywebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String evalue = "javascript:errorInArticleUpdate()";
                                        mywebView.loadUrl(evalue);
                                    }
                                });
                            }
                        });

                    } else {


                        Toast.makeText(ArticleActivity.this, "Your account is not refreshed. Please logged in again.", Toast.LENGTH_SHORT).show();
                    }


                }

            }

        }

        @JavascriptInterface
        public void updateReplyArticle(String uidE, String articleID, String commentId, String replyId, String replyBodyMessage) {

            // The reply text is sanitized before the login checks, so it is ready when the batch
            // is built.
            String safeReplyHtml  = policy.sanitize(replyBodyMessage);
            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {

                String Uid;
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

                if (currentUser == null) {
                    Toast.makeText(ArticleActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    // When there is no Firebase user, or no Google account, the page's
                    // manageLikeClickForQuestions is run through the WebView.
                    mywebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mywebView.loadUrl("javascript:manageLikeClickForQuestions()");
                        }
                    });
                } else {
                    Uid = currentUser.getUid();

                    if (Uid.equals(uidE)) {
                        db = FirebaseFirestore.getInstance();
                        WriteBatch batchExecute = db.batch();

                        // update needs the reply document to exist. If it has been deleted, the
                        // commit fails and the error toast is shown.
                        final DocumentReference mArticleReplyRef = db.collection("article").document(articleID).collection("Comments").document(commentId).collection("Reply").document(replyId);
                        batchExecute.update(mArticleReplyRef, "CommentMessage", safeReplyHtml);
                        batchExecute.update(mArticleReplyRef, "Edited", FieldValue.serverTimestamp());
                        batchExecute.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) return;
                                Toast.makeText(ArticleActivity.this, "The comment updated successfully.", Toast.LENGTH_SHORT).show();

                                // On success, the page's cancelEditReply closes the editor.
                                mywebView.loadUrl("javascript:cancelEditReply()");

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });


                    } else {
                        Toast.makeText(ArticleActivity.this, "Please refresh your login.", Toast.LENGTH_SHORT).show();
                    }


                }

            } else {
                Toast.makeText(ArticleActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
                mywebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mywebView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
            }

        }

        @JavascriptInterface
        public void deleteReplyArticleJE(String uidE, String articleID, String commentId, String replyId) {

            account = GoogleSignIn.getLastSignedInAccount(ArticleActivity.this);
            if (account != null) {
                String Uid;
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

                if (currentUser == null) {
                    Toast.makeText(ArticleActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    mywebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mywebView.loadUrl("javascript:manageLikeClickForQuestions()");
                        }
                    });
                } else {

                    Uid = currentUser.getUid();

                    if (Uid.equals(uidE)) {
                        db = FirebaseFirestore.getInstance();
                        WriteBatch batchExecute = db.batch();

                        final DocumentReference mArticleCommentRef = db.collection("article").document(articleID).collection("Comments").document(commentId);
                        final DocumentReference mArticleReplyRef = db.collection("article").document(articleID).collection("Comments").document(commentId).collection("Reply").document(replyId);
                        final DocumentReference mUserDataUploader = db.collection("Users").document(Uid);


                        batchExecute.delete(mArticleReplyRef);
                        batchExecute.update(mUserDataUploader, "TotalCommentByYou", FieldValue.increment(-1));
                        batchExecute.update(mArticleCommentRef, "Reply", FieldValue.increment(-1));

                        batchExecute.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) return;
                                Toast.makeText(ArticleActivity.this, "The reply is deleted successfully.", Toast.LENGTH_SHORT).show();

                                // On success, the same cancelEditReply page function as after an
                                // edit closes the reply controls.
                                mywebView.loadUrl("javascript:cancelEditReply()");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(ArticleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });


                    } else {
                        Toast.makeText(ArticleActivity.this, "Please refresh your login.", Toast.LENGTH_SHORT).show();
                    }


                }
            } else {
                Toast.makeText(ArticleActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
                mywebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mywebView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
            }
        }




    }


}
