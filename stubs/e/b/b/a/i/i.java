// Stand-in for the Drive Android API's Metadata of a file of the app folder.
package e.b.b.a.i;

import java.io.File;
import java.util.Date;

public class i {
    public final File file;

    i(File file) {
        this.file = file;
    }

    /** getDriveId */
    public f_2 a() {
        return new f_2(file);
    }

    /** getModifiedDate */
    public Date b() {
        return new Date(file.lastModified());
    }
}
