// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth): Google id tokens only, user kept in memory.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    // In memory only: nothing survives a process restart.
    private static volatile FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Accepts only the id token of the last picked Google account and completes at once; real
     * Firebase verifies the token with its servers asynchronously.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null || credential.idToken == null || !credential.idToken.equals(account.getIdToken())) {
            return Tasks.forException(new FirebaseException(
                    "The supplied auth credential is malformed or has expired."));
        }
        FirebaseUser user = new FirebaseUser(uidFor(account.getEmail()),
                account.getDisplayName(), account.getPhotoUrl());
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    /**
     * Unlike the real public signOut(), this is package-private and takes the user.
     */
    void signOut(FirebaseUser user) {
        if (currentUser == user) currentUser = null;
    }

    /** The same account always gets the same 28-character uid (first hex digits of SHA-256 of the email). */
    private static String uidFor(String email) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
