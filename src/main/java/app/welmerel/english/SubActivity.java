/*
 * Hosts a WebView for the app's quiz and note pages and connects those pages to Firebase. onCreate
 * configures the view, then either loads the start URL in it or opens the URL in a Custom Tab, and
 * it registers two JavaScript objects. HelpClient keeps myCurrentUrl on the page being shown, so
 * the reload menu item and the error handler can return to it, and it sends article links to
 * ArticleActivity. The SubActivitJE bridge lets page scripts post questions, notes and answers,
 * report, edit or delete replies, and delete a profile. Most bridge calls need both a Google
 * account and a Firebase user, write through a Firestore transaction or batch, and answer with a
 * toast and often a JavaScript call back into the page. mUploadMessage carries a pending
 * file-chooser callback from MyWebChromeClient.onShowFileChooser to onActivityResult.
 */
package app.welmerel.english;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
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
import androidx.annotation.RequiresApi;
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
import java.util.Map;
import java.util.Objects;

import org.owasp.html.ElementPolicy;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

/**
 * Expects the starting intent to carry a "mUrl" extra with the page to open and a "mTitle" extra
 * with the toolbar text.
 */
public class SubActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getName();
    /**
     * Result of the last checkConnection run. It keeps its old value when the connectivity lookup
     * throws.
     */
    boolean connected = false;
    /**
     * Stopped and shut down in onDestroy whenever it is non-null, so speech ends when the activity
     * is destroyed.
     */
    public TextToSpeech mTTS;
    /**
     * Built once in onCreate and reused for every article link. Each putExtra replaces the
     * previous "mUrl" and "mTitle", so every launch carries only the latest link.
     */
    Intent intentArticle;
    private FrameLayout frameLayout;
    private ProgressBar progressBar;
    /**
     * Request code for the image chooser. onActivityResult compares against it so that results
     * from other activities never reach mUploadMessage.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Read again from GoogleSignIn at the start of each bridge call that needs it. Transactions
     * started by that call read its photo URL later, so a later call can replace it before an
     * earlier transaction runs.
     */
    private GoogleSignInAccount account;
    private FirebaseFirestore db;
    private AdView mAdView;
    public WebView mywebView;
    String title;
    /**
     * Set to 0 in onCreate and raised by one for each navigation that HelpClient intercepts,
     * including those sent to ArticleActivity or a Custom Tab.
     */
    int pageChangeNo ;
    /**
     * The URL that reloadPage loads. It is updated when a page starts, finishes, is intercepted or
     * fails, so it follows the latest navigation.
     */
    String myCurrentUrl;
    /**
     * Suffix appended to the WebView's default user agent in onCreate, so every request from this
     * view carries it.
     */
    String ua = "wbcsmcqapp/8.0 (Android, Tablet1)";
    /**
     * Pending WebView file-chooser callback. It must be answered exactly once, with URIs or null,
     * and then cleared, or the page cannot open another chooser.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    public int userIsUpdating = 0;
    int eventNo;
    PolicyFactory policy;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);

        intentArticle = new Intent(this,ArticleActivity.class);

        // Keeps the display awake while this activity's window is showing, so a long quiz page
        // does not dim.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mywebView = findViewById(R.id.webview);
        RelativeLayout mainLayout = findViewById(R.id.subRLayout);
        // Builds the same allow-list rules as SubActivitJE.policy into a local variable. The
        // bridge methods sanitize with their own field.
        PolicyFactory policy = new HtmlPolicyBuilder()
                .allowElements(ElementPolicy.IDENTITY_ELEMENT_POLICY, "b", "h1", "h2", "h3", "i", "u", "em", "strong", "img", "a", "sub", "sup", "p", "br", "ul", "ol", "li", "span", "blockquote", "table", "tbody", "th", "tr", "td")
                .allowAttributes("src").onElements("img")
                .allowAttributes("class").onElements("table")
                .allowAttributes("href").onElements("a")
                .allowAttributes("style").globally()
                .allowAttributes("target").globally()
                .allowStandardUrlProtocols()
                .allowStyling()
                .toFactory();

        // Swipes over the page step it through its content by calling page functions. Taps go to
        // the default handling in OnSwipeTouchListener.
        mywebView.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {


            @Override
            public void onClick() {
                super.onClick();


            }

            @Override
            public void onSwipeRight() {
                // A javascript: URL runs the named function in the page that is currently loaded,
                // so the page must define functionDecByJSIF. A left swipe calls functionIncByJSIF
                // the same way.
                mywebView.loadUrl("javascript:functionDecByJSIF()");

            }

            public void onSwipeLeft() {
                mywebView.loadUrl("javascript:functionIncByJSIF()");

            }

            public void onSwipeBottom() {

            }

            public void onSwipeTop() {

            }
        });

        /* Intent */
        Intent intent = getIntent();
        // Both extras are read with no default. A missing title is concatenated as the text "null"
        // in the toolbar markup below.
        String mUrl = intent.getStringExtra("mUrl");
        title = intent.getStringExtra("mTitle");


        // Seeds the reload target with the start URL, so reloadPage works before any navigation
        // has happened.
        myCurrentUrl = mUrl;
        // Starts the navigation count at zero for this activity instance.
        pageChangeNo = 0;

        frameLayout = findViewById(R.id.frameLayout);
        progressBar = findViewById(R.id.progressBar);
        // Matches the 0 to 100 range that WebChromeClient.onProgressChanged reports, so 100 means
        // a full bar.
        progressBar.setMax(100);


        /* Ad mob initialization */
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        /* tool text code */
        Toolbar myToolbar = findViewById(R.id.toolbar);
        // Wraps the title in two small tags, so Html.fromHtml renders it at a reduced size and
        // long titles fit the toolbar.
        myToolbar.setTitle(Html.fromHtml("<small><small>" + title + "</small></small>"));
        setSupportActionBar(myToolbar);
        // Sets the title text colour after the toolbar becomes the action bar.
        myToolbar.setTitleTextColor(Color.parseColor("#edf3f4"));

        /* webView Intent */
        mywebView = findViewById(R.id.webview);
        // webSettings and the getSettings() calls below refer to the same settings object, so both
        // ways of setting a value affect this view.
        WebSettings webSettings = mywebView.getSettings();
        String defUsAgent = mywebView.getSettings().getUserAgentString();
        // Appends to the default agent instead of replacing it. For example, "Mozilla/5.0 (Linux;
        // Android ...)" becomes "Mozilla/5.0 (Linux; Android ...); wbcsmcqapp/8.0 (Android,
        // Tablet1)".
        mywebView.getSettings().setUserAgentString(defUsAgent + "; " + ua);

        // Lays the page out at the width its viewport meta tag asks for. The next line zooms it
        // out to fit the screen.
        mywebView.getSettings().setUseWideViewPort(true);
        mywebView.getSettings().setLoadWithOverviewMode(true);
        // Anonymous HelpClient subclass: it keeps HelpClient's URL routing and adds toasts for
        // network errors.
        mywebView.setWebViewClient(new HelpClient() {


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Older error callback. It stores the failing URL so that the reload menu item
                // retries that page and not the last one that loaded.
                myCurrentUrl = failingUrl;
                mywebView.stopLoading();
                Toast.makeText(getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();

            }


            @RequiresApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Ignores errors for subresources such as images or scripts, so only a failed main
                // page stops loading and shows the toast.
                if (!request.isForMainFrame()) return;
                mywebView.stopLoading();
                Toast.makeText(getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();
                mywebView.stopLoading();


            }


        });


        // JavaScript is required for the bridge objects, the swipe calls and every javascript: URL
        // this activity loads.
        webSettings.setJavaScriptEnabled(true);
        // Lets pages use localStorage and sessionStorage, which persist between loads of this
        // view.
        webSettings.setDomStorageEnabled(true);

        // Turns on the WebView application cache. Its storage path is set further down.
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);


        // Below KitKat, web database storage needs an explicit path. It is placed under the app's
        // own data directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mywebView.getSettings().setDatabasePath("/data/data/" + mywebView.getContext().getPackageName() + "/database/");
        }

        // Exposes two objects to page scripts: a MethodCalled instance as AndroidRequestHandler
        // and a SubActivitJE instance as Interceptor. Pages call their @JavascriptInterface
        // methods by these names.
        mywebView.addJavascriptInterface(new MethodCalled(SubActivity.this, mywebView), "AndroidRequestHandler");
        mywebView.addJavascriptInterface(new SubActivitJE(getApplicationContext()), "Interceptor");

        /* Caches here */
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // Points the application cache at the app's cache directory. This second call sets the
        // path that stays in effect.
        webSettings.setAppCachePath(getApplication().getCacheDir().toString());
        webSettings.setAllowFileAccess(true);
        /* loading Webview */

        if (ArticleActivity.isSiteUrl(mUrl, "mcq.learnhub.example", "portal.learnhub.example", "learn.demo-site.example")) {
            mywebView.loadUrl(mUrl);
        } else {
            (new CustomTabsIntent.Builder()).build().launchUrl(SubActivity.this, Uri.parse(mUrl));
        }


        // This client is replaced by the setWebChromeClient call at the end of onCreate, so
        // MyWebChromeClient is the one that receives callbacks.
        mywebView.setWebChromeClient(new WebChromeClient() {


            public void onProgressChanged(WebView view, int newProgress) {
                frameLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    frameLayout.setVisibility(View.GONE);
                }

                super.onProgressChanged(view, newProgress);
            }

        });





        // Installs the client that both drives the progress overlay and answers page file inputs.
        // Being the last call, it is the client that stays in effect.
        mywebView.setWebChromeClient(new MyWebChromeClient());


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Handles only the chooser's request code, and only while a WebView callback is waiting.
        // Otherwise there is nothing to answer.
        if (requestCode == FILECHOOSER_RESULTCODE && null != mUploadMessage) {
            Uri[] results = null;
            // Resolves to null when the user cancels or no intent comes back. For example,
            // pressing back in the chooser gives RESULT_CANCELED, so dataString and results stay
            // null.
            String dataString = null != intent && resultCode == RESULT_OK ? intent.getDataString() : null;
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
            // Answering null tells the WebView that no file was picked. Clearing the field
            // afterwards allows the page to open the chooser again.
            mUploadMessage.onReceiveValue(results);
            mUploadMessage = null;
        }
    }


    /**
     * Returns true when the mobile or Wi-Fi network reports CONNECTED. Both being absent or
     * disconnected returns false.
     */
    public boolean checkConnection() {
        // Starts as true, so if the connectivity lookup throws, the method reports a connection
        // and lets the page load try.
        boolean sysConn = true;

        try {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {

                //we are connected to a network
                connected = true;
            } else
                connected = false;
            // Copies the computed state into the return value only when the lookup succeeded.
            sysConn = connected;
        } catch (Exception e) {

        }

        return sysConn;
    }


    /* App Menu Button Designed Code */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the submenu resource. Its items are served by the public handlers below that
        // take a MenuItem.
        getMenuInflater().inflate(R.menu.submenu, menu);
        return true;
    }


    // call back code for menu button
    public void loadHome(MenuItem menuItem) {
        // Goes through onBackPressed, so the page's stopItNow function runs before the activity
        // closes.
        onBackPressed();

    }


    /**
     * Only navigates when checkConnection is true. Otherwise the current page stays and a toast
     * asks for internet.
     */
    public void loadFavourite(MenuItem menuItem) {
        if (checkConnection()) {
            Toolbar myToolbar = findViewById(R.id.toolbar);
            // The toolbar is fetched again, retitled and set as the action bar again before the
            // fixed favourites page loads.
            myToolbar.setTitle("Favorite MCQ");

            setSupportActionBar(myToolbar);
            mywebView.loadUrl("https://mcq.learnhub.example/p/favorite-mcq.html?m=1");


        } else {
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }
    }

    public void reloadPage(MenuItem menuItem) {
        if (checkConnection()) {
            // Reloads myCurrentUrl, which HelpClient and the error callback keep pointing at the
            // latest or failing page.
            mywebView.loadUrl(myCurrentUrl);
        } else {
            Toast.makeText(getApplicationContext(), "Please turn on your internet!", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onBackPressed() {
        // Calls the page's stopItNow function before the activity finishes. The script is queued
        // first and back handling then goes ahead.
        mywebView.loadUrl("javascript:stopItNow()");
        super.onBackPressed();

    }


    @Override
    protected void onStart() {

        super.onStart();
        // Only users with a cached Google sign-in get the profile check. It runs on every start,
        // including returns from other activities.
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            setUpProfile();
        }

    }


    @Override
    protected void onDestroy() {
        // Asks the page to stop its work, then stops and releases any text-to-speech engine before
        // the activity is torn down.
        mywebView.loadUrl("javascript:stopItNow()");
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
        }


        super.onDestroy();

    }


    /**
     * Chrome client that shows progress in frameLayout and answers file-input requests with an
     * image chooser. It writes to the activity's progress views and to mUploadMessage.
     */
    private class MyWebChromeClient extends WebChromeClient {

        // For Lollipop 5.0+ Devices
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A chooser opened earlier may still be waiting. Answering it with null first makes
            // sure each WebView callback gets exactly one reply.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }

            mUploadMessage = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            // The result comes back through onActivityResult under FILECHOOSER_RESULTCODE, where
            // mUploadMessage is answered.
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);


            // Returning true tells the WebView the request is being handled and the callback will
            // be answered.
            return true;
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Shows the overlay on every progress update and hides it only at 100. For example,
            // updates 10, 60 and 100 show the bar, move it twice, then hide it.
            frameLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                frameLayout.setVisibility(View.GONE);

            }
            super.onProgressChanged(view, newProgress);
        }


    }


    /**
     * Routes every link the page follows: article links go to ArticleActivity, pages on the listed
     * hosts stay in this view, and all other URLs open in a Custom Tab.
     */
    public class HelpClient extends WebViewClient {



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            myCurrentUrl = url;
            Uri urls = Uri.parse(url);
            // Counts every intercepted navigation, including ones sent to other activities or a
            // Custom Tab.
            pageChangeNo = pageChangeNo + 1;

            // Stays inside the app when ArticleActivity.isSiteUrl accepts the URL for the listed
            // hosts or when the URL contains the fixed token string.
            if (ArticleActivity.isSiteUrl(url, "mcq.learnhub.example", "portal.learnhub.example", "learn.demo-site.example") || url.contains("808b1a44c9e3df6c1b51ebfb7dae6686")) {
                // Article links on accepted hosts open in ArticleActivity with the clicked URL and
                // a "Short Note" title, and this page stays where it was.
                if (url.contains("/p/article.html?")){
                    intentArticle.putExtra("mUrl",myCurrentUrl);
                    intentArticle.putExtra("mTitle","Short Note");
                    startActivity(intentArticle);
                    // Returning true stops this WebView from also loading the article URL.
                    return true;
                }

                else{
                    // Loads the accepted URL in this view and shows the progress overlay right
                    // away. The method then returns false.
                    view.loadUrl(url);
                    myCurrentUrl = url;
                    frameLayout.setVisibility(View.VISIBLE);
                }

            } else {
                (new CustomTabsIntent.Builder()).build().launchUrl(SubActivity.this, urls);
                return true;
            }
            return false;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the URL even for loads that never pass through shouldOverrideUrlLoading,
            // such as redirects or the first loadUrl.
            myCurrentUrl = url;
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Updates the URL again when the load finishes, which covers a final URL that differs
            // from the start after redirects.
            myCurrentUrl = url;
        }

    }

    /**
     * Makes sure a Users document exists for the signed-in Firebase user. An existing one gets a
     * LastLogin stamp, a missing one sends the user to CommentActivity, and with no Firebase user
     * only a toast appears.
     */
    public void setUpProfile() {


        Toast.makeText(this, "setUpProfile function is called.", Toast.LENGTH_SHORT).show();
        GoogleSignIn.getLastSignedInAccount(this);

        final FirebaseFirestore myFirestore = FirebaseFirestore.getInstance();
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser != null) {
            final String userId = firebaseUser.getUid();
            // The profile document's ID is the Firebase UID, the same key the bridge methods use
            // for Users documents.
            final DocumentReference userRef = myFirestore.collection("Users").document(userId);
            userRef.get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                // Only a successful read is acted on. A failed read is left to the
                                // failure listener below.
                                if (task.getResult().exists()) {
                                    Toast.makeText(SubActivity.this, "Profile info already exist.", Toast.LENGTH_SHORT).show();
                                    // serverTimestamp is filled in by Firestore when the write
                                    // arrives, so the stamp does not depend on the device clock.
                                    userRef.update("LastLogin", FieldValue.serverTimestamp());

                                } else {

                                    // A successful read that finds no document means no profile
                                    // has been created, so CommentActivity is opened.
                                    Intent intent = new Intent(SubActivity.this, CommentActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Runs when the profile read fails, for example because of permissions
                            // or the network.
                            Toast.makeText(SubActivity.this, "Please logout and login again.", Toast.LENGTH_SHORT).show();
                        }

                    });

        } else {
            Toast.makeText(getApplicationContext(), "Failed to authenticate.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the UID saved under "uid" in the "myuid" preferences to the page's getUID function.
     * When nothing was saved the default empty value is sent.
     */
    public void passUIDToBrowser() {
        SharedPreferences settings = getSharedPreferences("myuid", MODE_PRIVATE);
        String UserUID = settings.getString("uid", "");
        // The value is placed between double quotes in the script. For example, a stored "abc123"
        // gives javascript:getUID("abc123").
        mywebView.loadUrl("javascript:getUID(\"" + UserUID + "\")");
    }


    public class SubActivitJE {
        Context webViewContext;
        /**
         * OWASP sanitizer that keeps only the listed elements, src on img, class on table, href on
         * a, style and target on any element, and standard URL schemes, and strips everything
         * else. For example, <b onclick="f()">Hi</b> comes out as <b>Hi</b>.
         */
        PolicyFactory policy = new HtmlPolicyBuilder()
                .allowElements(ElementPolicy.IDENTITY_ELEMENT_POLICY, "b", "h1", "h2", "h3", "i", "u", "em", "strong", "img", "a", "sub", "sup", "p", "br", "ul", "ol", "li", "span", "blockquote", "table", "tbody", "th", "tr", "td")
                .allowAttributes("src").onElements("img")
                .allowAttributes("class").onElements("table")
                .allowAttributes("href").onElements("a")
                .allowAttributes("style").globally()
                .allowAttributes("target").globally()
                .allowStandardUrlProtocols()
                .allowStyling()
                .toFactory();
        /**
         * Next article number, kept on the object and not in a local because it is set inside the
         * transaction and read later in onSuccess to open the new article. It holds the value from
         * the latest addArticleJE transaction.
         */
        Long masterSeq ;

        /**
         * Stores the application context passed from onCreate.
         */
        private SubActivitJE(Context webViewContext) {
            this.webViewContext = webViewContext;
        }


        @JavascriptInterface
        public void showInterestitialAds() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });

        }

        /**
         * Bridge methods are called on a WebView background thread, so the back action is posted
         * to the main looper, where onBackPressed may touch views.
         */
        @JavascriptInterface
        public void superBackUsingJS() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();

                }
            });

        }

        /**
         * Posts a multiple-choice question. It reads two counter documents, builds the new
         * question under the next overall number, and raises both counters and the poster's
         * TotalQuestionPosted in one transaction. On success it closes the activity.
         */
        @JavascriptInterface
        public void addQuestionJE(final String questionCenter, final String examId, final String examYear, final String subjectCode, final String question, final String optionA, final String optionB, final String optionC,
                                  final String optionD, final String correctAnswer, final String Explanation) {
            // Every field goes through the same policy. The question keeps its surrounding
            // whitespace, while the options, answer and explanation are trimmed.
            final String myQuestionString = policy.sanitize(question);
            final String myOptnA = policy.sanitize(optionA).trim();
            final String myOptnB = policy.sanitize(optionB).trim();
            final String myOptnC = policy.sanitize(optionC).trim();
            final String myOptnD = policy.sanitize(optionD).trim();
            final String myCorrectAnswer = policy.sanitize(correctAnswer).trim();
            final String myExplanation = policy.sanitize(Explanation).trim();

            // parseInt throws NumberFormatException on input such as "" or "12a". The exception
            // ends the call before any sign-in check or Firestore work.
            final Integer examCode = Integer.parseInt(examId);
            final Integer examYearInt = Integer.parseInt(examYear);
            final Integer subjectCodeInt = Integer.parseInt(subjectCode);


                /* checking UID */

            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            // A cached Google account is not enough. A Firebase user must also be signed in, since
            // the UID keys the user document and the question author.
            if (account != null) {
                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser == null) {
                    Toast.makeText(SubActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String UserId = firebaseUser.getUid();

                // Built from the raw text and not from the parsed number. For example, subjectCode
                // "3" targets field "sub3", while "03" would target "sub03" even though
                // SubjectCode is stored as 3.
                final String subFieldName = "sub" + subjectCode;

                db = FirebaseFirestore.getInstance();

                int totalTest = 0;

                final DocumentReference examWiseDocument = db.collection("examWiseData").document(examId);
                // totalTest is 0, so this is the document with ID "0" in examWiseData, which holds
                // the counts across all exams. examWiseDocument holds the counts for one exam.
                final DocumentReference examWiseMasterDet = db.collection("examWiseData").document(String.valueOf(totalTest));


                // Firestore requires all reads in a transaction to happen before its writes, and
                // it may run this function again if the documents change meanwhile. The counters
                // are therefore recomputed from fresh snapshots on each attempt.
                db.runTransaction(new Transaction.Function<Void>() {

                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {


                        DocumentSnapshot examWiseSnapshot = transaction.get(examWiseDocument);
                        // getLong returns a Long, and assigning it to long unboxes it. If the
                        // document or the field is missing, this throws, the transaction fails and
                        // the error toast shows. Each counter document must already have "total"
                        // and the subject field.
                        long examWiseTotalUnit = examWiseSnapshot.getLong("total");

                        examWiseTotalUnit++;

                        // For example, if the exam document has total 12 and sub3 4, the new
                        // question becomes number 13 within the exam and number 5 within the
                        // exam's subject.
                        long examWiseTotalUnitSubject = examWiseSnapshot.getLong(subFieldName);

                        examWiseTotalUnitSubject++;




                        DocumentSnapshot examWiseMasterSnapshot = transaction.get(examWiseMasterDet);
                        // For example, if document "0" has total 41 and sub3 9, the new question's
                        // master number is 42 and its subject number is 10.
                        long totalExamWise = examWiseMasterSnapshot.getLong("total");

                        totalExamWise++;

                        long totalExamWiseSubject = examWiseMasterSnapshot.getLong(subFieldName);

                        totalExamWiseSubject++;


                        /* Questions Sections here */
                        String docNoQuestion = String.valueOf(totalExamWise);
                        // The question's document ID is the new overall total, so with a previous
                        // total of 41 the question is stored as Questions/42.
                        DocumentReference questionDoc = db.collection("Questions").document(docNoQuestion);

                        DocumentReference myCommentRef = db.collection("Users").document(UserId);

                        Map<String, Object> questionData = new HashMap<>();

                        questionData.put("UID", UserId);
                        questionData.put("UserName", firebaseUser.getDisplayName());
                        // Objects.toString gives null when the account has no photo and otherwise
                        // the URL text.
                        questionData.put("ProfLink", Objects.toString(account.getPhotoUrl(), null));

                        // The four numbers link the question to its place in the overall, subject,
                        // exam and exam-subject counts computed above.
                        questionData.put("MasterQID", totalExamWise);
                        questionData.put("SubjectQID", totalExamWiseSubject);
                        questionData.put("ExamWiseMasterSeq", examWiseTotalUnit);
                        questionData.put("ExamWiseSubjectSeq", examWiseTotalUnitSubject);
                        questionData.put("Question", myQuestionString);
                        questionData.put("OptionsA", myOptnA);
                        questionData.put("OptionsB", myOptnB);
                        questionData.put("OptionsC", myOptnC);
                        questionData.put("OptionsD", myOptnD);
                        questionData.put("CorrectAnswer", myCorrectAnswer);
                        questionData.put("Explanation", myExplanation);
                        questionData.put("SubjectCode", subjectCodeInt);
                        // Chapter is not collected by this form and is always stored as 0.
                        questionData.put("ChapterCode", 0);
                        questionData.put("ExamCode", examCode);
                        questionData.put("ExamYear", examYearInt);
                        // Engagement counters start at zero for a new question.
                        questionData.put("Like", 0);
                        questionData.put("Comment", 0);
                        questionData.put("Favorite", 0);
                        questionData.put("Report", 0);
                        // Filled in by the server when the transaction commits.
                        questionData.put("created", FieldValue.serverTimestamp());



                        // The question and all counter changes commit together or not at all, so
                        // the counters never get ahead of the stored questions.
                        transaction.set(questionDoc, questionData);
                        transaction.update(examWiseMasterDet, "total", totalExamWise);

                        // Both fields of a document may be updated separately in the same
                        // transaction. Firestore applies them together at commit.
                        transaction.update(examWiseMasterDet, subFieldName, totalExamWiseSubject);
                        transaction.update(examWiseDocument, "total", examWiseTotalUnit);

                        transaction.update(examWiseDocument, subFieldName, examWiseTotalUnitSubject);

                        // increment is applied on the server, so this counter needs no read inside
                        // the transaction.
                        transaction.update(myCommentRef, "TotalQuestionPosted", FieldValue.increment(1));


                        return null;
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(SubActivity.this, "Questions Submitted Successfully", Toast.LENGTH_SHORT).show();
                        // After a successful post the activity closes through onBackPressed, which
                        // also calls the page's stopItNow.
                        onBackPressed();



                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });


            } else {
                Toast.makeText(SubActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Deletes the signed-in user's profile documents and lowers the user count. The page must
         * pass the UID it was loaded with, and a mismatch with the current Firebase user stops the
         * call.
         */
        @JavascriptInterface
        public void deleteProfile(final String currentUserUID) {


            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {

                String userId;

                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser == null) {
                    Toast.makeText(SubActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    userId = firebaseUser.getUid();

                }
                // checking current UID is same as page load UID or not
                if (!userId.equals(currentUserUID)) {
                    Toast.makeText(SubActivity.this, "Please refresh your login session", Toast.LENGTH_SHORT).show();
                    return;

                }

                db = FirebaseFirestore.getInstance();

                final DocumentReference userDetailsRef = db.collection("Users").document(userId);
                // A single status document holds TotalUsers for the whole database.
                final DocumentReference userSubjectContributionRec = db.collection("DataBaseStatus").document("currentStatus");
                final DocumentReference userNonProfileRef = db.collection("UserNonProfData").document(userId);

                // The two deletes and the decrement commit atomically, so the user count drops
                // only if the profile data is removed.
                WriteBatch batch = db.batch();
                batch.delete(userDetailsRef);
                batch.delete(userNonProfileRef);
                // increment(-1) is applied by the server, so concurrent changes to TotalUsers are
                // not lost.
                batch.update(userSubjectContributionRec,"TotalUsers",FieldValue.increment(-1));
                batch.commit().
                        addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The Firebase account is deleted only after the batch succeeds,
                                // so a failed batch leaves the sign-in in place.
                                if (!task.isSuccessful()) return;
                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                // The delete task's result is not awaited, so the success toast
                                // and the back navigation happen before it completes.
                                user.delete();

                                Toast.makeText(SubActivity.this, "Your profile information deleted successfully", Toast.LENGTH_SHORT).show();
                                onBackPressed();


                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(SubActivity.this, "Please login before continue", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Records one user's report on a comment. The report document is keyed by the reporter's
         * UID, so a repeat report overwrites the earlier one and does not count twice.
         */
        @JavascriptInterface
        public void reportOnComment(final String currentQuestionID, final String currentCommentKeyForReport, final String commentInput, final String choosedReportTypeText, final String reportInput) {
            Log.d(TAG, "reportOnComment called");

            // The report text and the copied comment are both sanitized and trimmed. The report
            // type is stored as given.
            final String ReportMessage = policy.sanitize(reportInput).trim();
            final String Comment = policy.sanitize(commentInput).trim();

            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {

                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser == null) {
                    Toast.makeText(SubActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String UserId = firebaseUser.getUid();


                db = FirebaseFirestore.getInstance();

                // Path Comment/{question}/comment/{comment}/Report/{uid}: one document per
                // reporter for each comment.
                final DocumentReference commentReport = db.collection("Comment").document(currentQuestionID).collection("comment").
                        document(currentCommentKeyForReport).collection("Report").document(UserId);

                final DocumentReference commentDocument = db.collection("Comment").document(currentQuestionID).collection("comment").document(currentCommentKeyForReport);

                // document() with no ID creates a new auto-ID reference, so each first report adds
                // a separate entry to the commentReport collection.
                final DocumentReference adminReport = db.collection("commentReport").document();

                db.runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                        // The read decides whether this user has already reported, and it must
                        // come before any write in the transaction.
                        DocumentSnapshot myCommentSnapshot = transaction.get(commentReport);


                        Map<String, Object> myReport = new HashMap<>();
                        myReport.put("UserId", UserId);
                        myReport.put("ProfLink", Objects.toString(firebaseUser.getPhotoUrl(), null));
                        myReport.put("UserName", firebaseUser.getDisplayName());
                        myReport.put("Created", FieldValue.serverTimestamp());
                        myReport.put("Status", "OPEN");
                        myReport.put("CommentID", currentCommentKeyForReport);
                        myReport.put("ReplyID", "NA");
                        myReport.put("QuestionID", currentQuestionID);
                        myReport.put("Comment", Comment);
                        myReport.put("ReporType", choosedReportTypeText);
                        myReport.put("ReportMessage", ReportMessage);

                        // On a repeat report only the user's report document is replaced. The
                        // comment's Report count and the commentReport entry are left as they are.
                        // For example, reporting the same comment twice leaves its count at 1.
                        if (myCommentSnapshot.exists()) {
                            //already reported
                            transaction.set(commentReport, myReport);

                        } else {
                            transaction.set(commentReport, myReport);
                            // The comment document must already exist. update fails on a missing
                            // document and the whole transaction is rolled back.
                            transaction.update(commentDocument, "Report", FieldValue.increment(1));
                            transaction.set(adminReport, myReport);

                        }

                        return null;
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Lets the page close its report form once the write has committed.
                        mywebView.loadUrl("javascript:minimizeReportToCommentOnComplete()");
                        Toast.makeText(SubActivity.this, "Reported succesfully", Toast.LENGTH_LONG).show();


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });


            } else {
                Toast.makeText(SubActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Same flow as reportOnComment, but for a reply under a comment. The per-user report
         * document lives in the reply's RReport collection.
         */
        @JavascriptInterface
        public void reportToReply(final String currentQuestionID, final String commentID, final String replyID, final String commentInput, final String reportInput, final String reportType) {

            final String ReportMessage = policy.sanitize(reportInput).trim();
            final String Comment = policy.sanitize(commentInput).trim();

            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {

                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser == null) {
                    Toast.makeText(SubActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String UserId = firebaseUser.getUid();


                db = FirebaseFirestore.getInstance();

                // Path Comment/{question}/comment/{comment}/Reply/{reply}/RReport/{uid}, keyed by
                // the reporter, so a repeat report replaces the earlier one.
                final DocumentReference replyReport = db.collection("Comment").document(currentQuestionID).collection("comment").
                        document(commentID).collection("Reply")
                        .document(replyID).collection("RReport").document(UserId);

                // Despite its name, this refers to the reply document, whose Report counter goes
                // up on a first report.
                final DocumentReference commentDocument = db.collection("Comment").document(currentQuestionID).collection("comment").
                        document(commentID).collection("Reply").document(replyID);

                final DocumentReference adminReport = db.collection("commentReport").document();

                db.runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                        // Read first so the transaction can tell a first report from a repeat.
                        DocumentSnapshot myCommentSnapshot = transaction.get(replyReport);


                        Map<String, Object> myReport = new HashMap<>();
                        myReport.put("UserId", UserId);
                        myReport.put("ProfLink", Objects.toString(firebaseUser.getPhotoUrl(), null));
                        myReport.put("UserName", firebaseUser.getDisplayName());
                        myReport.put("Created", FieldValue.serverTimestamp());
                        myReport.put("Status", "OPEN");
                        myReport.put("CommentID", commentID);
                        myReport.put("ReplyID", replyID);
                        myReport.put("QuestionID", currentQuestionID);
                        myReport.put("Comment", Comment);
                        myReport.put("ReporType", reportType);
                        myReport.put("ReportMessage", ReportMessage);

                        if (myCommentSnapshot.exists()) {
                            //already reported
                            transaction.set(replyReport, myReport);

                        } else {
                            transaction.set(replyReport, myReport);
                            transaction.update(commentDocument, "Report", FieldValue.increment(1));
                            // Like comment reports, reply reports add an auto-ID entry to
                            // commentReport only the first time this user reports the reply.
                            transaction.set(adminReport, myReport);

                        }

                        return null;
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Tells the page the reply report finished so it can close its form.
                        mywebView.loadUrl("javascript:minimizeReportToReplyComplete()");
                        Toast.makeText(SubActivity.this, "Reported succesfully", Toast.LENGTH_LONG).show();


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });


            } else {
                Toast.makeText(SubActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Replaces the text of the user's own reply and stamps it as edited. The page must pass
         * the UID it was loaded with, and a mismatch stops the call.
         */
        @JavascriptInterface
        public void updateReply(final String currentUserUID, final String currentQuesionKey, final String parentCommentKey, final String currentCommentkeyForEdit, final String commentMsge) {


            // The reply text is sanitized but not trimmed, unlike the report fields.
            final String commentMessage = policy.sanitize(commentMsge);

            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {

                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser == null) {
                    Toast.makeText(SubActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    // Posting to the view runs the page callback on the UI thread, which the
                    // bridge thread cannot use directly.
                    mywebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mywebView.loadUrl("javascript:manageLikeClickForQuestions()");
                        }
                    });
                    return;
                }

                // Guards against a page loaded for another account. The UID the page sends must
                // match the signed-in Firebase user.
                if (!firebaseUser.getUid().equals(currentUserUID)) {
                    Toast.makeText(SubActivity.this, "Please refresh your login.", Toast.LENGTH_SHORT).show();
                    return;
                }

                db = FirebaseFirestore.getInstance();
                WriteBatch batch = db.batch();
                final DocumentReference replyRef = db.collection("Comment").document(currentQuesionKey).collection("comment").document(parentCommentKey).collection("Reply").document(currentCommentkeyForEdit);

                // The field names CmentMsge and Edited must match the ones the page reads from
                // reply documents. Both updates commit together.
                batch.update(replyRef, "CmentMsge", commentMessage);
                batch.update(replyRef, "Edited", FieldValue.serverTimestamp());

                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Only a successful commit shows the toast and calls cancelEditReply.
                        // Failures go to the failure listener.
                        if (!task.isSuccessful()) return;
                        Toast.makeText(SubActivity.this, "The comment updated successfully.", Toast.LENGTH_SHORT).show();
                        mywebView.loadUrl("javascript:cancelEditReply()");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                Toast.makeText(SubActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
                mywebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mywebView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
            }

        }

        /**
         * Deletes the user's reply and its copy under the user's myComment collection, and lowers
         * the user's and the question's comment counters, all in one batch.
         */
        @JavascriptInterface
        public void deleteReplyJE(final String currentUserUID, final String currentQuesionKey, final String parentCommentKey, final String currentCommentkeyForEdit) {

            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {

                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser == null) {
                    Toast.makeText(SubActivity.this, "User authentication is failed.", Toast.LENGTH_SHORT).show();
                    mywebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mywebView.loadUrl("javascript:manageLikeClickForQuestions()");
                        }
                    });
                    return;
                }


                String userIds = firebaseUser.getUid();

                if (!userIds.equals(currentUserUID)) {
                    Toast.makeText(SubActivity.this, "Please refresh your login.", Toast.LENGTH_SHORT).show();
                    return;
                }

                db = FirebaseFirestore.getInstance();
                WriteBatch batch = db.batch();

                final DocumentReference currentUserRef = db.collection("Users").document(userIds);
                final DocumentReference replyRef = db.collection("Comment").document(currentQuesionKey).collection("comment").document(parentCommentKey).collection("Reply").document(currentCommentkeyForEdit);
                // The user's own record of the reply uses the same key as the reply document.
                final DocumentReference currentUserMyCommentRef = db.collection("Users").document(userIds).collection("myComment").document(currentCommentkeyForEdit);
                final DocumentReference totalCommentQuestionRef = db.collection("Questions").document(currentQuesionKey);

                // All four operations commit atomically. update fails if the Users or Questions
                // document is missing, and then nothing is deleted.
                batch.delete(replyRef);
                batch.delete(currentUserMyCommentRef);
                batch.update(currentUserRef, "TotalCommentByYou", FieldValue.increment(-1));
                // The question document's ID is the question key the page passed, which matches
                // the numbered Questions IDs used by addQuestionJE.
                batch.update(totalCommentQuestionRef, "Comment", FieldValue.increment(-1));

                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(SubActivity.this, "The comment was deleted successfully.", Toast.LENGTH_SHORT).show();
                        // Calls the same page function as a finished edit, so the page closes its
                        // edit state after the delete.
                        mywebView.loadUrl("javascript:cancelEditReply()");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                Toast.makeText(SubActivity.this, "You are not logged in to this app", Toast.LENGTH_SHORT).show();
                mywebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mywebView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
            }


        }

        /**
         * Posts a short note. Its title is appended as a list item to the overall and subject
         * index HTML, and the note is stored under the next overall number, all in one
         * transaction.
         */
        @JavascriptInterface
        public void addArticleJE(final String articleHeading, final String articleBodyInput, final String subjectCode) {

            Log.d(TAG, "ArticleHeading: " + articleHeading);
            Log.d(TAG, "ArticleBody: " + articleBodyInput);
            Log.d(TAG, "SubjectCode: " + subjectCode);
            // Body and heading pass through the sanitizer before they are stored or placed in the
            // index markup.
            final String myArticleBody = policy.sanitize(articleBodyInput);
            final String myArticleHeading = policy.sanitize(articleHeading);

            Log.d(TAG, "ArticleHeading Sanitized: " + myArticleHeading);
            Log.d(TAG, "ArticleBody Sanitized: " + myArticleBody);

            // Throws NumberFormatException on non-numeric input, before any Firestore work. The
            // parsed value picks the subject index document.
            final Integer subjectCodeForData = Integer.parseInt(subjectCode);


            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {

                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser == null) {
                    Toast.makeText(SubActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String UserId = firebaseUser.getUid();


                db = FirebaseFirestore.getInstance();

                // indexAll/0 holds the index of all notes. indexAll/{subject} holds one subject's
                // index, for example indexAll/4 for subject code 4.
                final DocumentReference masterArticleRef = db.collection("indexAll").document(String.valueOf(0));
                final DocumentReference subjectArticleRef = db.collection("indexAll").document(String.valueOf(subjectCodeForData));

                final DocumentReference currentUserRef = db.collection("Users").document(UserId);

                db.runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                        DocumentSnapshot masterArticleSnapshot = transaction.get(masterArticleRef);
                        DocumentSnapshot subjectArticleSnapshot = transaction.get(subjectArticleRef);

                        // Missing documents or sequence fields make the unboxing throw, which
                        // fails the transaction and shows the error toast.
                        masterSeq = masterArticleSnapshot.getLong("sequence");
                        masterSeq++;

                        Log.d(TAG, "masterSeq: " + masterSeq);

                        long subjectSeq = subjectArticleSnapshot.getLong("sequence");
                        subjectSeq++;
                        Log.d(TAG, "subjectSeq: " + subjectSeq);

                        // If an html field is missing, string concatenation turns the null into
                        // the text "null" at the start of the new index.
                        String master_String = masterArticleSnapshot.getString("html");
                        String subject_String = subjectArticleSnapshot.getString("html");

                        String updatedMasterIndex, updatedSubjectIndex;

                        // For example, with master sequence 7 and heading "Tenses", the item
                        // becomes <li class="myAList" onclick = "loadArticle(8)">Tenses</li>
                        // appended to the old HTML.
                        updatedMasterIndex = master_String + "<li class=\"myAList\" onclick = \"loadArticle(" + masterSeq + ")\">" + myArticleHeading.trim() + "</li>";
                        updatedSubjectIndex = subject_String + "<li class=\"myAList\" onclick = \"loadArticle(" + subjectSeq + ")\">" + myArticleHeading.trim() + "</li>";

                        // Index text and sequence numbers are written in the same transaction, so
                        // the list item and its number always change together.
                        transaction.update(masterArticleRef,"html",updatedMasterIndex);
                        transaction.update(subjectArticleRef,"html",updatedSubjectIndex);

                        transaction.update(masterArticleRef,"sequence",masterSeq);
                        transaction.update(subjectArticleRef,"sequence",subjectSeq);

                        Log.d(TAG,"masterIndex: "+updatedMasterIndex);
                        Log.d(TAG,"subjectIndex: "+updatedSubjectIndex);


                        // The article's document ID is the new master sequence, which is the
                        // number passed to loadArticle in the index item.
                        final DocumentReference articleRef = db.collection("article").document(String.valueOf(masterSeq));
                        Map<String, Object> article = new HashMap<>();

                        article.put("masterSeq", masterSeq);
                        article.put("subjectSeq", subjectSeq);

                        article.put("UID", UserId);
                        article.put("userName", firebaseUser.getDisplayName());
                        article.put("profURL", Objects.toString(account.getPhotoUrl(), null));
                        article.put("body", myArticleBody);
                        article.put("bookMarks", 0);
                        article.put("comments", 0);
                        article.put("created", FieldValue.serverTimestamp());
                        article.put("heading", myArticleHeading);
                        article.put("likes", 0);
                        article.put("modified", FieldValue.serverTimestamp());
                        article.put("report", 0);
                        article.put("share", 0);
                        article.put("subjectCode", subjectCodeForData);

                        transaction.set(articleRef, article);
                        // Counts the note for the author on the server, without a read.
                        transaction.update(currentUserRef, "TotalNotePosted", FieldValue.increment(1));

                        return null;
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(SubActivity.this, "Short Note Posted Successfully!", Toast.LENGTH_SHORT).show();

                        // Opens the new note using masterSeq as the last transaction attempt set
                        // it.
                        mywebView.loadUrl("javascript:loadMyCurrentArticle("+masterSeq+")");


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });


            } else {
                Toast.makeText(SubActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Creates a new Post document with the user's sanitized answer and raises a counter on the
         * user's UserNonProfData document. An anonymousStatus of 1 hides the author's name and
         * photo.
         */
        @JavascriptInterface
        public void submitAnswersJE(String answerInput, int anonymousStatus){
            Log.d(TAG,"submitAnswersJE called from JE");
            String myAnswer= policy.sanitize(answerInput);

            Log.d(TAG,"anonymaStat: "+anonymousStatus);

            account = GoogleSignIn.getLastSignedInAccount(SubActivity.this);
            if (account != null) {

                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser == null) {
                    Toast.makeText(SubActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String UserId = firebaseUser.getUid();
                // Defaults used for anonymous posts. Only anonymousStatus equal to 1 keeps them,
                // and any other value replaces them with the Firebase profile.
                String myUserName= "Anonymas";
                String myProfLink="";

                if(anonymousStatus !=1){
                     myUserName =firebaseUser.getDisplayName();
                    myProfLink = Objects.toString(firebaseUser.getPhotoUrl(), null);

                }

                db = FirebaseFirestore.getInstance();

                final DocumentReference userNonProf = db.collection("UserNonProfData").document(UserId);
                // An auto-ID reference has its ID as soon as it is created, so the post can store
                // its own ID in AnswerID within the same write.
                final DocumentReference postRec = db.collection("Post").document();
                String postId = postRec.getId();
                WriteBatch batch = db.batch();

                Map<String, Object> richPostData = new HashMap<>();
                richPostData.put("UID",UserId);
                richPostData.put("UserName", myUserName);
                richPostData.put("ProfLink",myProfLink);
                // Fixed source tag, so this app's posts can be told apart. Question fields stay
                // empty because this call posts without a question.
                richPostData.put("AppSource","VBA");
                richPostData.put("AnswerID",postId);
                richPostData.put("QuestionID","");
                richPostData.put("QuestionText","");
                richPostData.put("AnswerText",myAnswer);
                richPostData.put("Created",FieldValue.serverTimestamp());
                richPostData.put("Modified",FieldValue.serverTimestamp());
                richPostData.put("View",0);
                richPostData.put("Like",0);
                richPostData.put("Report",0);
                richPostData.put("Comment",0);

                batch.set(postRec,richPostData);

                // update requires the UserNonProfData document to exist. If it does not, the batch
                // fails and the post is not created either.
                batch.update(userNonProf,"Like",FieldValue.increment(1));
                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(SubActivity.this, "Your query posted successfully", Toast.LENGTH_SHORT).show();
                        // Closes the activity after success, then posts the page's
                        // answerSumittedSuccessfully call through the view's queue.
                        onBackPressed();
                        mywebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mywebView.loadUrl("javascript:answerSumittedSuccessfully()");
                            }
                        });


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SubActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });




            } else {
                Toast.makeText(SubActivity.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }


        }


    }

}
