// Stand-in for the Drive Android API's DriveFile: a file of the app folder.
package e.b.b.a.i;

import java.io.File;

public class d_2 {
    final File file;

    d_2(File file) {
        this.file = file;
    }
}
