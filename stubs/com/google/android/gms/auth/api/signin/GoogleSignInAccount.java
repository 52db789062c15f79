// Stand-in for Google Sign-In's account (sign-in is not rebuilt): a local account granted the Drive app folder.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

public class GoogleSignInAccount {
    public Set<Scope> getGrantedScopes() {
        return Collections.singleton(e.b.b.a.i.a.f);
    }
}
