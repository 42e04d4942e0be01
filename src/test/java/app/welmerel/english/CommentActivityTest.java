/*
 * Robolectric tests of CommentActivity, the profile screen. They cover Google sign-in from the
 * login row, then Submit or Cancel writing the Users and UserNonProfData documents for the
 * Firebase uid and raising TotalUsers in DataBaseStatus/currentStatus. TestSupport.signIn or
 * signInWithProfile prepares a signed-in user, and TestSupport.idle lets queued Firebase work
 * finish before the checks.
 */
package app.welmerel.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStandIns();
    }

    private static CommentActivity open() {
        return Robolectric.buildActivity(CommentActivity.class).setup().get();
    }

    /**
     * Clicking login starts the Google sign-in picker for a result; the returned intent lets the
     * test answer it with receiveResult.
     */
    private static Intent clickLogin(CommentActivity screen) {
        screen.findViewById(R.id.btnLogin).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, picker.getAction());
        return picker;
    }

    private static long totalUsers() {
        return TestSupport.doc("DataBaseStatus/currentStatus").getLong("TotalUsers");
    }

    @Test
    public void loginSignsInThenSubmitStoresSanitizedProfile() {
        CommentActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layLogin).getVisibility());

        // Answers the picker with a picked account. Idling lets the Firebase sign-in complete,
        // after which the uid is in preferences and the Submit and Cancel row replaces the login
        // row.
        shadowOf(screen).receiveResult(clickLogin(screen), Activity.RESULT_OK, TestSupport.pickedAccount(EMAIL));
        TestSupport.idle();

        assertEquals(EMAIL, GoogleSignIn.getLastSignedInAccount(screen).getEmail());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The uid is saved in the myuid preferences, the same file MainActivity uses for the
        // version code.
        assertEquals(uid, screen.getSharedPreferences("myuid", Context.MODE_PRIVATE).getString("uid", null));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linlaysubcan).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layLogin).getVisibility());

        ((EditText) screen.findViewById(R.id.bioProf)).setText("  <b>Hi</b><script>alert(1)</script> ");
        ((EditText) screen.findViewById(R.id.favmovie)).setText("Up");
        screen.findViewById(R.id.btnsubmit).performClick();
        TestSupport.idle();

        DocumentSnapshot user = TestSupport.doc("Users/" + uid);
        assertEquals("<b>Hi</b>", user.getString("Biography"));
        assertEquals("Up", user.getString("FavMovie"));
        // Fields left empty are stored as empty strings, and the name and photo link come from the
        // picked account.
        assertEquals("", user.getString("Education"));
        assertEquals("User " + EMAIL, user.getString("UserName"));
        assertEquals("https://photos.example/" + EMAIL + ".png", user.getString("ProfLink"));
        assertNotNull(user.getTimestamp("Created"));
        assertEquals(uid, TestSupport.doc("UserNonProfData/" + uid).getString("UserId"));
        // Saving a new profile raises TotalUsers to 1 and closes the screen.
        assertEquals(1, totalUsers());
        assertEquals("User data saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backIsRefusedUntilCancelStoresEmptyProfile() {
        String uid = TestSupport.signIn(EMAIL);
        CommentActivity screen = open();
        ((EditText) screen.findViewById(R.id.bioProf)).setText("typed but cancelled");

        // Back is refused until the user chooses Submit or Cancel.
        screen.onBackPressed();
        assertEquals("Please choose an options (Submit or Cancel)", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Cancel still stores a profile, but with empty fields; the typed biography is dropped.
        screen.findViewById(R.id.btnCancel).performClick();
        TestSupport.idle();

        DocumentSnapshot user = TestSupport.doc("Users/" + uid);
        assertEquals("", user.getString("Biography"));
        assertEquals("User " + EMAIL, user.getString("UserName"));
        assertTrue(TestSupport.doc("UserNonProfData/" + uid).exists());
        assertEquals(1, totalUsers());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledSignInKeepsLoginRow() {
        CommentActivity screen = open();

        // A cancelled picker signs in nobody and stores no uid.
        shadowOf(screen).receiveResult(clickLogin(screen), Activity.RESULT_CANCELED, null);
        TestSupport.idle();

        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layLogin).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.linlaysubcan).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(screen.getSharedPreferences("myuid", Context.MODE_PRIVATE).getString("uid", null));
    }

    @Test
    public void existingProfileIsKeptAndNotCountedAgain() {
        String uid = TestSupport.signInWithProfile(EMAIL);
        CommentActivity screen = open();
        ((EditText) screen.findViewById(R.id.bioProf)).setText("new bio");

        // With a profile already present, Submit keeps the stored empty biography, does not count
        // the user again and closes the screen.
        screen.findViewById(R.id.btnsubmit).performClick();
        TestSupport.idle();

        assertEquals("Profile info already exist.", ShadowToast.getTextOfLatestToast());
        assertEquals("", TestSupport.doc("Users/" + uid).getString("Biography"));
        assertEquals(1, totalUsers());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedCommitWritesNothingAndReenablesSubmit() {
        String uid = TestSupport.signIn(EMAIL);
        // Removing the counter document before the screen opens makes the profile write fail as a
        // whole, so neither profile document appears.
        FirebaseFirestore.getInstance().batch().delete(TestSupport.ref("DataBaseStatus/currentStatus")).commit();
        CommentActivity screen = open();
        Button submit = screen.findViewById(R.id.btnsubmit);

        submit.performClick();
        TestSupport.idle();

        assertEquals("Error! Try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.doc("Users/" + uid).exists());
        assertFalse(TestSupport.doc("UserNonProfData/" + uid).exists());
        // After the failure, Submit is enabled again with its label restored, and the screen stays
        // open.
        assertTrue(submit.isEnabled());
        assertEquals("Submit", submit.getText().toString());
        assertFalse(screen.isFinishing());

        Button cancel = screen.findViewById(R.id.btnCancel);
        // Cancel runs the same failing write and likewise keeps the screen open.
        cancel.performClick();
        TestSupport.idle();
        assertFalse(TestSupport.doc("Users/" + uid).exists());
        assertTrue(cancel.isEnabled());
        assertFalse(screen.isFinishing());
    }
}
