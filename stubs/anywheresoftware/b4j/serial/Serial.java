// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4j.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import anywheresoftware.b4a.objects.collections.List;
import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

/** A serial port, through jssc. */
public class Serial {
    private SerialPort port;

    public List ListPorts() {
        List l = new List();
        l.setObject(new java.util.ArrayList<>(Arrays.asList(SerialPortList.getPortNames())));
        return l;
    }

    public void Open(String name) throws SerialPortException {
        SerialPort p = new SerialPort(name);
        p.openPort();
        port = p;
    }

    /**
     * Applies the line settings. jssc answers false on a pseudo-terminal although the settings
     * apply, so that answer is not taken as a failure.
     */
    public void SetParams(int baud, int dataBits, int stopBits, int parity) throws SerialPortException {
        port.setParams(baud, dataBits, stopBits, parity);
    }

    /** Closes the open port; does nothing when none is open. */
    public void Close() throws SerialPortException {
        if (port != null && port.isOpened()) {
            port.closePort();
        }
    }

    /** Blocks until bytes arrive; ends (-1) once the port is closed. */
    public InputStream GetInputStream() {
        SerialPort p = port;
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] buffer, int off, int len) throws IOException {
                try {
                    while (p.isOpened()) {
                        int n = Math.min(p.getInputBufferBytesCount(), len);
                        if (n > 0) {
                            byte[] data = p.readBytes(n);
                            System.arraycopy(data, 0, buffer, off, data.length);
                            return data.length;
                        }
                        Thread.sleep(5);
                    }
                    return -1;
                } catch (SerialPortException e) {
                    throw new IOException(e.getMessage(), e);
                } catch (InterruptedException e) {
                    return -1;
                }
            }
        };
    }

    public OutputStream GetOutputStream() {
        SerialPort p = port;
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] data, int off, int len) throws IOException {
                try {
                    p.writeBytes(Arrays.copyOfRange(data, off, off + len));
                } catch (SerialPortException e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
        };
    }
}
