// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The room part: the room message socket (the config's HeroOkWS), a WebSocket (RFC 6455) on its own port
 * of 127.0.0.1. It speaks the frames of KuroMsgCommandLive: one kind byte, then the payload (0 join
 * with the user id, acknowledged by the same frame; 1 data; 4 leave). A data frame of 10 bytes
 * [1, room id, join time, action] joins (action 1) or leaves (2) a room, as AppSystemMessageManager
 * sends it; any other data frame [1, room id, join time, message] goes to every other socket in that
 * room (its sender joined to it), with the join time each of them gave (the one it accepts).
 */
public final class LiveSocket {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final List<Member> MEMBERS = new CopyOnWriteArrayList<>();
    private static String url;

    private LiveSocket() {
    }

    private static final class Member {
        final OutputStream out;
        String userId = "";
        int roomId;
        int joinTime;

        Member(OutputStream out) {
            this.out = out;
        }

        synchronized void send(int opcode, byte[] data) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (data.length < 126) {
                frame.write(data.length);
            } else if (data.length < 65536) {
                frame.write(126);
                frame.write(data.length >> 8);
                frame.write(data.length);
            } else {
                frame.write(127);
                frame.write(ByteBuffer.allocate(8).putLong(data.length).array());
            }
            frame.write(data);
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    /** The socket's address (started on the first call); the app appends "&userId=...". */
    static synchronized String url() {
        if (url == null) {
            try {
                ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                Thread accept = new Thread(() -> {
                    while (true) {
                        try {
                            Socket socket = server.accept();
                            Thread thread = new Thread(() -> serve(socket), "live-socket");
                            thread.setDaemon(true);
                            thread.start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }, "live-socket-accept");
                accept.setDaemon(true);
                accept.start();
                url = "ws://127.0.0.1:" + server.getLocalPort() + "/live/msg?v=1";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return url;
    }

    /** The user ids of the sockets joined to a room, in joining order. */
    public static List<String> members(int roomId) {
        List<String> ids = new ArrayList<>();
        for (Member member : MEMBERS) {
            if (member.roomId == roomId) {
                ids.add(member.userId);
            }
        }
        return ids;
    }

    private static void serve(Socket socket) {
        Member member = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            String key = null;
            String request = line(in);
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    key = header.substring(colon + 1).trim();
                }
            }
            OutputStream out = s.getOutputStream();
            if (key == null) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            member = new Member(out);
            member.userId = query(request, "userId");
            System.out.println("[server] live socket: user " + member.userId + " connected");
            MEMBERS.add(member);
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int messageOpcode = 0;
            while (true) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                long length = b1 & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                // A client frame without the mask bit is read here with an all-zero mask and
                // accepted, unlike RFC 6455, which requires a server to close the connection on an
                // unmasked client frame.
                if ((b1 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] data = new byte[(int) length];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    member.send(8, data.length >= 2 ? new byte[]{data[0], data[1]} : new byte[0]);
                    return;
                } else if (opcode == 9) {
                    member.send(10, data);
                } else if (opcode == 0 || opcode == 1 || opcode == 2) {
                    if (opcode != 0) {
                        messageOpcode = opcode;
                        message.reset();
                    }
                    message.write(data);
                    if ((b0 & 0x80) != 0 && messageOpcode == 2) {
                        frame(member, message.toByteArray());
                    }
                }
            }
        } catch (Exception e) {
            // The peer went away: its socket leaves its room.
        } finally {
            if (member != null) {
                MEMBERS.remove(member);
            }
        }
    }

    private static void frame(Member member, byte[] frame) throws IOException {
        if (frame.length == 0) {
            return;
        }
        if (frame[0] == 0 && frame.length >= 9) {
            member.userId = String.valueOf(ByteBuffer.wrap(frame, 1, 8).getLong());
            member.send(2, frame);
        } else if (frame[0] == 4) {
            member.roomId = 0;
        } else if (frame[0] == 1 && frame.length >= 10 && frame[1] == 1) {
            ByteBuffer head = ByteBuffer.wrap(frame, 2, 8).order(ByteOrder.LITTLE_ENDIAN);
            int roomId = head.getInt();
            int joinTime = head.getInt();
            if (frame.length == 11) {
                if (frame[10] == 1) {
                    member.roomId = roomId;
                    member.joinTime = joinTime;
                    System.out.println("[server] live socket: user " + member.userId + " joined room " + roomId);
                } else if (frame[10] == 2 && member.roomId == roomId) {
                    member.roomId = 0;
                }
                return;
            }
            if (member.roomId != roomId) {
                return;
            }
            for (Member other : MEMBERS) {
                if (other != member && other.roomId == roomId) {
                    byte[] copy = frame.clone();
                    ByteBuffer.wrap(copy, 6, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(other.joinTime);
                    try {
                        other.send(2, copy);
                    } catch (IOException e) {
                        MEMBERS.remove(other);
                    }
                }
            }
        }
    }

    private static String query(String request, String name) {
        int start = request.indexOf(' ') + 1;
        int end = request.lastIndexOf(' ');
        String target = end > start ? request.substring(start, end) : "";
        int q = target.indexOf('?');
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
