/*
 * Tests SubQuiz: loading the quiz URL with its title and user agent, the progress frame, the
 * report menus and reload, and home. It also covers the confirmation asked when leaving a quiz in
 * progress, routing links to a custom tab, and the error page and offline toasts. open builds the
 * activity from an intent with mUrl and mTitle and idles the looper. The small helpers read the
 * WebView, its last loaded URL and the toolbar title.
 */
package app.welmerel.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubQuizTest {

    private static final String QUIZ = "https://portal.learnhub.example/p/quiz-polity.html?m=1";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStandIns();
    }

    private static SubQuiz open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubQuiz.class)
                .putExtra("mUrl", QUIZ)
                .putExtra("mTitle", "Polity Quiz");
        SubQuiz activity = Robolectric.buildActivity(SubQuiz.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static WebView webView(SubQuiz activity) {
        return activity.findViewById(R.id.webview);
    }

    private static String lastUrl(SubQuiz activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static String title(SubQuiz activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void quizPageLoadsWithTitleProgressAndMenus() {
        SubQuiz activity = open();
        WebView page = webView(activity);

        assertEquals(QUIZ, lastUrl(activity));
        assertEquals("Polity Quiz", title(activity));
        // The quiz screen appends its own user agent suffix, different from SubActivity's.
        assertTrue(page.getSettings().getUserAgentString().endsWith("; wbcspre2020/1.1 (Android, Tablet3)"));
        assertNotNull(shadowOf(page).getJavascriptInterface("AndroidRequestHandler"));

        View frame = activity.findViewById(R.id.frameLayout);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 30);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(30, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, frame.getVisibility());

        activity.loadCompleteReport(new RoboMenuItem());
        assertEquals("https://portal.learnhub.example/p/quiz-summary-reportq.html?m=1", lastUrl(activity));
        assertEquals("Complete Report", title(activity));
        activity.loadLastReport(new RoboMenuItem());
        assertEquals("https://portal.learnhub.example/p/quiz-report-card.html?m=1", lastUrl(activity));
        assertEquals("Last Quiz Analysis", title(activity));

        // onPageFinished records the URL shown, fragment included. Reload then loads that URL even
        // though the complete report was requested after it.
        String shown = "https://portal.learnhub.example/p/quiz-report-card.html?m=1#q4";
        shadowOf(page).getWebViewClient().onPageFinished(page, shown);
        activity.loadCompleteReport(new RoboMenuItem());
        activity.reloadPage(new RoboMenuItem());
        assertEquals(shown, lastUrl(activity));

        // Home finishes the quiz screen and starts MainActivity.
        activity.loadHome(new RoboMenuItem());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backDuringQuizAsksFirstAndYesLeaves() {
        SubQuiz activity = open();
        WebView page = webView(activity);
        // Starting the in-progress page makes back ask for confirmation instead of leaving.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://portal.learnhub.example/p/quiz-in-progress.html", null);

        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(activity.isFinishing());

        // The negative button only closes the dialog. The positive button on a second back press
        // finishes the activity.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOutsideQuizLeavesAtOnce() {
        SubQuiz activity = open();

        // With no in-progress page started, back finishes at once and no dialog is created.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void linksStayOnPortalOthersGoToCustomTab() {
        SubQuiz activity = open();
        WebView page = webView(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();

        String next = "https://portal.learnhub.example/p/quiz-in-progress.html";
        assertFalse(client.shouldOverrideUrlLoading(page, next));
        assertEquals(next, lastUrl(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A longer host that begins with the portal's name, and a URL naming the portal only in
        // its query, both go to a custom tab. The WebView keeps the last allowed URL.
        for (String outside : new String[] {"https://portal.learnhub.example.evil.example/p", "https://other.example/?portal.learnhub.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(page, outside));
            Intent tab = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals(Uri.parse(outside), tab.getData());
        }
        assertEquals(next, lastUrl(activity));
    }

    @Test
    public void loadErrorShowsErrorPageAndOfflineMenusShowToasts() {
        SubQuiz activity = open();
        WebView page = webView(activity);
        String failing = "https://portal.learnhub.example/p/quiz-2.html";
        String errorPage = "file:///android_asset/index-error.html?m=1";
        WebViewClient client = shadowOf(page).getWebViewClient();

        // An error on the ad script leaves the quiz URL loaded and shows no toast. The older error
        // callback loads the asset error page and shows the offline toast.
        client.onReceivedError(page, TestSupport.request("https://ads.example/banner.js", false), null);
        assertEquals(QUIZ, lastUrl(activity));
        assertNull(ShadowToast.getTextOfLatestToast());
        client.onReceivedError(page, -2, "offline", failing);
        assertEquals(errorPage, lastUrl(activity));
        assertEquals("Please turn on the internet and refresh again", ShadowToast.getTextOfLatestToast());
        // Starting and finishing the error page does not replace the remembered URL, so reload
        // loads the failing quiz page.
        client.onPageStarted(page, errorPage, null);
        client.onPageFinished(page, errorPage);
        activity.reloadPage(new RoboMenuItem());
        assertEquals(failing, lastUrl(activity));

        // While offline, all three menus show a toast and load nothing.
        TestSupport.goOffline(activity);
        ShadowToast.reset();
        activity.loadCompleteReport(new RoboMenuItem());
        activity.loadLastReport(new RoboMenuItem());
        activity.reloadPage(new RoboMenuItem());
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Please turn on your internet!", ShadowToast.getTextOfLatestToast());
        assertEquals(failing, lastUrl(activity));
    }
}
