// Stand-in for the Google Drive Android API's Drive entry point (a server that can't be had): see g_2.
package e.b.b.a.i;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public class a {
    /** SCOPE_APPFOLDER */
    public static final Scope f = new Scope("https://www.googleapis.com/auth/drive.appdata");

    /** getDriveResourceClient */
    public static g_2 a(Context context, GoogleSignInAccount account) {
        return new g_2(context);
    }
}
