/*
 * Robolectric tests drive ArticleActivity through its start intent, menu handlers, WebViewClient
 * and the JavaScript bridge object it registers as ArticleInterceptor. They check the WebView's
 * last loaded URL, toasts, started activities and the Firestore documents that TestSupport reads.
 * Bridge calls go through js, which invokes the method by reflection and then lets queued work
 * finish, so assertions see completed writes and page callbacks. noteWithCommentAndReply builds
 * the note, comment and reply that the counter, like and ownership tests share.
 */
package app.welmerel.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.firestore.DocumentSnapshot;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    private static final String NOTE_URL = "https://lessons.example/p/article.html?id=1";

    private ArticleActivity activity;
    private WebView webView;
    /**
     * Held as Object because the bridge is only reached through reflection in call.
     */
    private Object page;

    @Before
    public void setUp() throws Exception {
        // Resetting before each test keeps sign-ins, counters and documents from one test out of
        // the next.
        TestSupport.resetStandIns();
    }

    @Test
    public void startLoadsNoteAndMenuGoesFavouriteReloadAndHome() {
        open(NOTE_URL);

        assertLoaded(NOTE_URL);
        assertTrue(webView.getSettings().getUserAgentString().endsWith("; wbcsmcqapp/8.0 (Android, Tablet1)"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Short Note", toolbar.getTitle());
        // A start URL on the lesson site opens inside the WebView, so no other activity is
        // started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.loadFavourite(new RoboMenuItem());
        assertLoaded("https://lessons.example/p/favorite-mcq.html?m=1");
        assertEquals("Favorite MCQ", toolbar.getTitle());
        // Reload goes back to NOTE_URL rather than the favourite page, so loadFavourite does not
        // change the page that reload targets.
        activity.reloadPage(new RoboMenuItem());
        assertLoaded(NOTE_URL);
        activity.loadHome(new RoboMenuItem());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOfflineAsksForInternet() {
        open(NOTE_URL);
        // Offline, the favourite menu only shows a toast, and the WebView keeps the note.
        TestSupport.goOffline(activity);

        activity.loadFavourite(new RoboMenuItem());

        assertToast("Please turn on your internet!");
        assertLoaded(NOTE_URL);
    }

    @Test
    public void foreignStartLinkOpensOnlyACustomTab() {
        // The lesson host appears here only in the path, so a check on the whole URL text would
        // keep this link inside. Instead the WebView loads nothing and a browser view is opened.
        String foreign = "https://elsewhere.example/lessons.example/a.html";
        open(foreign);

        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertCustomTab(foreign);
    }

    @Test
    public void linksRouteSiteAndArticleInsideExternalToCustomTab() {
        open(NOTE_URL);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Both lesson hosts and two subdomains of learnhub.example stay inside. The client returns
        // false yet loads each URL itself, as the last loaded URL shows.
        for (String site : new String[] {"https://lessons.example/p/verbs.html", "https://learn.demo-site.example/p/verbs.html",
                "https://mcq.learnhub.example/p/article.html?id=2", "https://portal.learnhub.example/p/article.html?id=3"}) {
            assertFalse(client.shouldOverrideUrlLoading(webView, site));
            assertLoaded(site);
        }
        // This link on another host is still kept in the WebView, unlike the two foreign links
        // below.
        String article = "https://cdn.example/808b1a44c9e3df6c1b51ebfb7dae6686/a.html";
        assertFalse(client.shouldOverrideUrlLoading(webView, article));
        assertLoaded(article);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Returning true hands the link to a browser view. The second URL names a learnhub host
        // only in its query, which does not count.
        for (String outside : new String[] {"https://www.wikipedia.org/", "https://elsewhere.example/?next=portal.learnhub.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, outside));
            assertCustomTab(outside);
        }
        assertLoaded(article);

        // An error for a request that is not the main frame, such as an image, is ignored: no
        // error page and no toast.
        client.onReceivedError(webView, TestSupport.request("https://lessons.example/p/chart.png", false), null);
        assertLoaded(article);
        assertNull(ShadowToast.getTextOfLatestToast());
        // A failing page reported through the older error callback swaps in the bundled error page
        // and shows a toast. The start and finish events of that error page below do not overwrite
        // the failed URL, so reload then retries down.html.
        client.onReceivedError(webView, -2, "offline", "https://lessons.example/p/down.html");
        assertLoaded("file:///android_asset/index-error.html");
        assertToast("Please turn on the internet and refresh again");
        client.onPageStarted(webView, "file:///android_asset/index-error.html", null);
        client.onPageFinished(webView, "file:///android_asset/index-error.html");
        activity.reloadPage(new RoboMenuItem());
        assertLoaded("https://lessons.example/p/down.html");
    }

    @Test
    public void postNoteAddsItToBothIndexesAndOpensIt() {
        String uid = TestSupport.signInWithProfile("ann@example.com");
        open(NOTE_URL);

        // Script tags are stripped from heading and body before storage. Subject 2 gives
        // subjectCode 2 and puts the list item into indexAll/0 and indexAll/2 only, each of those
        // sequences rises to 1, and the note is stored as article 1.
        js("addArticleJE", "Verbs<script>x()</script>", "<p>Use <b>is</b></p><script>x()</script>", "2");

        assertToast("Short Note Posted Successfully!");
        assertLoaded("javascript:loadMyCurrentArticle(1)");
        DocumentSnapshot note = TestSupport.doc("article/1");
        assertEquals("Verbs", note.getString("heading"));
        assertEquals("<p>Use <b>is</b></p>", note.getString("body"));
        assertEquals(uid, note.getString("UID"));
        assertEquals(2L, (long) note.getLong("subjectCode"));
        // Exact list markup the indexes store for note 1; clicking it makes the page call
        // loadArticle(1).
        String item = "<li class=\"myAList\" onclick = \"loadArticle(1)\">Verbs</li>";
        for (String index : new String[] {"indexAll/0", "indexAll/2"}) {
            assertEquals(1L, count(index, "sequence"));
            assertEquals(item, text(index, "html"));
        }
        assertEquals(0L, count("indexAll/1", "sequence"));
        assertEquals(1L, count("Users/" + uid, "TotalNotePosted"));
    }

    @Test
    public void commentReplyEditAndDeleteKeepCountersAndTellPage() {
        // An account without a photo leaves ProfLink unset on the comment.
        String uid = TestSupport.signInWithProfile(TestSupport.pickedAccountWithoutPhoto("ann@example.com"));
        open(NOTE_URL);
        String[] ids = noteWithCommentAndReply();
        String comment = "article/1/Comments/" + ids[0];
        String reply = comment + "/Reply/" + ids[1];
        assertNull(text(comment, "ProfLink"));
        assertLoaded("javascript:minimizeReplayToReplyCommentFromJSIF()");
        assertEquals("<i>Why?</i>", text(reply, "CommentMessage"));
        // The comment and the reply both count towards TotalCommentByYou, giving 2, while the
        // note's comments counter ignores the reply.
        assertCounts(1, 1, 2, comment, uid);

        // Edits pass the signed-in uid. Script tags are stripped from edited comments and bodies
        // just as from new posts.
        js("udpdateArticleComment", "1", ids[0], "<b>Better</b><script>x()</script>", uid);
        assertEquals("<b>Better</b>", text(comment, "CommentMessage"));
        assertLoaded("javascript:minimizeOnEditCommentSubmitted()");
        js("updateReplyArticle", uid, "1", ids[0], ids[1], "Because");
        assertEquals("Because", text(reply, "CommentMessage"));
        assertLoaded("javascript:cancelEditReply()");
        js("updateArticleBody", "1", "<p>New</p><script>x()</script>", uid);
        assertEquals("<p>New</p>", text("article/1", "body"));
        assertToast("Updated successfully.");

        // Deleting the reply lowers the comment's Reply count and the author's total but leaves
        // the note's comments count at 1.
        js("deleteReplyArticleJE", uid, "1", ids[0], ids[1]);
        assertFalse(TestSupport.doc(reply).exists());
        assertCounts(1, 0, 1, comment, uid);
        // Deleting the comment brings both remaining counters to 0.
        js("deleteArticleComment", "1", ids[0], uid);
        assertFalse(TestSupport.doc(comment).exists());
        assertEquals(0L, count("article/1", "comments"));
        assertEquals(0L, count("Users/" + uid, "TotalCommentByYou"));
        assertLoaded("javascript:minimizeOption()");
    }

    @Test
    public void likeThenUnlikePutsCountersBack() {
        String uid = TestSupport.signInWithProfile("ann@example.com");
        open(NOTE_URL);
        String[] ids = noteWithCommentAndReply();
        String comment = "article/1/Comments/" + ids[0];
        String reply = comment + "/Reply/" + ids[1];
        String reputation = "UserNonProfData/" + uid;

        // Each like is sent twice with status 1. Counts of 1 afterwards show that a repeated like
        // is not counted again.
        for (int status : new int[] {1, 1}) {
            js("updateLikeArticleJE", "1", status);
            js("updateLikeArticleCommentJE", "1", ids[0], status);
            js("likeReplyOfArticle", "1", ids[0], ids[1], status);
        }
        assertEquals(1L, count("article/1", "likes"));
        assertEquals(1L, count(comment, "Like"));
        assertEquals(1L, count(reply, "Like"));
        assertEquals(7L, count(reputation, "Like"));
        assertEquals(uid, text("article/1/Likes/" + uid, "UserId"));
        assertToast("Like updated");

        // Status 0 removes each like: counters and the reputation total return to 0, and the
        // per-user like documents are deleted.
        js("updateLikeArticleJE", "1", 0);
        js("updateLikeArticleCommentJE", "1", ids[0], 0);
        js("likeReplyOfArticle", "1", ids[0], ids[1], 0);
        assertEquals(0L, count("article/1", "likes"));
        assertEquals(0L, count(comment, "Like"));
        assertEquals(0L, count(reply, "Like"));
        assertEquals(0L, count(reputation, "Like"));
        assertFalse(TestSupport.doc("article/1/Likes/" + uid).exists());
        assertFalse(TestSupport.doc(comment + "/LikeDLike/" + uid).exists());
        assertFalse(TestSupport.doc(reply + "/RLike/" + uid).exists());
    }

    @Test
    public void pageBackClosesScreenAndAdsCallIsHarmless() {
        open(NOTE_URL);

        // The ads call leaves the screen open, while the page's back call finishes it.
        js("showInterestitialAds");
        assertFalse(activity.isFinishing());
        js("superBackUsingJS");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notSignedInWritesNothing() {
        open(NOTE_URL);

        // Each write path checks sign-in itself and answers with its own toast or page callback.
        js("addArticleJE", "Verbs", "<p>x</p>", "1");
        assertToast("Please login before continue.");
        js("updateLikeArticleJE", "1", 1);
        assertToast("You are not logged in to this app");
        js("deleteReplyArticleJE", "u", "1", "c", "r");
        assertLoaded("javascript:manageLikeClickForQuestions()");

        // Only a Google account is picked here, and the comment-like call below still fails
        // authentication.
        GoogleSignIn.getSignedInAccountFromIntent(TestSupport.pickedAccount("ann@example.com"));
        // Called on the bridge thread without idling, the toast appears at once, but the page
        // callback is queued and arrives only after TestSupport.idle.
        TestSupport.onBridgeThread(() -> call(page, "updateLikeArticleCommentJE", "1", "c", 1));
        assertToast("User authentication is failed.");
        assertLoaded("javascript:manageLikeClickForQuestions()");
        TestSupport.idle();
        assertLoaded("javascript:manageLikeClicked()");
        js("userCommentArticle", "Verbs", "1", "Hi");
        assertToast("Please login before continue");
        // No refused call wrote an index entry or a note document.
        assertEquals(0L, count("indexAll/0", "sequence"));
        assertFalse(TestSupport.doc("article/1").exists());
    }

    @Test
    public void uidMismatchChangesNothing() {
        String uid = TestSupport.signInWithProfile("ann@example.com");
        open(NOTE_URL);
        String[] ids = noteWithCommentAndReply();
        String comment = "article/1/Comments/" + ids[0];

        // A uid argument that differs from the signed-in user is refused with a toast, and the
        // checks below show nothing changed.
        js("deleteArticleComment", "1", ids[0], "someone-else");
        assertToast("Your account is not refreshed. Please logged in again.");
        js("updateArticleBody", "1", "<p>Hijacked</p>", "someone-else");
        assertToast("Your account is not refreshed. Please logged in again.");
        js("updateReplyArticle", "someone-else", "1", ids[0], ids[1], "Hijacked");
        assertToast("Please refresh your login.");

        assertEquals("<p>Use is</p>", text("article/1", "body"));
        assertEquals("Nice", text(comment, "CommentMessage"));
        assertEquals("<i>Why?</i>", text(comment + "/Reply/" + ids[1], "CommentMessage"));
        assertCounts(1, 1, 2, comment, uid);
    }

    @Test
    public void missingDocumentFailsWholeWrite() {
        // signIn without a profile leaves no Users document, so posting a note fails as a whole:
        // neither the index sequence nor the note is written.
        String uid = TestSupport.signIn("ann@example.com");
        open(NOTE_URL);

        js("addArticleJE", "Verbs", "<p>x</p>", "1");
        assertToast("Error! Please try again.");
        assertEquals(0L, count("indexAll/0", "sequence"));
        assertFalse(TestSupport.doc("article/1").exists());

        TestSupport.signInWithProfile("ann@example.com");
        // Commenting on note 404, which does not exist, fails without touching the author's total
        // or creating any document under article/.
        js("userCommentArticle", "Verbs", "404", "Hi");
        assertToast("Error! Please try again.");
        assertEquals(0L, count("Users/" + uid, "TotalCommentByYou"));
        for (String path : TestSupport.docPaths()) {
            assertFalse(path, path.startsWith("article/"));
        }
        js("updateArticleBody", "404", "<p>x</p>", uid);
        assertLoaded("javascript:errorInArticleUpdate()");
    }

    private void open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("mUrl", url)
                .putExtra("mTitle", "Short Note");
        // setup runs the activity through create, start and resume, so the start URL is already
        // loaded when the test looks.
        activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview);
        page = shadowOf(webView).getJavascriptInterface("ArticleInterceptor");
    }

    /** Posts note 1 with one comment and one reply through the page calls; returns {commentId, replyId}. */
    private String[] noteWithCommentAndReply() {
        js("addArticleJE", "Verbs", "<p>Use is</p>", "1");
        js("userCommentArticle", "Verbs", "1", "Nice<script>x()</script>");
        assertLoaded("javascript:ComntArtSuccessCallFrJE()");
        String commentId = TestSupport.onlyIdIn("article/1/Comments");
        js("userReply", "Verbs", "1", commentId, "<i>Why?</i>", "Ann", "Nice", "https://photos.example/a.png");
        return new String[] {commentId, TestSupport.onlyIdIn("article/1/Comments/" + commentId + "/Reply")};
    }

    private void assertCounts(long comments, long replies, long byYou, String comment, String uid) {
        assertEquals(comments, count("article/1", "comments"));
        assertEquals(replies, count(comment, "Reply"));
        assertEquals(byYou, count("Users/" + uid, "TotalCommentByYou"));
    }

    private void js(String method, Object... args) {
        call(page, method, args);
        // Bridge work finishes asynchronously, so idling lets its completion callbacks run before
        // the test asserts.
        TestSupport.idle();
    }

    private static long count(String path, String field) {
        // getLong returns a Long. A missing document or field gives null, and the unboxing then
        // throws.
        return TestSupport.doc(path).getLong(field);
    }

    private static String text(String path, String field) {
        return TestSupport.doc(path).getString(field);
    }

    private void assertLoaded(String url) {
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    private static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private void assertCustomTab(String url) {
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(url, tab.getDataString());
    }

    private static Object call(Object target, String method, Object... args) {
        // Picks the first declared method with the given name and argument count. invoke unboxes
        // boxed arguments such as Integer for int parameters.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    // InvocationTargetException is a ReflectiveOperationException, so an exception
                    // thrown inside the bridge method also fails the test here.
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + method);
    }
}
