// Stand-in for GoogleSignIn (sign-in is not rebuilt): the last signed-in account, if a test or run set none.
package e.b.b.a.g.a.c;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class a {
    /** Set only by a test or a run: null means nobody has signed in. */
    public static GoogleSignInAccount account = new GoogleSignInAccount();

    /** getLastSignedInAccount */
    public static GoogleSignInAccount a(Context context) {
        return account;
    }
}
