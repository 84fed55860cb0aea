// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4a.objects.streams;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import anywheresoftware.b4a.AbsObjectWrapper;

/** Files and folders. */
public class File {
    /** The folder the program runs in. */
    public String getDirApp() {
        return System.getProperty("user.dir");
    }

    /** Opens the file name in dir ("" when name is a whole path) for writing. */
    public OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws IOException {
        java.io.File f = dir.isEmpty() ? new java.io.File(name) : new java.io.File(dir, name);
        OutputStreamWrapper w = new OutputStreamWrapper();
        w.setObject(new FileOutputStream(f, append));
        return w;
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void WriteBytes(byte[] data, int start, int length) throws IOException {
            getObject().write(data, start, length);
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }
}
