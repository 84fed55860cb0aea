// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4a.agraham.byteconverter;

import java.io.UnsupportedEncodingException;

public class ByteConverter {
    public String StringFromBytes(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(data, charset);
    }
}
