/*
 * Exercises the methods SubActivity exposes to page script under the name "Interceptor", plus
 * calls on "AndroidRequestHandler". The tests check the Firestore documents these methods write,
 * the toasts they show, the javascript: URL they load back into the WebView, and whether the
 * activity finishes. Each test signs in (or stays signed out) through TestSupport, seeds documents
 * with put, opens SubActivity on a fixed URL and title, and calls the interface methods directly
 * as the page would. It then idles the main looper so that pending writes and callbacks finish
 * before documents are read. The three fields are filled by open and read by the helpers and the
 * test bodies.
 */
package app.welmerel.english;

import static app.welmerel.english.TestSupport.docsIn;
import static app.welmerel.english.TestSupport.put;
import static app.welmerel.english.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubActivitJETest {

    private SubActivity activity;
    private WebView web;
    /**
     * The object registered as "Interceptor", cast so that tests can call its methods directly.
     */
    private SubActivity.SubActivitJE page;

    @Before
    public void setUp() throws Exception {
        // Tests below expect new question and article ids to be 1 and counters to start at zero,
        // so this reset must run before each one.
        TestSupport.resetStandIns();
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("mUrl", "https://mcq.learnhub.example/p/q.html")
                .putExtra("mTitle", "Questions");
        activity = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        // Lets work queued during setup finish before the test acts on the screen.
        TestSupport.idle();
        web = activity.findViewById(R.id.webview);
        page = (SubActivity.SubActivitJE) shadowOf(web).getJavascriptInterface("Interceptor");
    }

    private String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void addQuestionStoresSanitizedQuestionCountsItAndLeaves() {
        String uid = TestSupport.signInWithProfile(TestSupport.pickedAccountWithoutPhoto("ann@example.com"));
        open();

        // The question HTML carries an onclick attribute and a script element; the stored form
        // keeps only the bold text and the img with its src. " Delhi " is stored trimmed. Exam
        // code 2 and the "3" argument raise total and sub3 by one in both examWiseData/0 and
        // examWiseData/2.
        page.addQuestionJE("c", "2", "2020", "3", "<b>Capital?</b><img src=\"map.png\" onclick=\"steal()\"><script>steal()</script>",
                " Delhi ", "Agra", "Pune", "Goa", "A", "<i>It is.</i>");
        TestSupport.idle();

        DocumentSnapshot question = TestSupport.doc("Questions/1");
        assertEquals(uid, question.getString("UID"));
        assertEquals("<b>Capital?</b><img src=\"map.png\" />", question.getString("Question"));
        assertNull(question.getString("ProfLink"));
        assertEquals("Delhi", question.getString("OptionsA"));
        assertEquals("<i>It is.</i>", question.getString("Explanation"));
        assertEquals(Long.valueOf(2), question.getLong("ExamCode"));
        assertEquals(Long.valueOf(0), question.getLong("Like"));
        assertEquals(Long.valueOf(1), TestSupport.doc("examWiseData/0").getLong("total"));
        assertEquals(Long.valueOf(1), TestSupport.doc("examWiseData/0").getLong("sub3"));
        assertEquals(Long.valueOf(1), TestSupport.doc("examWiseData/2").getLong("total"));
        assertEquals(Long.valueOf(1), TestSupport.doc("examWiseData/2").getLong("sub3"));
        assertEquals(Long.valueOf(1), TestSupport.doc("Users/" + uid).getLong("TotalQuestionPosted"));
        assertEquals("Questions Submitted Successfully", toast());
        assertTrue(activity.isFinishing());

        ((MethodCalled) shadowOf(web).getJavascriptInterface("AndroidRequestHandler")).likeInputForQuestions("1", 1);
        TestSupport.idle();
        assertEquals(Long.valueOf(1), TestSupport.doc("Questions/1").getLong("Like"));
        assertNull(TestSupport.doc("Questions/1").getLong("Likes"));
    }

    @Test
    public void postShortNoteAddsItToBothIndexesAndOpensIt() {
        String uid = TestSupport.signInWithProfile("ann@example.com");
        open();

        page.addArticleJE("Tenses", "<p>Past</p>", "3");
        TestSupport.idle();

        // The index entry wraps the title in a list item that calls loadArticle with the new id 1.
        // The same html lands in indexAll/0 and in indexAll/3, named by the third argument.
        String entry = "<li class=\"myAList\" onclick = \"loadArticle(1)\">Tenses</li>";
        assertEquals(entry, TestSupport.doc("indexAll/0").getString("html"));
        assertEquals(entry, TestSupport.doc("indexAll/3").getString("html"));
        assertEquals(Long.valueOf(1), TestSupport.doc("indexAll/3").getLong("sequence"));
        assertEquals("<p>Past</p>", TestSupport.doc("article/1").getString("body"));
        assertEquals(uid, TestSupport.doc("article/1").getString("UID"));
        assertEquals(Long.valueOf(1), TestSupport.doc("Users/" + uid).getLong("TotalNotePosted"));
        assertEquals("Short Note Posted Successfully!", toast());
        // After posting, the page is told to open the new note through a javascript: URL.
        assertEquals("javascript:loadMyCurrentArticle(1)", lastUrl());
    }

    @Test
    public void postAnonymousAnswerStoresPostAndTellsPage() throws Exception {
        String uid = TestSupport.signInWithProfile("ann@example.com");
        open();

        // The post keeps the HTML as given, takes the name "Anonymas" with an empty ProfLink, and
        // raises Like in the user's UserNonProfData document to 1.
        page.submitAnswersJE("Use <b>since</b>", 1);
        TestSupport.idle();

        List<String> posts = docsIn("Post");
        assertEquals(1, posts.size());
        DocumentSnapshot post = TestSupport.doc(posts.get(0));
        assertEquals("Use <b>since</b>", post.getString("AnswerText"));
        assertEquals("Anonymas", post.getString("UserName"));
        assertEquals("", post.getString("ProfLink"));
        assertEquals(uid, post.getString("UID"));
        assertEquals(Long.valueOf(1), TestSupport.doc("UserNonProfData/" + uid).getLong("Like"));
        assertEquals("Your query posted successfully", toast());
        assertTrue(activity.isFinishing());
        assertEquals("javascript:answerSumittedSuccessfully()", lastUrl());
    }

    @Test
    public void reportsOnCommentAndReplyAreCountedOncePerUser() throws Exception {
        String uid = TestSupport.signInWithProfile("ann@example.com");
        // Report counters are seeded at 0 so that a single increment can be seen.
        put("Comment/q1/comment/c1", "Report", 0);
        put("Comment/q1/comment/c1/Reply/r1", "Report", 0);
        open();

        page.reportOnComment("q1", "c1", "rude words", "Spam", "<b>bad</b>");
        TestSupport.idle();
        assertEquals("javascript:minimizeReportToCommentOnComplete()", lastUrl());
        assertEquals("Reported succesfully", toast());
        // A second report by the same user with a new type rewrites the Report document keyed by
        // the uid, so the type becomes Abuse. The comment's Report counter stays at 1.
        page.reportOnComment("q1", "c1", "rude words", "Abuse", "again");
        TestSupport.idle();

        DocumentSnapshot report = TestSupport.doc("Comment/q1/comment/c1/Report/" + uid);
        assertEquals("Abuse", report.getString("ReporType"));
        assertEquals("OPEN", report.getString("Status"));
        assertEquals(Long.valueOf(1), TestSupport.doc("Comment/q1/comment/c1").getLong("Report"));

        page.reportToReply("q1", "c1", "r1", "rude reply", "off topic", "Spam");
        TestSupport.idle();
        // Reporting the same reply twice leaves its counter at 1. After four report calls, two on
        // each target, commentReport holds two documents.
        page.reportToReply("q1", "c1", "r1", "rude reply", "off topic", "Spam");
        TestSupport.idle();

        assertEquals("r1", TestSupport.doc("Comment/q1/comment/c1/Reply/r1/RReport/" + uid).getString("ReplyID"));
        assertEquals(Long.valueOf(1), TestSupport.doc("Comment/q1/comment/c1/Reply/r1").getLong("Report"));
        assertEquals("javascript:minimizeReportToReplyComplete()", lastUrl());
        assertEquals(2, docsIn("commentReport").size());
    }

    @Test
    public void editThenDeleteOwnReply() throws Exception {
        String uid = TestSupport.signInWithProfile("ann@example.com");
        // Both counters start at 0, so userReply can raise them and the deletion can bring them
        // back down.
        put("Questions/q1", "Comment", 0);
        put("Comment/q1/comment/c1", "Reply", 0);
        open();
        MethodCalled handler = (MethodCalled) shadowOf(web).getJavascriptInterface("AndroidRequestHandler");
        handler.userReply("Q?", "q1", "c1", "first", "Bob", "hello", "https://photos.example/bob.png");
        TestSupport.idle();
        // Firestore chooses the reply id, so it is read back from the only document in the Reply
        // collection.
        String replyPath = docsIn("Comment/q1/comment/c1/Reply").get(0);
        String rid = TestSupport.ref(replyPath).getId();

        // The script element is dropped from the edited text, and an Edited timestamp is set.
        page.updateReply(uid, "q1", "c1", rid, "<b>fixed</b><script>steal()</script>");
        TestSupport.idle();

        assertEquals("<b>fixed</b>", TestSupport.doc(replyPath).getString("CmentMsge"));
        assertNotNull(TestSupport.doc(replyPath).getTimestamp("Edited"));
        assertEquals("The comment updated successfully.", toast());
        assertEquals("javascript:cancelEditReply()", lastUrl());

        page.deleteReplyJE(uid, "q1", "c1", rid);
        TestSupport.idle();

        // Deletion removes the reply and the user's myComment copy, and returns TotalCommentByYou
        // and the question's Comment count to 0.
        assertFalse(TestSupport.doc(replyPath).exists());
        assertFalse(TestSupport.doc("Users/" + uid + "/myComment/" + rid).exists());
        assertEquals(Long.valueOf(0), TestSupport.doc("Users/" + uid).getLong("TotalCommentByYou"));
        assertEquals(Long.valueOf(0), TestSupport.doc("Questions/q1").getLong("Comment"));
        assertEquals("The comment was deleted successfully.", toast());
    }

    @Test
    public void deleteProfileRemovesItUndoesUserCountAndSignsOut() {
        String uid = TestSupport.signInWithProfile("ann@example.com");
        // signInWithProfile counts one user here; deleting the profile brings TotalUsers back to 0
        // and signs the user out.
        assertEquals(Long.valueOf(1), TestSupport.doc("DataBaseStatus/currentStatus").getLong("TotalUsers"));
        open();

        page.deleteProfile(uid);
        TestSupport.idle();

        assertFalse(TestSupport.doc("Users/" + uid).exists());
        assertFalse(TestSupport.doc("UserNonProfData/" + uid).exists());
        assertEquals(Long.valueOf(0), TestSupport.doc("DataBaseStatus/currentStatus").getLong("TotalUsers"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Your profile information deleted successfully", toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsCallKeepsScreenAndBackCallLeavesIt() {
        open();

        // The ads call leaves the activity open. The back call loads stopItNow into the page and
        // finishes.
        page.showInterestitialAds();
        TestSupport.idle();
        assertFalse(activity.isFinishing());

        page.superBackUsingJS();
        TestSupport.idle();
        assertEquals("javascript:stopItNow()", lastUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notSignedInWritesNothing() {
        open();

        // Each refusal shows its message at once, so the toast is read without idling. The
        // messages differ in wording and punctuation, and each assertion matches its exact text.
        page.addQuestionJE("c", "2", "2020", "3", "Q", "a", "b", "c", "d", "A", "");
        assertEquals("Please login before continue.", toast());
        page.addArticleJE("T", "B", "3");
        assertEquals("Please login before continue.", toast());
        page.submitAnswersJE("A", 0);
        assertEquals("Please login before continue.", toast());
        page.deleteProfile("u");
        assertEquals("Please login before continue", toast());
        page.reportOnComment("q1", "c1", "c", "Spam", "r");
        assertEquals("You are not logged in to this app", toast());
        page.reportToReply("q1", "c1", "r1", "c", "r", "Spam");
        assertEquals("You are not logged in to this app", toast());
        page.deleteReplyJE("u", "q1", "c1", "r1");
        assertEquals("You are not logged in to this app", toast());
        // Right after these calls the last URL is still the start page. Only after idling does
        // manageLikeClickForQuestions appear, so that load was queued on the main looper.
        TestSupport.onBridgeThread(() -> page.updateReply("u", "q1", "c1", "r1", "x"));
        assertEquals("You are not logged in to this app", toast());
        assertEquals("https://mcq.learnhub.example/p/q.html", lastUrl());
        TestSupport.idle();
        assertEquals("javascript:manageLikeClickForQuestions()", lastUrl());

        // Counters still at zero show that none of the refused calls wrote anything.
        assertEquals(Long.valueOf(0), TestSupport.doc("examWiseData/0").getLong("total"));
        assertEquals(Long.valueOf(0), TestSupport.doc("indexAll/0").getLong("sequence"));
        assertFalse(activity.isFinishing());

        // With a Google account but no Firebase user, updateReply reports an authentication
        // failure, while addQuestionJE still asks for login.
        GoogleSignIn.getSignedInAccountFromIntent(TestSupport.pickedAccount("ann@example.com"));
        page.updateReply("u", "q1", "c1", "r1", "x");
        assertEquals("User authentication is failed.", toast());
        page.addQuestionJE("c", "2", "2020", "3", "Q", "a", "b", "c", "d", "A", "");
        assertEquals("Please login before continue.", toast());
    }

    @Test
    public void uidFromAnotherLoginIsRefused() {
        String uid = TestSupport.signInWithProfile("ann@example.com");
        put("Comment/q1/comment/c1/Reply/r1", "CmentMsge", "kept");
        open();

        // A uid that is not the signed-in user's is refused with a message. Below, the profile
        // still exists and the reply text is unchanged.
        page.deleteProfile("someone-else");
        assertEquals("Please refresh your login session", toast());
        page.updateReply("someone-else", "q1", "c1", "r1", "changed");
        assertEquals("Please refresh your login.", toast());
        page.deleteReplyJE("someone-else", "q1", "c1", "r1");
        assertEquals("Please refresh your login.", toast());
        TestSupport.idle();

        assertTrue(TestSupport.doc("Users/" + uid).exists());
        assertEquals("kept", TestSupport.doc("Comment/q1/comment/c1/Reply/r1").getString("CmentMsge"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateOfMissingDocumentAppliesNothing() {
        // signIn creates no Users document, so the counter update on it fails. The test expects
        // the question document and the exam counters to stay unwritten as well.
        String uid = TestSupport.signIn("ann@example.com");
        put("Comment/q1/comment/c1/Reply/r1", "CmentMsge", "kept");
        open();

        page.addQuestionJE("c", "2", "2020", "3", "Q", "a", "b", "c", "d", "A", "");
        TestSupport.idle();
        assertEquals("Error! Please try again.", toast());
        assertFalse(TestSupport.doc("Questions/1").exists());
        assertFalse(activity.isFinishing());
        assertEquals(Long.valueOf(0), TestSupport.doc("examWiseData/0").getLong("total"));
        assertEquals(Long.valueOf(0), TestSupport.doc("examWiseData/2").getLong("sub3"));

        page.deleteReplyJE(uid, "q1", "c1", "r1");
        TestSupport.idle();
        assertEquals("Error! Please try again.", toast());
        assertTrue(TestSupport.doc("Comment/q1/comment/c1/Reply/r1").exists());
        assertFalse(ShadowToast.showedToast("The comment was deleted successfully."));

        // The reply id "gone" has no document, so neither the success toast nor cancelEditReply
        // appears.
        page.updateReply(uid, "q1", "c1", "gone", "x");
        TestSupport.idle();
        assertFalse(ShadowToast.showedToast("The comment updated successfully."));
        assertNotEquals("javascript:cancelEditReply()", lastUrl());

        // Removing DataBaseStatus/currentStatus makes the profile deletion fail. The user stays
        // signed in and the activity stays open.
        FirebaseFirestore.getInstance().batch().delete(TestSupport.ref("DataBaseStatus/currentStatus")).commit();
        page.deleteProfile(uid);
        TestSupport.idle();
        assertEquals("Error! Please try again.", toast());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertFalse(activity.isFinishing());
    }
}
