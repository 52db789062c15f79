package com.soldatia.hkholidays;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import e.b.b.a.i.c_2;
import e.b.b.a.i.d_2;
import e.b.b.a.i.e_2;
import e.b.b.a.i.g_2;
import e.b.b.a.i.k;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class GoogleDriveManager {
    public static GoogleDriveManager mInstance = null;
    public static Activity mActivity = null;

    public static g_2 mDriveResourceClient = null;

    public GoogleDriveManager(Activity activity, g_2 DriveResourceClient) {
        this.mDriveResourceClient = DriveResourceClient;
        mActivity = activity;
    }

    /**
     * Fetches the app folder and a new empty contents object in parallel. The file is created only
     * after both finish, and the text is written afterwards by rewriteContents through a second
     * open. Failures are dropped without any message.
     */
    public static void createFileInAppFolder(final String text, final String filename) {
        final Task<e_2> appFolderTask = mDriveResourceClient.j();
        final Task<c_2> createContentsTask = mDriveResourceClient.i();

        // If either task fails, its getResult throws inside then, so createFileTask fails and only
        // the failure listener runs.
        Task<d_2> createFileTask = Tasks.whenAll(appFolderTask, createContentsTask)
                .continueWithTask(new Continuation<Void, Task<d_2>>() {
                    @Override
                    public Task<d_2> then(Task<Void> task) throws Exception {
                        e_2 parent = appFolderTask.getResult();
                        c_2 contents = createContentsTask.getResult();
                        k.a builder = new k.a();
                        builder.b(filename);
                        builder.a("text/plain");
                        builder.a(true);
                        k changeSet = builder.a();
                        return mDriveResourceClient.a(parent, changeSet, contents);
                    }
                });

        // Listeners bound to mActivity are removed when that activity stops, so a result arriving
        // later writes nothing.
        createFileTask.addOnSuccessListener(mActivity, new OnSuccessListener<d_2>() {
            @Override
            public void onSuccess(d_2 driveFile) {
                rewriteContents(driveFile, text);
            }
        });
        createFileTask.addOnFailureListener(mActivity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public static void deleteFile(d_2 driveFile) {
        Task<Void> task = mDriveResourceClient.a(driveFile);
        task.addOnSuccessListener(mActivity, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        task.addOnFailureListener(mActivity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public static GoogleDriveManager getInstance(Activity activity, g_2 mDriveResourceClient) {
        mInstance = new GoogleDriveManager(activity, mDriveResourceClient);
        return mInstance;
    }

    /**
     * Restore replaces all notes with the file's "key:value" lines and decrypts each value. Does
     * nothing until a client has been set.
     */
    public static void retrieveContentsToPreferences(d_2 driveFile) {
        if (mDriveResourceClient == null) {
            return;
        }

        // open the file read-only
        Task<c_2> openFileTask = mDriveResourceClient.a(driveFile, 268435456);

        openFileTask.continueWithTask(new Continuation<c_2, Task<Void>>() {
            @Override
            public Task<Void> then(Task<c_2> task) throws Exception {
                c_2 contents = task.getResult();
                InputStream is = null;
                try {
                    // Notes are cleared before the stream is read, so an exception later in the
                    // loop leaves the earlier notes removed and only part of the file restored.
                    Preferences.removeAllNotes(mActivity);

                    is = contents.c();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (TextUtils.isEmpty(line)) {
                            continue;
                        }
                        String keyvalue[] = new String[2];
                        // Only the first ':' splits the line, so a value may itself contain ':'.
                        // For example, "k:ab:c" gives key "k" and value "ab:c".
                        keyvalue[0] = line.substring(0, line.indexOf(":"));
                        keyvalue[1] = line.substring(line.indexOf(":") + 1, line.length());
                        if (TextUtils.isEmpty(keyvalue[0])
                                || TextUtils.isEmpty(keyvalue[1])) {
                            continue;
                        }
                        String v = EncryptionUtil.decrypt(keyvalue[1]);
                        Preferences.setNotes(mActivity, keyvalue[0], v);
                    }
                    // Shown only when every line was read without an exception.
                    Toast.makeText(mActivity, R.string.restoreCompleted, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                // Reached on both the success and the exception path, so the opened contents are
                // always handed back to the client.
                return mDriveResourceClient.a(contents);
            }
        }).addOnFailureListener(mActivity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Overwrites the file with text, encoded with the platform default charset. The backup toast
     * appears only if both the write and the final commit succeed.
     */
    public static void rewriteContents(d_2 driveFile, final String text) {
        if (mDriveResourceClient == null) {
            return;
        }
        // open the file write-only
        final Task<c_2> openFileTask = mDriveResourceClient.a(driveFile, 536870912);
        Task<Void> writeTask = openFileTask
                .continueWithTask(new Continuation<c_2, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<c_2> task) throws Exception {
                        c_2 contents = task.getResult();
                        try {
                            OutputStream outputStream = contents.b();
                            outputStream.write(text.getBytes());
                        } catch (Exception e) {
                            // The contents are handed back before the exception is rethrown, so
                            // writeTask fails and the success toast is skipped.
                            mDriveResourceClient.a(contents);
                            throw e;
                        }
                        return mDriveResourceClient.a(contents, null);
                    }
                });
        writeTask.addOnSuccessListener(mActivity, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(mActivity, R.string.backupCompleted, Toast.LENGTH_SHORT).show();
            }
        });
        writeTask.addOnFailureListener(mActivity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }


}
