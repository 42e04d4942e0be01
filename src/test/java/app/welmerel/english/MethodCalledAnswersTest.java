package app.welmerel.english;

import static app.welmerel.english.TestSupport.doc;
import static app.welmerel.english.TestSupport.docsIn;
import static app.welmerel.english.TestSupport.idle;
import static app.welmerel.english.TestSupport.num;
import static app.welmerel.english.TestSupport.put;
import static app.welmerel.english.TestSupport.ref;
import static app.welmerel.english.TestSupport.signInWithProfile;
import static app.welmerel.english.TestSupport.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.Timestamp;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MethodCalledAnswersTest {

    /**
     * Uid of a second user who owns seeded content in the like and refusal checks; the signed-in
     * user's uid comes from signInWithProfile instead.
     */
    private static final String BOB = "bob-uid";
    /**
     * Seeded documents that the owner check deletes and the refusal check expects to survive; they
     * are checked in a loop with the path as the failure message.
     */
    private static final String[] OWNED = {"Reply/r1", "Comment/c1", "Post/a1", "Query/k1"};
    /**
     * Paths already returned by newDocsIn; JUnit builds a fresh instance for each test method, so
     * this starts empty every time.
     */
    private final Set<String> seenDocs = new HashSet<>();
    private SubActivity activity;
    private WebView webView;
    private MethodCalled page;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStandIns();
    }

    @Test
    public void answerIsOpenedCommentedAndRepliedTo() throws Exception {
        String ann = signInWithProfile("ann@example.com");
        put("Post/a1", "UID", BOB, "View", 0L, "Comment", 0L);
        openPage();

        // readAnswers bumps the answer's View count from 0 to 1 and starts a new SubActivity with
        // the answer URL in its "mUrl" extra.
        call(() -> page.readAnswers("https://mcq.learnhub.example/a/a1.html", "Answer", "a1"));
        assertEquals(1L, num("Post/a1", "View"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://mcq.learnhub.example/a/a1.html", next.getStringExtra("mUrl"));

        // The comment is stored with the script element removed but the bold markup kept, and the
        // answer's Comment counter goes from 0 to 1.
        assertEquals("javascript:commentSubmittedSuccessfullyForAnswer()",
                call(() -> page.userCommentOnAnswerSubmitJE("a1", "<b>Great</b><script>x()</script>")));
        String comment = newDocsIn("Comment").get(0);
        assertEquals("<b>Great</b>", str(comment, "CommentHTML"));
        assertEquals(1L, num("Post/a1", "Comment"));

        // newDocsIn yields "Collection/id" paths, so the prefix is cut off to get the bare id the
        // reply call expects.
        String commentId = comment.substring("Comment/".length());
        assertEquals("javascript:replyCmntAnsSuccess()", call(() -> page.replyTocommentAnsJE(
                commentId, "Thanks<script>x()</script>", "Ann", "<b>Great</b>", "https://p/ann.png")));
        String reply = newDocsIn("Reply").get(0);
        assertEquals("Thanks", str(reply, "ReplyHTML"));
        assertEquals(1L, num(comment, "Reply"));
        // One comment plus one reply leave the author's Like total at 2.
        assertEquals(2L, num("UserNonProfData/" + ann, "Like"));

        // No idling is done here: the started activity is already recorded when the bridge method
        // returns.
        page.loadURLwithSubActivity("https://mcq.learnhub.example/p/y.html", "Next");
        assertEquals("https://mcq.learnhub.example/p/y.html", shadowOf(activity).getNextStartedActivity().getStringExtra("mUrl"));
    }

    @Test
    public void profileEditStoresSanitizedFieldsAndSkillAddsToReport() {
        String ann = signInWithProfile("ann@example.com");
        openPage();

        // editProfile passes the signed-in uid, so the update is accepted; the biography loses its
        // script element and the last argument lands in HaveYouClearedExamEarlier.
        assertEquals("javascript:cancelProfEdit()", call(() -> editProfile(ann, "<b>Bio</b><script>x()</script>")));
        assertEquals("The profile is updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("<b>Bio</b>", str("Users/" + ann, "Biography"));
        assertEquals("Yes", str("Users/" + ann, "HaveYouClearedExamEarlier"));

        page.updateSkill(3);
        assertEquals(3L, num("Users/" + ann, "Report"));
    }

    @Test
    public void queryIsPostedNamedOrAnonymously() throws Exception {
        String ann = signInWithProfile("ann@example.com");
        openPage();

        // A second argument of 0 posts under the profile's name; 1, below, posts under a fixed
        // anonymous name with an empty ProfLink.
        assertEquals("javascript:querySumittedSuccessfully()", call(() -> page.userQuerySubmitJE("<i>How?</i><script>x()</script>", 0)));
        String named = newDocsIn("Query").get(0);
        assertEquals("<i>How?</i>", str(named, "QueryText"));
        assertEquals("User ann@example.com", str(named, "UserName"));

        call(() -> page.userQuerySubmitJE("Why?", 1));
        // newDocsIn skips the named query already seen, so index 0 is the anonymous one.
        String anonymous = newDocsIn("Query").get(0);
        assertEquals("Anonymas", str(anonymous, "UserName"));
        assertEquals("", str(anonymous, "ProfLink"));
        // Each of the two queries adds one to the poster's Like total.
        assertEquals(2L, num("UserNonProfData/" + ann, "Like"));
    }

    @Test
    public void likeThenUnlikeBringsEveryCounterBack() {
        String ann = signInWithProfile("ann@example.com");
        put("UserNonProfData/" + BOB, "Like", 10L);
        put("Post/a1", "UID", BOB, "Like", 2L);
        put("Comment/c1", "UID", BOB, "Like", 3L);
        put("Reply/r1", "UserId", BOB, "Like", 4L);
        put("Query/k1", "UID", BOB, "UpVote", 5L);
        put("Questions/q1", "UID", BOB, "Like", 6L);
        openPage();

        // Passing 1 likes and 0 unlikes; each target type answers with its own javascript:
        // callback.
        assertEquals("javascript:likeSuccesedAnswer()", call(() -> page.likeInputForAnswer("a1", 1)));
        assertEquals("javascript:likeCmntAnsSuccess()", call(() -> page.likeCommentOfAnswerJE("c1", 1)));
        assertEquals("javascript:likeReplyAnsSuccess()", call(() -> page.likeInputForReplyAnswerJE("r1", 1)));
        assertEquals("javascript:upVoteSuccessful()", call(() -> page.upVoteQueryJE("k1", 1)));
        assertEquals("javascript:manageLikeClickForQuestions()", call(() -> page.likeInputForQuestions("q1", 1)));
        // Each target rises by one (2→3, 3→4, 4→5, 5→6, 6→7), while the owner's total goes 10→14,
        // so only four of the five likes are credited to it.
        assertCounters(3, 4, 5, 6, 7, 14);
        // The liker's marker document under the answer's Like subcollection is what the unlike
        // removes again.
        assertTrue(doc("Post/a1/Like/" + ann).exists());

        call(() -> page.likeInputForAnswer("a1", 0));
        call(() -> page.likeCommentOfAnswerJE("c1", 0));
        call(() -> page.likeInputForReplyAnswerJE("r1", 0));
        call(() -> page.upVoteQueryJE("k1", 0));
        call(() -> page.likeInputForQuestions("q1", 0));
        // Unliking puts every target back to its seeded value and the owner's total back to 10,
        // and the marker documents are gone.
        assertCounters(2, 3, 4, 5, 6, 10);
        assertFalse(doc("Post/a1/Like/" + ann).exists());
        assertFalse(doc("Query/k1/UpVoters/" + ann).exists());
    }

    @Test
    public void ownerEditsAndDeletesAnswerCommentReplyAndQuery() {
        String ann = signInWithProfile("ann@example.com");
        // The owner's Like total starts at 4 so the four deletions below can be traced down to 0.
        ref("UserNonProfData/" + ann).update("Like", 4L);
        // Parent counters start at 1 so each child deletion can be seen bringing its parent's
        // counter to 0.
        put("Post/a1", "UID", ann, "AnswerText", "old", "Comment", 1L);
        put("Comment/c1", "UID", ann, "AnswerID", "a1", "Reply", 1L);
        put("Reply/r1", "UserId", ann, "TargetID", "c1");
        put("Query/k1", "UID", ann);
        openPage();

        assertEquals("javascript:submitEditedAnswerSuccessful()", call(() -> page.submitEditedAnswer("a1", "<b>new</b><script>x()</script>")));
        assertEquals("<b>new</b>", str("Post/a1", "AnswerText"));
        // Deletion goes child first, reply, comment, answer, then query, with each parent counter
        // checked once its child is gone.
        assertEquals("javascript:deleteReplyAnsSuccessful()", call(() -> page.deleteReplyAnswerJE("r1")));
        assertEquals(0L, num("Comment/c1", "Reply"));
        assertEquals("javascript:deleteCommentAnsSuccessful()", call(() -> page.deleteCommentJE("c1")));
        assertEquals(0L, num("Post/a1", "Comment"));
        assertEquals("javascript:deleteAnswerSuccessful()", call(() -> page.deleteAnswerJE("a1")));
        assertEquals("javascript:deleteQuerySuccess()", call(() -> page.deleteQueryJE("k1")));
        for (String path : OWNED) {
            assertFalse(path, doc(path).exists());
        }
        // Each of the four deletions took one from the owner's total: 4 → 0.
        assertEquals(0L, num("UserNonProfData/" + ann, "Like"));
    }

    @Test
    public void questionEditByOwnerIsAppliedAndByOthersFiledAsRequest() throws Exception {
        String ann = signInWithProfile("ann@example.com");
        put("Questions/q1", "UID", ann, "Question", "Old?");
        put("Questions/q2", "UID", BOB, "Question", "Bob's?");
        openPage();

        // Owner's edit: the new question text is written straight into the question document, and
        // the page is told to return to normal.
        assertEquals("javascript:backToNormal()", call(() -> page.updateQuestions("q1", "New?", "a", "b", "c", "d", "b", "why")));
        assertEquals("Update submitted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("New?", str("Questions/q1", "Question"));

        // Another user's question stays unchanged; a new updateRequestQ document holds the
        // proposed text and the requester's uid instead.
        call(() -> page.updateQuestions("q2", "Fixed?", "a", "b", "c", "d", "a", "why"));
        assertEquals("Thanks! We will review and update soon.", ShadowToast.getTextOfLatestToast());
        assertEquals("Bob's?", str("Questions/q2", "Question"));
        String request = newDocsIn("updateRequestQ").get(0);
        assertEquals("Fixed?", str(request, "Question"));
        assertEquals(ann, str(request, "UserId"));
    }

    @Test
    public void withoutSignInNothingIsWrittenAndThePageIsTold() throws Exception {
        openPage();

        // Signed out, every call fails before writing: profile and query edits show toasts, likes
        // and up-votes return failure callbacks, and the question like still returns its usual
        // callback.
        call(() -> editProfile("", "Bio"));
        assertEquals("Your account is not refreshed. Please logged in again.", ShadowToast.getTextOfLatestToast());
        call(() -> page.userQuerySubmitJE("How?", 0));
        assertEquals("Please login before continue.", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:likeFailedAnswer()", call(() -> page.likeInputForAnswer("a1", 1)));
        assertEquals("javascript:upVoteFailed()", call(() -> page.upVoteQueryJE("k1", 1)));
        assertEquals("javascript:manageLikeClickForQuestions()", call(() -> page.likeInputForQuestions("q1", 1)));
        call(() -> page.scoreUP(5, "", ""));
        assertEquals("Not logged in.", ShadowToast.getTextOfLatestToast());

        // A Google account is picked but no app sign-in follows, so scoreUP now fails with a
        // different message than with no account at all.
        GoogleSignIn.getSignedInAccountFromIntent(TestSupport.pickedAccount("ann@example.com"));
        call(() -> page.scoreUP(5, "", ""));
        assertEquals("Please login before continue.", ShadowToast.getTextOfLatestToast());
        // Nothing was written: no query documents exist and the attempt counter is still 0.
        assertTrue(newDocsIn("Query").isEmpty());
        assertEquals(0L, num("ScoreMore/Status", "AllAttempts"));
    }

    @Test
    public void othersContentIsNotEditedOrDeleted() {
        String ann = signInWithProfile("ann@example.com");
        put("Post/a1", "UID", BOB, "AnswerText", "Bob's");
        put("Comment/c1", "UID", BOB, "AnswerID", "a1");
        put("Reply/r1", "UserId", BOB, "TargetID", "c1");
        put("Query/k1", "UID", BOB);
        openPage();

        // Passing another user's uid is refused with the refresh toast, and the signed-in user's
        // biography stays empty.
        call(() -> editProfile(BOB, "<b>Mine</b>"));
        assertEquals("Your account is not refreshed. Please logged in again.", ShadowToast.getTextOfLatestToast());
        assertEquals("", str("Users/" + ann, "Biography"));

        // Editing an answer owned by someone else returns the failure callback and shows no
        // success toast.
        assertEquals("javascript:submitEditedAnswerFailed()", call(() -> page.submitEditedAnswer("a1", "Ann's")));
        assertFalse(ShadowToast.showedToast("The answer submitted successfully."));
        assertEquals("Bob's", str("Post/a1", "AnswerText"));
        call(() -> page.deleteReplyAnswerJE("r1"));
        call(() -> page.deleteCommentJE("c1"));
        call(() -> page.deleteAnswerJE("a1"));
        call(() -> page.deleteQueryJE("k1"));
        for (String path : OWNED) {
            assertTrue(path, doc(path).exists());
        }
        // Refused deletions leave the signed-in user's Like total untouched at 0.
        assertEquals(0L, num("UserNonProfData/" + ann, "Like"));
    }

    @Test
    public void quizScoreOnTheSameDayCountsAttemptsAndKeepsTheBest() {
        String ann = signInWithProfile("ann@example.com");
        // Server time and status date fall on the same day (hours 20 and 8), which selects the
        // same-day path.
        ref("DatabaseStatus/CommonData").update("CurrentTime", march(10, 20));
        ref("ScoreMore/Status").update("Date", march(10, 8));
        // The daily-list path is the uid followed by the epoch milliseconds of that day's
        // midnight, the same instant later stored as IndexDate.
        String daily = "ScoreMore/DailyList/User/" + ann + march(10, 0).toDate().getTime();
        String master = "ScoreMore/MasterList/User/" + ann;
        openPage();

        // First score 3: one participant, one attempt, day and all-time top both 3, one entry
        // counted in Rank3, and the status Date left as it was.
        assertEquals("javascript:scoreUpdateDone()", call(() -> page.scoreUP(3, "<p>r1</p>", "ABC")));
        assertEquals("Score updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(march(10, 8), doc("ScoreMore/Status").getTimestamp("Date"));
        assertEquals(march(10, 0), doc(daily).getTimestamp("IndexDate"));
        assertEquals(3L, num(daily, "Score"));
        assertEquals(3L, num(master, "Score"));
        assertEquals(1L, num("ScoreMore/Ranking", "Rank3"));
        assertStatus(1, 1, 1, 1, 3, 3);

        // Scores 5 then 2: attempts reach 3, the best 5 replaces 3 in both lists and moves the
        // rank entry from Rank3 to Rank5, and the lower 2 changes neither.
        call(() -> page.scoreUP(5, "<p>r2</p>", "ABD"));
        call(() -> page.scoreUP(2, "<p>r3</p>", "ABE"));
        assertEquals(5L, num(daily, "Score"));
        assertEquals(5L, num(master, "Score"));
        assertEquals(0L, num("ScoreMore/Ranking", "Rank3"));
        assertEquals(1L, num("ScoreMore/Ranking", "Rank5"));
        assertStatus(1, 1, 3, 3, 5, 5);
    }

    @Test
    public void quizScoreOnANewDayStartsTheDayAfresh() {
        String ann = signInWithProfile("ann@example.com");
        // Server time is the day after the status date (hour 9 against hour 22 the day before),
        // which selects the new-day path.
        ref("DatabaseStatus/CommonData").update("CurrentTime", march(10, 9));
        put("ScoreMore/Status", "Date", march(9, 22), "TotalParticipant", 40L, "AllTimeParticipants", 70L,
                "AllAttempts", 100L, "DaysAttempt", 55L, "TopScore", 7L, "AllTimeTopScore", 9L);
        openPage();

        // Seeded day counters 40 participants, 55 day attempts and top 7 restart at 1, 1 and 4;
        // all-time counters go 70→71 and 100→101; all-time top stays 9 since 4 is lower.
        assertEquals("javascript:scoreUpdateDone()", call(() -> page.scoreUP(4, "<p>r</p>", "AB")));
        assertStatus(1, 71, 101, 1, 4, 9);
        // On a new day the status Date is replaced; only its change is checked, not its value.
        assertNotEquals(march(9, 22), doc("ScoreMore/Status").getTimestamp("Date"));
        assertEquals(4L, num("ScoreMore/DailyList/User/" + ann + march(10, 0).toDate().getTime(), "Score"));
        assertEquals(4L, num("ScoreMore/MasterList/User/" + ann, "Score"));
        assertEquals(1L, num("ScoreMore/Ranking", "Rank4"));
    }

    private void openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("mUrl", "https://mcq.learnhub.example/p/x.html")
                .putExtra("mTitle", "Question");
        // setup() takes the activity to resumed, and idle() then drains queued work so the WebView
        // and its bridge are in place.
        activity = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        idle();
        webView = activity.findViewById(R.id.webview);
        // Fetching the object registered under "AndroidRequestHandler" means the calls hit exactly
        // what the page's JavaScript reaches.
        page = (MethodCalled) shadowOf(webView).getJavascriptInterface("AndroidRequestHandler");
    }

    /** Plays one page call and returns the javascript: callback the WebView was sent. */
    private String call(Runnable pageCall) {
        pageCall.run();
        // Idling runs queued posts, including the loadUrl that delivers the callback; before it,
        // the last URL can still be the page itself.
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void editProfile(String uid, String biography) {
        // Empty strings fill the middle fields; only the uid, biography and final answer vary
        // between callers.
        String e = "";
        page.updateProfileInfo(uid, biography, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, "Yes");
    }

    private static Timestamp march(int day, int hour) {
        Calendar at = Calendar.getInstance();
        // clear() zeroes every field, seconds and milliseconds included, so two timestamps built
        // from the same arguments compare equal; the default time zone applies.
        at.clear();
        at.set(2024, Calendar.MARCH, day, hour, 0);
        return new Timestamp(at.getTime());
    }

    /**
     * Argument order follows the seeded items: answer, comment, reply, query up-votes, question,
     * then the owner's Like total.
     */
    private static void assertCounters(long answer, long comment, long reply, long upVotes, long question, long ownerLikes) {
        assertEquals(answer, num("Post/a1", "Like"));
        assertEquals(comment, num("Comment/c1", "Like"));
        assertEquals(reply, num("Reply/r1", "Like"));
        assertEquals(upVotes, num("Query/k1", "UpVote"));
        assertEquals(question, num("Questions/q1", "Like"));
        assertEquals(ownerLikes, num("UserNonProfData/" + BOB, "Like"));
    }

    private static void assertStatus(long participants, long allTimeParticipants, long attempts, long daysAttempts, long top, long allTimeTop) {
        String status = "ScoreMore/Status";
        assertEquals(participants, num(status, "TotalParticipant"));
        assertEquals(allTimeParticipants, num(status, "AllTimeParticipants"));
        assertEquals(attempts, num(status, "AllAttempts"));
        assertEquals(daysAttempts, num(status, "DaysAttempt"));
        assertEquals(top, num(status, "TopScore"));
        assertEquals(allTimeTop, num(status, "AllTimeTopScore"));
    }

    /** New documents in a collection since the last look (the app picks random ids). */
    private List<String> newDocsIn(String collection) {
        // seenDocs.add returns false for a path already recorded, so the filter keeps and records
        // only new paths; the first call returns the whole collection.
        return docsIn(collection).stream().filter(seenDocs::add).collect(Collectors.toList());
    }
}
