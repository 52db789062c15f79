// Stand-in for the Drive Android API's DriveContents: a file read at once, or a buffer written on commit.
package e.b.b.a.i;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class c_2 {
    File file;
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    InputStream in;

    c_2(File file) {
        this.file = file;
    }

    /** getInputStream */
    public InputStream c() {
        return in;
    }

    /** getOutputStream */
    public OutputStream b() {
        return buffer;
    }

    void close() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
    }
}
