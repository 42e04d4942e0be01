// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** The account picker's Intent; its result carries the GoogleSignIn.EXTRA_* extras. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(context.getPackageName());
    }
}
