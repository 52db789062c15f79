// Stand-in for the Drive Android API's DriveResourceClient (a server that can't be had): the app folder is a
// directory under the app's files dir; every call does the file work at once and answers with a completed Task.
package e.b.b.a.i;

import android.content.Context;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class g_2 {
    public static final int MODE_READ_ONLY = 268435456;

    final File folder;

    g_2(Context context) {
        folder = new File(context.getFilesDir(), "drive-appfolder");
        folder.mkdirs();
    }

    /** getAppFolder */
    public Task<e_2> j() {
        return Tasks.forResult(new e_2());
    }

    /** createContents */
    public Task<c_2> i() {
        return Tasks.forResult(new c_2(null));
    }

    /** createFile */
    public Task<d_2> a(e_2 parent, k changeSet, c_2 contents) {
        d_2 file = new d_2(new File(folder, changeSet.title));
        contents.file = file.file;
        return a(contents, changeSet).continueWith(task -> file);
    }

    /** delete */
    public Task<Void> a(d_2 file) {
        file.file.delete();
        return Tasks.forResult(null);
    }

    /** openFile */
    public Task<c_2> a(d_2 file, int mode) {
        c_2 contents = new c_2(file.file);
        try {
            contents.in = mode == MODE_READ_ONLY ? new FileInputStream(file.file) : null;
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(contents);
    }

    /** discardContents */
    public Task<Void> a(c_2 contents) {
        contents.close();
        return Tasks.forResult(null);
    }

    /** commitContents */
    public Task<Void> a(c_2 contents, k changeSet) {
        try (FileOutputStream out = new FileOutputStream(contents.file)) {
            contents.buffer.writeTo(out);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        contents.file.setLastModified(System.currentTimeMillis());
        return Tasks.forResult(null);
    }

    /** query: the files of the app folder that the query's filter keeps, in its sort order */
    public Task<j> a(Query query) {
        List<i> found = new ArrayList<>();
        for (File file : folder.listFiles()) {
            if (query.filter.keeps(file.getName())) {
                found.add(new i(file));
            }
        }
        found.sort(query.sortOrder);
        return Tasks.forResult(new j(found));
    }
}
