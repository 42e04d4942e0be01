/*
 * Checks under Robolectric how the app's web tabs and placeholder screens behave: each test mounts
 * a fragment in a fresh FragmentActivity and drives the WebView's shadowed clients directly. The
 * tests cover the start URL and user-agent tail, and how shouldOverrideUrlLoading sorts links:
 * kept in the page, handed to SubActivity or ArticleActivity with mUrl and mTitle extras, opened
 * as an ACTION_VIEW intent, or consumed with nothing started. They also cover the error-page
 * fallback and the file-chooser round trip. The helpers share one flow: show mounts a tab, page,
 * client and chrome reach its WebView, follow clicks a link and drains the main looper, and next
 * pops the host's started intents.
 */
package app.welmerel.english;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.welmerel.english.ui.Blog;
import app.welmerel.english.ui.BookList;
import app.welmerel.english.ui.Favorite;
import app.welmerel.english.ui.StartQuiz;
import app.welmerel.english.ui.Syllabus;
import app.welmerel.english.ui.Videos;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class TabPagesTest {

    /**
     * The asset page a tab loads in place of a page that failed as a whole; tests compare it with
     * the WebView's last loaded URL.
     */
    private static final String ERROR_PAGE = "file:///android_asset/index-error.html";
    /**
     * A fixed token placed in link URLs below; links carrying it must stay in the page and start
     * nothing.
     */
    private static final String TOKEN = "808b1a44c9e3df6c1b51ebfb7dae6686";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStandIns();
    }

    @Test
    public void tabsLoadStartPageWithTheirAgentAndHandEverySecondSiteLinkOn() {
        checkCountedTab(new one(), "https://portal.learnhub.example/p/home-tab-webview.html?m=1",
                "wbcsmcqappslidemain1.0", "https://portal.learnhub.example/p/", SubActivity.class, "Learn Hub");
        checkCountedTab(new four(), "https://portal.learnhub.example/p/latest.html?m=1",
                "wbcsblog/7.0 (Android, Tablet1)", "https://m.portal.learnhub.example/p/", SubActivity.class, "Learn Hub");
        checkCountedTab(new two(), "https://learn.demo-site.example/p/notes-index.html?m=1",
                "demoblog/7.0 (Android, Tablet1)", "https://learn.demo-site.example/p/", ArticleActivity.class, "Demo Learning App");
    }

    /**
     * Shared check for the three counting tabs: the first site link stays in the page (false, no
     * intent), the second returns true and starts target with mUrl and mTitle, and the third stays
     * again. The agent must be the tail of the user-agent string, after "; ".
     */
    private void checkCountedTab(Fragment tab, String startUrl, String agent, String site, Class<? extends Activity> target, String title) {
        show(tab);
        assertEquals(startUrl, shadowOf(page(tab)).getLastLoadedUrl());
        assertTrue(page(tab).getSettings().getUserAgentString().endsWith("; " + agent));

        assertFalse(follow(tab, site + "a.html"));
        assertNull(next(tab));
        assertTrue(follow(tab, site + "b.html"));
        Intent handOff = next(tab);
        assertEquals(target.getName(), handOff.getComponent().getClassName());
        assertEquals(site + "b.html", handOff.getStringExtra("mUrl"));
        assertEquals(title, handOff.getStringExtra("mTitle"));
        // The hand-off is only complete if the target screen really opens the URL it was given.
        assertLoadsInside(target, handOff);
        assertFalse(follow(tab, site + "c.html"));
        assertNull(next(tab));
    }

    @Test
    public void socialTabHandsQuestionAndAnswerPagesOnAndDropsOtherHosts() {
        five tab = show(new five());
        assertEquals("https://portal.learnhub.example/p/user-post-home.html?m=1", shadowOf(page(tab)).getLastLoadedUrl());
        assertTrue(page(tab).getSettings().getUserAgentString().endsWith("; wbcsblog/7.0 (Android, Tablet1)"));
        // The page reaches the app through a MethodCalled object registered under this bridge
        // name.
        assertTrue(shadowOf(page(tab)).getJavascriptInterface("AndroidRequestHandler") instanceof MethodCalled);

        // Unlike the counting tabs, ordinary site links never hand off here; only the answer page
        // does.
        assertFalse(follow(tab, "https://portal.learnhub.example/p/a.html"));
        assertFalse(follow(tab, "https://portal.learnhub.example/p/b.html"));
        assertNull(next(tab));
        String answer = "https://portal.learnhub.example/p/write-answer.html?q=7";
        assertTrue(follow(tab, answer));
        Intent handOff = next(tab);
        assertEquals(SubActivity.class.getName(), handOff.getComponent().getClassName());
        assertEquals(answer, handOff.getStringExtra("mUrl"));
        assertEquals("Learn Hub", handOff.getStringExtra("mTitle"));
        assertLoadsInside(SubActivity.class, handOff);

        // True with no intent: this tab consumes other hosts, whereas four opens the same URL as a
        // view intent in checkCustomTab.
        assertTrue(follow(tab, "https://elsewhere.example/x"));
        assertNull(next(tab));
    }

    @Test
    public void otherHostsOpenInACustomTab() {
        // A host that only adds a prefix, xportal against portal, counts as another host, so the
        // site match is on the whole host.
        checkCustomTab(new one(), "https://xportal.learnhub.example/p/a.html");
        checkCustomTab(new four(), "https://elsewhere.example/x");
        checkCustomTab(new two(), "https://xlearn.demo-site.example/p/a.html");
        // A mailto link takes the same view-intent path as web links.
        checkCustomTab(new six(), "mailto:help@elsewhere.example");
    }

    /**
     * Expects exactly one ACTION_VIEW intent whose data is the link itself; the second next()
     * being null shows nothing else was started.
     */
    private void checkCustomTab(Fragment tab, String url) {
        show(tab);
        assertTrue(follow(tab, url));
        Intent view = next(tab);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
        assertNull(next(tab));
    }

    @Test
    public void fixedTokenLinksStayInThePageAndOnlySiteLinksHandOff() {
        // Each pass mounts a new fragment in a new host, so the intents seen belong to that tab
        // alone.
        for (Fragment tab : new Fragment[] {new one(), new four()}) {
            show(tab);
            assertFalse(follow(tab, "https://cdn-" + TOKEN + ".example/a.html"));
            assertFalse(follow(tab, "https://cdn-" + TOKEN + ".example/b.html"));
            assertNull(next(tab));
            // The return value is not checked here; only the SubActivity started after the two
            // token links is.
            follow(tab, "https://portal.learnhub.example/p/c.html");
            assertEquals(SubActivity.class.getName(), next(tab).getComponent().getClassName());
        }
        two notes = show(new two());
        assertFalse(follow(notes, "https://files.example/" + TOKEN + "/a.pdf"));
        assertFalse(follow(notes, "https://files.example/" + TOKEN + "/b.pdf"));
        assertNull(next(notes));
        // Upper-case host letters still match the site and hand off to ArticleActivity.
        follow(notes, "https://LEARN.demo-site.example/p/c.html");
        assertEquals(ArticleActivity.class.getName(), next(notes).getComponent().getClassName());
    }

    @Test
    public void failedLoadsShowTheErrorPage() {
        for (Fragment tab : new Fragment[] {new one(), new four(), new five()}) {
            show(tab);
            String start = shadowOf(page(tab)).getLastLoadedUrl();
            // An error on a subresource (not the main frame) must leave the loaded page alone.
            client(tab).onReceivedError(page(tab), TestSupport.request("https://ads.example/banner.png", false), null);
            assertEquals(start, shadowOf(page(tab)).getLastLoadedUrl());
            client(tab).onReceivedError(page(tab), TestSupport.request(start, true), null);
            assertEquals(ERROR_PAGE, shadowOf(page(tab)).getLastLoadedUrl());
        }
        four latest = show(new four());
        // The older four-argument callback, here with code -2, also leads four to the error page.
        client(latest).onReceivedError(page(latest), -2, "offline", "https://portal.learnhub.example/p/latest.html?m=1");
        assertEquals(ERROR_PAGE, shadowOf(page(latest)).getLastLoadedUrl());

        one english = show(new one());
        // For one, the same old-style error instead switches the cache mode to
        // LOAD_CACHE_ELSE_NETWORK and reloads the start page, although the failing URL was a.html.
        client(english).onReceivedError(page(english), -2, "offline", "https://portal.learnhub.example/p/a.html");
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, page(english).getSettings().getCacheMode());
        assertEquals("https://portal.learnhub.example/p/home-tab-webview.html?m=1", shadowOf(page(english)).getLastLoadedUrl());
    }

    @Test
    public void socialTabHandsThePickedFileToThePage() {
        five tab = show(new five());
        List<Uri[]> delivered = new ArrayList<>();

        // The list stands in for the ValueCallback; true tells the WebView that the tab took over
        // the chooser.
        assertTrue(chrome(tab).onShowFileChooser(page(tab), delivered::add, null));

        IntentForResult chooser = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("*/*", content.getType());
        assertTrue(content.hasCategory(Intent.CATEGORY_OPENABLE));

        Uri picked = Uri.parse("content://media/external/images/7");
        // Feeding the result back through the host activity must reach the fragment's callback
        // once, with a one-element array.
        shadowOf(tab.getActivity()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, delivered.size());
        assertArrayEquals(new Uri[] {picked}, delivered.get(0));
    }

    @Test
    public void cancelledOrEmptyPickHandsNoFile() {
        five tab = show(new five());
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();

        chrome(tab).onShowFileChooser(page(tab), first::add, null);
        IntentForResult chooser = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
        // Cancelling still answers the callback, with null, so the page is not left waiting.
        shadowOf(tab.getActivity()).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, first.size());
        assertNull(first.get(0));

        chrome(tab).onShowFileChooser(page(tab), second::add, null);
        // Opening a second chooser must not call the first callback again.
        assertEquals(1, first.size());
        chooser = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
        // RESULT_OK with no data also yields null rather than an empty array.
        shadowOf(tab.getActivity()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, second.size());
        assertNull(second.get(0));
    }

    @Test
    public void latestMcqTabLoadsItsPageAndHandsQuestionsOn() {
        six tab = show(new six());
        assertEquals("https://learn.demo-site.example/p/latest-mcq-question.html?m=1", shadowOf(page(tab)).getLastLoadedUrl());
        assertTrue(page(tab).getSettings().getUserAgentString().endsWith("; demoblog/7.0 (Android, Tablet1)"));
        assertTrue(shadowOf(page(tab)).getJavascriptInterface("AndroidRequestHandler") instanceof MethodCalled);

        // Ordinary site links stay in the page; only the question URL is handed off.
        assertFalse(follow(tab, "https://learn.demo-site.example/p/a.html"));
        assertFalse(follow(tab, "https://learn.demo-site.example/p/b.html"));
        assertNull(next(tab));
        String question = "https://learn.demo-site.example/p/load-question-from-url.html?id=42";
        assertTrue(follow(tab, question));
        Intent handOff = next(tab);
        assertEquals(SubActivity.class.getName(), handOff.getComponent().getClassName());
        assertEquals(question, handOff.getStringExtra("mUrl"));
        assertEquals("WBPSC MCQ", handOff.getStringExtra("mTitle"));
        assertLoadsInside(SubActivity.class, handOff);
    }

    @Test
    public void placeholderScreensAndMcqActivityShowTheirLayouts() {
        // Screens and labels are matched by index, so both arrays must stay in the same order.
        Fragment[] screens = {Blog.newInstance(), BookList.newInstance(), Favorite.newInstance(),
                StartQuiz.newInstance(), Syllabus.newInstance(), Videos.newInstance()};
        String[] labels = {"Blog", "Book list", "Favorite", "Start quiz", "Syllabus", "Videos"};
        for (int i = 0; i < screens.length; i++) {
            show(screens[i]);
            assertEquals(labels[i], firstText(screens[i].getView()));
        }
        // MCQ is an activity, not a fragment, so it is built directly and its content root
        // searched.
        MCQ mcq = Robolectric.buildActivity(MCQ.class).setup().get();
        assertEquals("MCQ", firstText(mcq.findViewById(android.R.id.content)));
    }

    /**
     * Follows the first child down until it reaches a TextView; a view that is neither TextView
     * nor ViewGroup throws ClassCastException, and an empty group gives null and then a
     * NullPointerException.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return firstText(((ViewGroup) view).getChildAt(0));
    }

    /**
     * commitNow creates the fragment's view before returning, so page() works at once; every call
     * builds a new host, so next() never sees intents from earlier tabs.
     */
    private static <T extends Fragment> T show(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static WebView page(Fragment tab) {
        // A tab must hold its WebView under R.id.webviewFrag, or this is null and the shadow calls
        // fail.
        return tab.getView().findViewById(R.id.webviewFrag);
    }

    private static WebViewClient client(Fragment tab) {
        return shadowOf(page(tab)).getWebViewClient();
    }

    private static WebChromeClient chrome(Fragment tab) {
        return shadowOf(page(tab)).getWebChromeClient();
    }

    private static boolean follow(Fragment tab, String url) {
        // True means the tab handled the link itself. Idling afterwards runs whatever the client
        // posted to the main thread, so next() sees intents started there.
        boolean kept = client(tab).shouldOverrideUrlLoading(page(tab), url);
        TestSupport.idle();
        return kept;
    }

    private static void assertLoadsInside(Class<? extends Activity> screen, Intent handOff) {
        // Starts the target with the hand-off intent and checks that its own WebView
        // (R.id.webview) loaded mUrl and that it launched nothing further.
        Activity activity = Robolectric.buildActivity(screen, handOff).setup().get();
        assertEquals(handOff.getStringExtra("mUrl"), shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Intent next(Fragment tab) {
        // Each call consumes one started intent; null means none is left.
        return shadowOf(tab.getActivity()).getNextStartedActivity();
    }
}
