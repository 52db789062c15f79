// Stand-in for GoogleSignIn (sign-in is not rebuilt): the last signed-in account, if a test or run set none.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    /** Set only by a test or a run: null means nobody has signed in. */
    public static GoogleSignInAccount account = new GoogleSignInAccount();

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }
}
