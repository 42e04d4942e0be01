package app.welmerel.english;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Shared test steps: a fresh start for the in-memory stand-ins, signing in, writing and reading documents. */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * The stand-ins keep their state per process; each test starts signed out with a freshly seeded database.
     * The host's part: Picasso's provider, which Picasso needs whenever CommentActivity shows a signed-in account.
     */
    static void resetStandIns() throws Exception {
        clear(GoogleSignIn.class, "lastAccount");
        clear(FirebaseAuth.class, "currentUser");
        clear(FirebaseFirestore.class, "documents");
        Robolectric.setupContentProvider(PicassoProvider.class);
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

    /** The same account with no profile photo. */
    static Intent pickedAccountWithoutPhoto(String email) {
        Intent picked = pickedAccount(email);
        picked.removeExtra(GoogleSignIn.EXTRA_PHOTO_URL);
        return picked;
    }

    static String signIn(String email) {
        return signIn(pickedAccount(email));
    }

    /** Signs in to Google and Firebase through the stand-ins with the picked account; returns the Firebase uid. */
    static String signIn(Intent picked) {
        GoogleSignIn.getSignedInAccountFromIntent(picked);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(picked.getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN), null));
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static String signInWithProfile(String email) {
        return signInWithProfile(pickedAccount(email));
    }

    /** Signs in and creates the profile through the app's own profile screen (Cancel: empty fields). */
    static String signInWithProfile(Intent picked) {
        String uid = signIn(picked);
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

    /** Stores a document with these fields (field, value, field, value, ...), replacing what was there. */
    static void put(String path, Object... fieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            data.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        FirebaseFirestore.getInstance().batch().set(ref(path), data).commit();
    }

    static long num(String path, String field) {
        return doc(path).getLong(field);
    }

    static String str(String path, String field) {
        return doc(path).getString(field);
    }

    /** Paths of every stored document, sorted (read from the stand-in's private map). */
    @SuppressWarnings("unchecked")
    static List<String> docPaths() {
        doc("DataBaseStatus/currentStatus"); // the map is null until the first read seeds it
        try {
            Field field = FirebaseFirestore.class.getDeclaredField("documents");
            field.setAccessible(true);
            List<String> paths = new ArrayList<>(((Map<String, ?>) field.get(null)).keySet());
            paths.sort(null);
            return paths;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Paths of the stored documents directly in a collection, sorted (the app writes some under random ids). */
    static List<String> docsIn(String collectionPath) {
        String prefix = collectionPath + "/";
        return docPaths().stream()
                .filter(path -> path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0)
                .collect(Collectors.toList());
    }

    /** The id of the one (randomly named) document directly in a collection. */
    static String onlyIdIn(String collectionPath) {
        List<String> paths = docsIn(collectionPath);
        assertEquals("documents in " + collectionPath + ": " + paths, 1, paths.size());
        return ref(paths.get(0)).getId();
    }

    /**
     * Makes a page call the way a WebView does: on its own bridge thread (which has a Looper), not the main thread.
     * What the call posts to the main thread runs only at the next {@link #idle()}.
     */
    static void onBridgeThread(Runnable pageCall) {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread bridge = new Thread(() -> {
            Looper.prepare();
            try {
                pageCall.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        }, "JavaBridge");
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    /** A WebView request for this URL: the page itself (main frame) or one of its images or scripts. */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Takes the phone offline as this context sees it: mobile and Wi-Fi both disconnected. */
    static void goOffline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }
}
