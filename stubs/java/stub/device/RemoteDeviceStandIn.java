package stub.device;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the remote cloud device (its video and touch port). One TCP port on 127.0.0.1:
 * every connection gets the H.264 Annex-B stream, one NAL unit per frame (8 bytes 0xFF, the body
 * length as a 4-byte big-endian int, the body: 00 00 00 01 and the NAL unit), at 25 frames a
 * second, and the connection then stays open. What a connection sends is read as touch records
 * of 4-byte big-endian ints (action, acting pointer id, pointer count, then id, x, y per pointer,
 * x and y in ten-thousandths of the screen; action -1 with no pointers is a heartbeat); each is
 * printed and put on {@link #getTouchLines()}.
 */
public class RemoteDeviceStandIn {
    private static final long FRAME_INTERVAL_MS = 40;

    private final List<byte[]> nalUnits;
    private final ServerSocket server;
    private final List<Socket> connections = new CopyOnWriteArrayList<Socket>();
    private final BlockingQueue<String> touchLines = new LinkedBlockingQueue<String>();

    /** Binds 127.0.0.1:port (0 picks a free port) and starts accepting. */
    public RemoteDeviceStandIn(byte[] annexB, int port) throws IOException {
        nalUnits = splitNalUnits(annexB);
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "device-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The decoded touch records, one line each, in the order they arrived. */
    public BlockingQueue<String> getTouchLines() {
        return touchLines;
    }

    public void close() throws IOException {
        server.close();
        for (Socket s : connections) {
            s.close();
        }
    }

    /**
     * Splits an Annex-B stream at its 3- or 4-byte start codes; each unit comes back with a 4-byte
     * start code in front.
     */
    public static List<byte[]> splitNalUnits(byte[] s) {
        List<Integer> starts = new ArrayList<Integer>();
        for (int i = 0; i + 2 < s.length; i++) {
            if (s[i] == 0 && s[i + 1] == 0 && s[i + 2] == 1) {
                starts.add(i + 3);
                i += 2;
            }
        }
        List<byte[]> units = new ArrayList<byte[]>();
        for (int k = 0; k < starts.size(); k++) {
            int from = starts.get(k);
            int to = k + 1 < starts.size() ? starts.get(k + 1) - 3 : s.length;
            // zero bytes before the next start code belong to it (4-byte start code)
            while (to > from && s[to - 1] == 0) {
                to--;
            }
            byte[] unit = new byte[4 + to - from];
            unit[3] = 1;
            System.arraycopy(s, from, unit, 4, to - from);
            units.add(unit);
        }
        return units;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            connections.add(socket);
            System.out.println("[device] connection from " + socket.getRemoteSocketAddress());
            startThread("device-stream", new Runnable() {
                @Override
                public void run() {
                    stream(socket);
                }
            });
            startThread("device-touch", new Runnable() {
                @Override
                public void run() {
                    readTouches(socket);
                }
            });
        }
    }

    private static void startThread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void stream(Socket socket) {
        try {
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            byte[] delimiter = new byte[8];
            Arrays.fill(delimiter, (byte) 0xFF);
            for (byte[] unit : nalUnits) {
                out.write(delimiter);
                out.write(ByteBuffer.allocate(4).putInt(unit.length).array());
                out.write(unit);
                out.flush();
                Thread.sleep(FRAME_INTERVAL_MS);
            }
            System.out.println("[device] sent " + nalUnits.size() + " NAL units to " + socket.getRemoteSocketAddress());
        } catch (IOException e) {
            System.out.println("[device] stream ended: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void readTouches(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int action = in.readInt();
                int pointerId = in.readInt();
                int count = in.readInt();
                StringBuilder line = new StringBuilder();
                if (action == -1 && count == 0) {
                    line.append("heartbeat");
                } else {
                    line.append("touch action=").append(action).append(" pointer=").append(pointerId)
                            .append(" count=").append(count);
                    for (int i = 0; i < count; i++) {
                        int id = in.readInt();
                        int x = in.readInt();
                        int y = in.readInt();
                        line.append(String.format(Locale.ROOT, " [id=%d x=%.4f y=%.4f]", id, x / 10000.0, y / 10000.0));
                    }
                }
                System.out.println("[device] " + line);
                touchLines.add(line.toString());
            }
        } catch (EOFException | SocketException e) {
            System.out.println("[device] connection closed: " + socket.getRemoteSocketAddress());
        } catch (IOException e) {
            System.out.println("[device] read failed: " + e);
        } finally {
            connections.remove(socket);
        }
    }
}
