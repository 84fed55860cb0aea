// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4a.randomaccessfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import anywheresoftware.b4a.BA;

/**
 * Reads the input stream on its own thread and raises <prefix>_newdata(byte[]) for each chunk,
 * <prefix>_terminated at the end of the stream and <prefix>_error when reading fails, all on the
 * JavaFX thread. Write sends the bytes at once.
 */
public class AsyncStreams {
    private OutputStream out;
    private Reader reader;

    public void Initialize(BA ba, InputStream in, OutputStream out, String prefix) {
        this.out = out;
        reader = new Reader(ba, in, prefix);
        reader.setDaemon(true);
        reader.start();
    }

    public void Write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    /** Stops raising events; the streams themselves belong to whoever opened them. */
    public void Close() {
        if (reader != null) {
            reader.closed = true;
        }
    }

    private class Reader extends Thread {
        private final BA ba;
        private final InputStream in;
        private final String prefix;
        private volatile boolean closed;

        Reader(BA ba, InputStream in, String prefix) {
            this.ba = ba;
            this.in = in;
            this.prefix = prefix;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[8192];
            try {
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    if (closed) {
                        return;
                    }
                    if (n > 0) {
                        ba.raiseEvent(AsyncStreams.this, prefix + "_newdata", (Object) Arrays.copyOf(buffer, n));
                    }
                }
                if (!closed) {
                    ba.raiseEvent(AsyncStreams.this, prefix + "_terminated");
                }
            } catch (IOException e) {
                if (!closed) {
                    ba.setLastException(e);
                    ba.raiseEvent(AsyncStreams.this, prefix + "_error");
                }
            }
        }
    }
}
