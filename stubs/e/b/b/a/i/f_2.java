// Stand-in for the Drive Android API's DriveId.
package e.b.b.a.i;

import java.io.File;

public class f_2 {
    private final File file;

    f_2(File file) {
        this.file = file;
    }

    /** asDriveFile */
    public d_2 r() {
        return new d_2(file);
    }
}
