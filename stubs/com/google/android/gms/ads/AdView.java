// Stand-in for AdMob's banner view (an ad service, not rebuilt): a blank placeholder view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import e.b.b.a.e.a;
import e.b.b.a.e.c_2;
import e.b.b.a.e.d_2;

public class AdView extends View {
    private a listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(d_2 size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(a listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        e.b.b.a.e.g_2.load(listener, () -> { });
    }
}
