/*
 * Tests SubActivity's screen as a whole: loading the start URL with the toolbar title, the user
 * agent, the progress frame and the menu actions. It also covers horizontal swipes that call page
 * script, routing links between the WebView, ArticleActivity and a custom tab, error and offline
 * toasts, the image file chooser, and the profile check run at startup. open builds the activity
 * from an intent carrying mUrl and mTitle and then idles. The other helpers read the WebView's
 * last URL, feed a swipe of touch events, and check that the next started intent is a custom tab.
 */
package app.welmerel.english;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {

    private static final String PAGE = "https://mcq.learnhub.example/p/polity-set-1.html";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStandIns();
    }

    private static SubActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("mUrl", url)
                .putExtra("mTitle", "Polity");
        SubActivity activity = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static String lastUrl(SubActivity activity) {
        return shadowOf(activity.mywebView).getLastLoadedUrl();
    }

    private static void swipe(WebView view, float dx, float dy) {
        // Sends DOWN at (500, 500), three MOVE events each a third further along, then UP at the
        // full offset 40 ms after DOWN. With dx -300 the moves reach x 400, 300 and 200, and UP
        // lands at 200.
        long t = SystemClock.uptimeMillis();
        float x = 500, y = 500;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 3, y + dy * i / 3, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static void assertCustomTab(Activity activity, String url) {
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse(url), tab.getData());
        // A custom tab shows up as an ACTION_VIEW intent for the URL that carries the Custom Tabs
        // session extra.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void sitePageLoadsWithTitleProgressMenusAndBack() {
        SubActivity activity = open(PAGE);

        assertEquals(PAGE, lastUrl(activity));
        assertEquals("Polity", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The default user agent gets this app suffix appended.
        assertTrue(activity.mywebView.getSettings().getUserAgentString().endsWith("; wbcsmcqapp/8.0 (Android, Tablet1)"));
        assertNotNull(shadowOf(activity.mywebView).getJavascriptInterface("AndroidRequestHandler"));
        assertNotNull(shadowOf(activity.mywebView).getJavascriptInterface("Interceptor"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        View frame = activity.findViewById(R.id.frameLayout);
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        // Progress below 100 shows the frame and sets the bar; 100 hides the frame.
        shadowOf(activity.mywebView).getWebChromeClient().onProgressChanged(activity.mywebView, 40);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(activity.mywebView).getWebChromeClient().onProgressChanged(activity.mywebView, 100);
        assertEquals(View.GONE, frame.getVisibility());

        // The favourite menu loads its page and retitles the toolbar. The reload that follows
        // loads PAGE, not the favourite URL.
        activity.loadFavourite(new RoboMenuItem());
        assertEquals("https://mcq.learnhub.example/p/favorite-mcq.html?m=1", lastUrl(activity));
        assertEquals("Favorite MCQ", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        activity.reloadPage(new RoboMenuItem());
        assertEquals(PAGE, lastUrl(activity));

        // Home tells the page to stop through stopItNow, then finishes.
        activity.loadHome(new RoboMenuItem());
        assertEquals("javascript:stopItNow()", lastUrl(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeLeftAndRightCallThePageAndShortOrVerticalMovesDoNot() {
        SubActivity activity = open(PAGE);

        // A 300-pixel leftward swipe calls functionIncByJSIF, and a rightward one calls
        // functionDecByJSIF.
        swipe(activity.mywebView, -300, 0);
        assertEquals("javascript:functionIncByJSIF()", lastUrl(activity));
        swipe(activity.mywebView, 300, 0);
        assertEquals("javascript:functionDecByJSIF()", lastUrl(activity));

        // A 60-pixel move and moves with 300 pixels of vertical travel leave the last URL where it
        // was.
        swipe(activity.mywebView, -60, 0);
        swipe(activity.mywebView, -60, 300);
        swipe(activity.mywebView, 60, -300);
        assertEquals("javascript:functionDecByJSIF()", lastUrl(activity));
    }

    @Test
    public void nonSiteStartUrlOpensCustomTab() {
        // The site's host appears only in the query, so the start URL opens in a custom tab and
        // the WebView loads nothing.
        SubActivity activity = open("https://news.example/today?from=mcq.learnhub.example");

        assertCustomTab(activity, "https://news.example/today?from=mcq.learnhub.example");
        assertNull(lastUrl(activity));
    }

    @Test
    public void linksStayOnSiteOpenShortNotesOrGoToCustomTab() {
        SubActivity activity = open(PAGE);
        WebViewClient client = shadowOf(activity.mywebView).getWebViewClient();

        // Each of these three hosts is kept in the WebView: the method returns false and the URL
        // is loaded directly.
        for (String next : new String[] {"https://mcq.learnhub.example/p/polity-set-2.html",
                "https://portal.learnhub.example/p/write-answer.html?qid=7", "https://learn.demo-site.example/p/b.html"}) {
            assertFalse(client.shouldOverrideUrlLoading(activity.mywebView, next));
            assertEquals(next, lastUrl(activity));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        // article.html on the portal host opens ArticleActivity titled "Short Note" instead of
        // loading in place; that screen then loads the URL itself.
        String article = "https://portal.learnhub.example/p/article.html?id=7";
        assertTrue(client.shouldOverrideUrlLoading(activity.mywebView, article));
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(article, note.getStringExtra("mUrl"));
        assertEquals("Short Note", note.getStringExtra("mTitle"));
        ArticleActivity noteScreen = Robolectric.buildActivity(ArticleActivity.class, note).setup().get();
        assertEquals(article, shadowOf(noteScreen.mywebView).getLastLoadedUrl());
        assertNull(shadowOf(noteScreen).getNextStartedActivity());

        // Hosts that only contain a site name in the path or as a prefix of a longer host are sent
        // to a custom tab.
        for (String outside : new String[] {"https://other.example/x", "https://other.example/mcq.learnhub.example/p/article.html?id=7",
                "https://portal.learnhub.example.other.example/p/a.html"}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.mywebView, outside));
            assertCustomTab(activity, outside);
        }
    }

    @Test
    public void loadErrorAndOfflineMenusShowToasts() {
        SubActivity activity = open(PAGE);
        String failing = "https://mcq.learnhub.example/p/polity-set-3.html";
        // An error on the chart image request shows no toast.
        shadowOf(activity.mywebView).getWebViewClient().onReceivedError(activity.mywebView,
                TestSupport.request("https://mcq.learnhub.example/p/chart.png", false), null);
        assertNull(ShadowToast.getTextOfLatestToast());

        // The older error callback with code -2 shows the offline toast. Reload then loads the
        // failing URL, so that URL was kept.
        shadowOf(activity.mywebView).getWebViewClient().onReceivedError(activity.mywebView, -2, "offline", failing);
        assertEquals("Please turn on the internet and refresh again", ShadowToast.getTextOfLatestToast());
        activity.reloadPage(new RoboMenuItem());
        assertEquals(failing, lastUrl(activity));

        // While offline, the favourite and reload menus each show a toast and load nothing, so the
        // failing URL stays last.
        TestSupport.goOffline(activity);
        ShadowToast.reset();
        activity.loadFavourite(new RoboMenuItem());
        activity.reloadPage(new RoboMenuItem());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please turn on your internet!", ShadowToast.getTextOfLatestToast());
        assertEquals(failing, lastUrl(activity));
    }

    @Test
    public void pickedImageIsHandedToThePage() {
        SubActivity activity = open(PAGE);
        // A one-element array lets the lambda store the result it receives.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> received[0] = value;

        assertTrue(shadowOf(activity.mywebView).getWebChromeClient().onShowFileChooser(activity.mywebView, callback, null));
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The picked URI reaches the page's callback as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/7")));
        assertArrayEquals(new Uri[] {Uri.parse("content://media/external/images/7")}, received[0]);

        List<Uri[]> cancelled = new ArrayList<>();
        shadowOf(activity.mywebView).getWebChromeClient().onShowFileChooser(activity.mywebView, cancelled::add, null);
        // Cancelling calls the callback once, with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.size());
        assertNull(cancelled.get(0));
    }

    @Test
    public void existingProfileGetsLastLoginUpdated() {
        String uid = TestSupport.signInWithProfile("ann@example.com");
        // A timestamp one second after the epoch; startup replaces it with a new LastLogin.
        Timestamp old = new Timestamp(1, 0);
        TestSupport.ref("Users/" + uid).update("LastLogin", old);

        SubActivity activity = open(PAGE);

        assertEquals("Profile info already exist.", ShadowToast.getTextOfLatestToast());
        assertNotEquals(old, TestSupport.doc("Users/" + uid).getTimestamp("LastLogin"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingProfileOpensProfileScreen() {
        // A user signed in without a profile document is sent to CommentActivity.
        TestSupport.signIn("bob@example.com");

        SubActivity activity = open(PAGE);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void profileIsNotCheckedWithoutGoogleAccountAndFailsWithoutFirebaseUser() {
        // Without any sign-in there is no toast and nothing is started. With only a Google
        // account, startup reports "Failed to authenticate."
        SubActivity signedOut = open(PAGE);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signedOut).getNextStartedActivity());

        GoogleSignIn.getSignedInAccountFromIntent(TestSupport.pickedAccount("cy@example.com"));
        SubActivity googleOnly = open(PAGE);
        assertEquals("Failed to authenticate.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(googleOnly).getNextStartedActivity());
    }
}
