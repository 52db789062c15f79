package com.soldatia.hkholidays;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.tasks.Task;
import com.soldatia.hkholidays.util.Constants;

import java.util.Collections;

import e.b.b.a.i.g_2;
import e.b.b.a.i.j;

/**
 * Backs the notes up to the Drive app folder now, or restores the newest backup
 */
public class BackupActivity extends AppCompatActivity {
    public g_2 mDriveResourceClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_backup);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // Without an account that holds the required scope, both buttons are hidden and no client
        // is made. queryBackups is only reachable through the buttons, so it never runs with a
        // null client.
        if (signInAccount == null || !signInAccount.getGrantedScopes().containsAll(Collections.singleton(e.b.b.a.i.a.f))) {
            ((TextView) findViewById(R.id.backup_status)).setText(R.string.notSignedIn);
            findViewById(R.id.btn_backup).setVisibility(View.GONE);
            findViewById(R.id.btn_restore).setVisibility(View.GONE);
            return;
        }
        mDriveResourceClient = e.b.b.a.i.a.a(getApplicationContext(), signInAccount);
        GoogleDriveManager.getInstance(this, mDriveResourceClient);
        findViewById(R.id.btn_backup).setOnClickListener(v -> queryBackups().addOnSuccessListener(this, backups -> {
            String content = Preferences.getAllNotes(getApplicationContext());
            // overwrite the oldest kept backup once the limit is reached
            if (backups.getCount() >= Constants.BACKUP_MAX) {
                // Backups come newest first, so with a limit of 5 this is index 4. Its contents
                // are replaced instead of making a sixth file.
                GoogleDriveManager.rewriteContents(backups.get(Constants.BACKUP_MAX - 1).a().r(), content);
            } else {
                // The millisecond suffix gives each new backup its own title.
                GoogleDriveManager.createFileInAppFolder(content, Constants.FILENAME + "-" + System.currentTimeMillis());
            }
            // The result buffer is released on both branches once the listener has used it.
            backups.release();
        }));
        findViewById(R.id.btn_restore).setOnClickListener(v -> queryBackups().addOnSuccessListener(this, backups -> {
            if (backups.getCount() > 0) {
                // Index 0 is the newest backup, given the query's sort order.
                GoogleDriveManager.retrieveContentsToPreferences(backups.get(0).a().r());
                // This tells the caller to refresh its layout. With no backups, no result is set.
                setResult(RESULT_OK, new Intent().putExtra("refreshLayout", "refreshLayout"));
            }
            backups.release();
        }));
    }

    /**
     * The backups, newest first
     */
    public Task<j> queryBackups() {
        return mDriveResourceClient.a(new Query.a()
                .a(e.b.b.a.i.m.a.a(e.b.b.a.i.m.b_2.a, Constants.FILENAME))
                .a(new SortOrder.a().a(e.b.b.a.i.m.c_2.a).a()).a());
    }
}
