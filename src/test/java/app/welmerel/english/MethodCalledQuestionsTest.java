/*
 * Robolectric checks for the question-screen side of the same WebView bridge: sharing, favorites,
 * prompt toasts, read-aloud through TextToSpeech, likes and count corrections on comments and
 * replies, comment editing and deletion, signed-out calls and handing the uid to the page. Most
 * checks seed documents, open SubActivity with openQuestionScreen, call a bridge method, idle the
 * loopers with TestSupport.idle, and then read stored values, the latest toast or the last URL
 * loaded into the WebView.
 */
package app.welmerel.english;

import static app.welmerel.english.TestSupport.num;
import static app.welmerel.english.TestSupport.put;
import static app.welmerel.english.TestSupport.str;
import static app.welmerel.english.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MethodCalledQuestionsTest {

    /**
     * Comments on question q1 sit under Comment/q1/comment, and each comment's replies in its own
     * Reply subcollection.
     */
    private static final String C1 = "Comment/q1/comment/c1";
    private static final String R1 = C1 + "/Reply/r1";

    private WebView webView;
    private MethodCalled page;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStandIns();
    }

    @Test
    public void shareQuestionOpensChooserWithQuestionAndOptions() {
        SubActivity activity = openQuestionScreen();

        // The question and each option take their own line at the start of a plain-text send
        // intent, which is wrapped in a chooser.
        page.shareQuestions("Capital of France?", "A. Paris", "B. Rome", "C. Oslo", "D. Bern");

        assertEquals("Share this question", toast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Capital of France?\nA. Paris\nB. Rome\nC. Oslo\nD. Bern\n"));
    }

    @Test
    public void favouriteIsCountedOncePerUser() {
        String uid = TestSupport.signIn("ann@example.com");
        put("Questions/q1");
        openQuestionScreen();

        // Type 2 is recorded first; the later call with 3 still leaves the well-known toast, yet
        // only one favorite counts: PartiallyKnown is 1, WellKnown stays unset and the stored type
        // remains 2.
        page.addedToFav("q1", 2);
        TestSupport.idle();
        page.addedToFav("q1", 3);
        TestSupport.idle();

        assertEquals("Added to Well-Known List", toast());
        assertEquals(1L, num("Questions/q1", "PartiallyKnown"));
        assertNull(TestSupport.doc("Questions/q1").getLong("WellKnown"));
        assertEquals(2L, num("Questions/q1/favorite/" + uid, "FavoriteType"));
    }

    @Test
    public void promptsShowTheirToasts() {
        openQuestionScreen();

        page.sendExplanation();
        assertEquals("Send us an explanation", toast());
        page.autoMoodOn();
        assertEquals("Auto Mode is om. Please avoid touching", toast());
        page.autoMoodOff();
        assertEquals("Auto Mode is Turned OFF.", toast());
        page.removeFromFav();
        assertEquals("Removed From List", toast());
        page.reportAnError();
        assertEquals("Report An Error!", toast());
    }

    @Test
    public void readAloudSpeaksQuestionThenAsksPageForLastPartAndNextQuestion() {
        openQuestionScreen();
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // Both are called before any speech exists, so they must cope with no engine yet.
        page.pauseClear();
        page.stopSkeaking();

        // Only the first five parts are joined and spoken, "Q? " + "A " + "B " + "C " + "D"; the
        // last two are not in the spoken text.
        page.readItNow("Q? ", "A ", "B ", "C ", "D", "x", "y");
        ShadowTextToSpeech tts = shadowOf(page.mTTS);
        // Speech starts only once onInit reports SUCCESS.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Q? A B C D", tts.getLastSpokenText());

        // A second of looper time after the question, the page is asked for its last part via
        // lastSpeak(); lastSpeaskApp then speaks its second argument, and the next second brings
        // functionAutoVoiceInc().
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("javascript:lastSpeak()", lastUrl());
        page.lastSpeaskApp("Answer is A", "Paris");
        assertEquals("Paris", tts.getLastSpokenText());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("javascript:functionAutoVoiceInc()", lastUrl());

        // pauseClear only stops speech, while stopSkeaking shuts the engine down and clears
        // isAppSpeaking.
        page.pauseClear();
        assertTrue(tts.isStopped());
        page.stopSkeaking();
        assertTrue(tts.isShutdown());
        assertFalse(page.isAppSpeaking);
    }

    @Test
    public void likeThenUnlikeOfCommentAndReplyPutsCountersBack() {
        String uid = TestSupport.signIn("ann@example.com");
        put(C1, "UserId", "bob", "Like", 4);
        put(R1, "UserId", "bob", "Like", 2);
        put("UserNonProfData/bob", "Like", 10);
        put("Users/bob", "Like", 20);
        openQuestionScreen();

        page.likeInput("q1", "c1", 1);
        TestSupport.idle();
        assertEquals("javascript:manageLikeClicked()", lastUrl());
        page.likeInputFromReply("q1", "c1", "r1", 1);
        TestSupport.idle();
        // After one like each, the comment goes 4→5 and the reply 2→3, the author's two totals go
        // 10→11 and 20→21, and markers under LikeDLike and RLike record the liker.
        assertEquals(5L, like(C1));
        assertEquals(11L, like("UserNonProfData/bob"));
        assertEquals(3L, like(R1));
        assertEquals(21L, like("Users/bob"));
        assertTrue(TestSupport.doc(C1 + "/LikeDLike/" + uid).exists());
        assertTrue(TestSupport.doc(R1 + "/RLike/" + uid).exists());

        // A repeated like is ignored: the comment stays at 5.
        page.likeInput("q1", "c1", 1);
        TestSupport.idle();
        assertEquals(5L, like(C1));

        page.likeInput("q1", "c1", 0);
        TestSupport.idle();
        assertEquals("Removed from like list", toast());
        assertEquals("javascript:manageLikeClicked()", lastUrl());
        page.likeInputFromReply("q1", "c1", "r1", 0);
        TestSupport.idle();
        assertEquals("javascript:manageReplyLikeClicked()", lastUrl());
        // Unliking restores every seeded value and deletes both markers.
        assertEquals(4L, like(C1));
        assertEquals(10L, like("UserNonProfData/bob"));
        assertEquals(2L, like(R1));
        assertEquals(20L, like("Users/bob"));
        assertFalse(TestSupport.doc(C1 + "/LikeDLike/" + uid).exists());
        assertFalse(TestSupport.doc(R1 + "/RLike/" + uid).exists());

        // Liking a missing comment shows a toast and still returns the like callback.
        page.likeInput("q1", "gone", 1);
        TestSupport.idle();
        assertEquals("The comment does not exist", toast());
        assertEquals("javascript:manageLikeClicked()", lastUrl());
    }

    @Test
    public void pageCorrectsLikeAndReplyCounts() {
        TestSupport.signIn("ann@example.com");
        put(C1, "Like", 9, "Reply", 9);
        put(R1, "Like", 9);
        openQuestionScreen();

        // Each count arrives as a string and overwrites the stored counter: 9 becomes 3, 2 and 1.
        page.updateLikeCountOnMismatch("q1", "c1", "3");
        page.updateReplyCountOnMismatch("q1", "c1", "2");
        page.updateLikeReplyOnMismatch("q1", "c1", "r1", "1");
        TestSupport.idle();

        assertEquals(3L, like(C1));
        assertEquals(2L, num(C1, "Reply"));
        assertEquals(1L, like(R1));
    }

    @Test
    public void commentReplyEditAndDeleteKeepCountersInStep() {
        String uid = TestSupport.signInWithProfile("ann@example.com");
        put("Questions/q1", "Comment", 0);
        openQuestionScreen();

        // The comment is stored with its script removed, both under the question and as a
        // myComment copy that keeps the comment id in OriginalCommentID.
        page.userComment("Capital?", "q1", "<b>Paris</b><script>x()</script>");
        TestSupport.idle();
        assertEquals("javascript:minimizeCommentFromJSIF()", lastUrl());
        String cid = TestSupport.onlyIdIn("Comment/q1/comment");
        String comment = "Comment/q1/comment/" + cid;
        String mine = "Users/" + uid + "/myComment/" + cid;
        assertEquals("<b>Paris</b>", str(comment, "CmentMsge"));
        assertEquals(cid, str(mine, "OriginalCommentID"));

        // The onerror attribute is dropped and the tag rewritten as a self-closing img with a
        // quoted src.
        page.userReply("Capital?", "q1", cid, "Yes<img src=x onerror=y()>", "Bob", "Paris?", "https://photos.example/bob.png");
        TestSupport.idle();
        assertEquals("javascript:minimizeReplayToReplyCommentFromJSIF()", lastUrl());
        String rid = TestSupport.onlyIdIn(comment + "/Reply");
        assertEquals("Yes<img src=\"x\" />", str(comment + "/Reply/" + rid, "CmentMsge"));
        // Comment and reply each add one to the question's Comment count, the user's
        // TotalCommentByYou and the user's Like total, so all three read 2.
        assertEquals(2L, num("Questions/q1", "Comment"));
        assertEquals(2L, num("Users/" + uid, "TotalCommentByYou"));
        assertEquals(2L, like("UserNonProfData/" + uid));

        page.udpdateEditedComment("q1", cid, "<i>Paris!</i>", uid);
        TestSupport.idle();
        assertEquals("javascript:minimizeOnEditCommentSubmitted()", lastUrl());
        assertEquals("<i>Paris!</i>", str(comment, "CmentMsge"));
        assertEquals("<i>Paris!</i>", str(mine, "CmentMsge"));

        // Deleting removes both copies and takes one off each of the three counters, 2 → 1.
        page.deleteComment("q1", cid, uid);
        TestSupport.idle();
        assertEquals("The comment was deleted successfully.", toast());
        assertEquals("javascript:minimizeOption()", lastUrl());
        assertFalse(TestSupport.doc(comment).exists());
        assertFalse(TestSupport.doc(mine).exists());
        assertEquals(1L, num("Questions/q1", "Comment"));
        assertEquals(1L, num("Users/" + uid, "TotalCommentByYou"));
        assertEquals(1L, like("UserNonProfData/" + uid));
    }

    @Test
    public void editAndDeleteOfAnotherUsersCommentAreRefused() {
        TestSupport.signIn("ann@example.com");
        put(C1, "UserId", "bob", "CmentMsge", "Hi");
        openQuestionScreen();

        // The uid argument names another user, so both calls are refused with the refresh toast
        // and the text stays "Hi".
        page.udpdateEditedComment("q1", "c1", "Changed", "bob");
        TestSupport.idle();
        assertEquals("Your account is not refreshed. Please logged in again.", toast());
        page.deleteComment("q1", "c1", "bob");
        TestSupport.idle();
        assertEquals("Your account is not refreshed. Please logged in again.", toast());
        assertEquals("Hi", str(C1, "CmentMsge"));
    }

    @Test
    public void signedOutPageCallsWriteNothing() {
        put("Questions/q1", "Comment", 0);
        put(C1, "UserId", "bob", "Like", 4, "Reply", 0);
        openQuestionScreen();

        // The toast is read without idling, so this sign-in check runs on the calling thread.
        page.addedToFav("q1", 1);
        assertEquals("You are not logged in to this app", toast());
        // Called off the main thread, likeInput does not load its callback at once; the page URL
        // stays last until the main looper runs, so the callback is posted there.
        TestSupport.onBridgeThread(() -> page.likeInput("q1", "c1", 1));
        assertEquals("https://mcq.learnhub.example/p/x.html", lastUrl());
        TestSupport.idle();
        assertEquals("javascript:manageLikeClicked()", lastUrl());
        page.likeInputFromReply("q1", "c1", "r1", 1);
        TestSupport.idle();
        assertEquals("javascript:manageReplyLikeClicked()", lastUrl());
        page.updateLikeCountOnMismatch("q1", "c1", "0");
        assertEquals("Please login before continue.", toast());
        page.userComment("Capital?", "q1", "Paris");
        assertEquals("Please login before continue.", toast());
        page.deleteComment("q1", "c1", "bob");
        assertEquals("Your account is not refreshed. Please logged in again.", toast());
        TestSupport.idle();

        // Nothing was written: no "Unknown" favorite counter, the Comment count still 0 and the
        // comment's Like still 4.
        assertNull(TestSupport.doc("Questions/q1").getLong("Unknown"));
        assertEquals(0L, num("Questions/q1", "Comment"));
        assertEquals(4L, like(C1));
    }

    @Test
    public void pagesGetUidStoredAtSignInAndAppVersionCode() {
        // Sign-in goes through CommentActivity's login button and the picker's result, and
        // MainActivity is created before the question screen opens.
        Activity signInScreen = Robolectric.buildActivity(CommentActivity.class).setup().get();
        signInScreen.findViewById(R.id.btnLogin).performClick();
        Intent picker = shadowOf(signInScreen).getNextStartedActivityForResult().intent;
        shadowOf(signInScreen).receiveResult(picker, Activity.RESULT_OK, TestSupport.pickedAccount("ann@example.com"));
        TestSupport.idle();
        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        Robolectric.buildActivity(MainActivity.class).setup();
        openQuestionScreen();

        page.passUIDToBrowser();
        TestSupport.idle();
        assertEquals("javascript:getUID('" + uid + "')", lastUrl());
        page.passUIDANDVCODEToBrowser();
        TestSupport.idle();
        // The uid is passed quoted, and the version code follows as a bare number.
        assertEquals("javascript:getUIDAppCode('" + uid + "', " + BuildConfig.VERSION_CODE + ")", lastUrl());
    }

    /**
     * Returns the activity for checks that inspect intents it started.
     */
    private SubActivity openQuestionScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("mUrl", "https://mcq.learnhub.example/p/x.html")
                .putExtra("mTitle", "Quiz");
        SubActivity activity = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        TestSupport.idle();
        webView = activity.findViewById(R.id.webview);
        page = (MethodCalled) shadowOf(webView).getJavascriptInterface("AndroidRequestHandler");
        return activity;
    }

    private static long like(String path) {
        return num(path, "Like");
    }

    /**
     * Reads the last URL the WebView loaded, which stays the page URL until a callback arrives.
     */
    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
