// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth): the account picker's result is an Intent with the EXTRA_* extras below.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Action of the sign-in Intent returned by GoogleSignInClient.getSignInIntent(). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extras of the picker's result Intent; EXTRA_EMAIL is required, the others are optional. */
    public static final String EXTRA_EMAIL = "googleSignIn.email";
    public static final String EXTRA_DISPLAY_NAME = "googleSignIn.displayName";
    public static final String EXTRA_PHOTO_URL = "googleSignIn.photoUrl";
    public static final String EXTRA_ID_TOKEN = "googleSignIn.idToken";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED, as the real client reports a cancelled picker. */
    static final int SIGN_IN_CANCELLED = 12501;

    // In memory only, like the rest of the stand-ins: nothing survives a process restart.
    private static volatile GoogleSignInAccount lastAccount;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(email,
                data.getStringExtra(EXTRA_DISPLAY_NAME), photo == null ? null : Uri.parse(photo),
                data.getStringExtra(EXTRA_ID_TOKEN));
        lastAccount = account;
        return Tasks.forResult(account);
    }
}
