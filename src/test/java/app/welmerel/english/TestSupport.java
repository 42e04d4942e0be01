package app.welmerel.english;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/** Shared test steps: a fresh start for the in-memory stand-ins, signing in, reading documents. */
final class TestSupport {

    private TestSupport() {
    }

    /** The stand-ins keep their state per process; each test starts signed out with a freshly seeded database. */
    static void resetStandIns() throws Exception {
        clear(GoogleSignIn.class, "lastAccount");
        clear(FirebaseAuth.class, "currentUser");
        clear(FirebaseFirestore.class, "documents");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs what is waiting on the main thread (task listeners, posted runnables). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result the account picker hands back for this account. */
    static Intent pickedAccount(String email) {
        return new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "User " + email)
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "https://photos.example/" + email + ".png")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-" + email);
    }

    /** Signs in to Google and Firebase through the stand-ins; returns the Firebase uid. */
    static String signIn(String email) {
        GoogleSignIn.getSignedInAccountFromIntent(pickedAccount(email));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-" + email, null));
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Signs in and creates the profile through the app's own profile screen (Cancel: empty fields). */
    static String signInWithProfile(String email) {
        String uid = signIn(email);
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class).setup().get();
        screen.findViewById(R.id.btnCancel).performClick();
        idle();
        return uid;
    }

    static DocumentReference ref(String path) {
        int slash = path.lastIndexOf('/');
        return FirebaseFirestore.getInstance().collection(path.substring(0, slash)).document(path.substring(slash + 1));
    }

    static DocumentSnapshot doc(String path) {
        return ref(path).get().getResult();
    }
}
