// Stand-in for a cluster coordinator server: a PostgreSQL-wire front that relays each session to
// the coordinator database on the local PostgreSQL (system property coordinator.upstream, default
// 127.0.0.1:5432). It rewrites only the statements PostgreSQL cannot parse into calls of the
// catalog's functions (catalog.sql) and names itself in the session's application_name
// ("coordinator:PORT"). It holds no answers of its own.
package coordinator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoordinatorFront implements Runnable {
    private static final int SSL_REQUEST = 80877103;
    private static final int CANCEL_REQUEST = 80877102;
    private static final Object[][] REWRITES = {
            {Pattern.compile("(?is)\\s*show\\s+tableinfo\\s*\\((.*)\\)\\s*;?\\s*"), "select * from csys_show_tableinfo(%s)"},
            {Pattern.compile("(?is)\\s*show\\s+table\\s+(.+?)\\s*;?\\s*"), "select * from csys_show_table(%s)"},
            {Pattern.compile("(?is)\\s*show\\s+nodestate\\s*\\(\\s*\\)\\s*;?\\s*"), "select * from csys_show_nodestate()"},
            {Pattern.compile("(?is)\\s*show\\s+current\\s+serverinfo\\s*\\(\\s*\\)\\s*;?\\s*"), "select * from csys_show_serverinfo()"},
            {Pattern.compile("(?is)\\s*select\\s+version\\s*\\(\\s*\\)\\s*;?\\s*"), "select csys_version() as version"},
    };

    private final ServerSocket listener;
    private final String upstreamHost;
    private final int upstreamPort;
    private final List<Socket> sockets = new ArrayList<Socket>();
    private volatile Thread acceptor;

    public CoordinatorFront(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        String[] upstream = System.getProperty("coordinator.upstream", "127.0.0.1:5432").split(":");
        upstreamHost = upstream[0];
        upstreamPort = Integer.parseInt(upstream[1]);
    }

    public static void main(String[] args) throws IOException {
        for (String port : args) {
            new Thread(new CoordinatorFront(Integer.parseInt(port))).start();
            System.out.println("coordinator front listening on " + port);
        }
    }

    /** The statement as the coordinator database runs it. */
    static String rewrite(String sql) {
        for (Object[] rule : REWRITES) {
            Matcher m = ((Pattern) rule[0]).matcher(sql);
            if (m.matches()) {
                String arg = m.groupCount() > 0 ? "'" + m.group(1).trim().replace("'", "''") + "'" : "";
                return String.format((String) rule[1], arg);
            }
        }
        return sql;
    }

    public void run() {
        acceptor = Thread.currentThread();
        try {
            while (true) {
                final Socket client = listener.accept();
                register(client);
                new Thread(() -> serve(client)).start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** Stops listening and ends every session this front relays. */
    public void close() throws IOException {
        listener.close();
        try {
            if (acceptor != null) {
                acceptor.join(5000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (sockets) {
            for (Socket s : sockets) {
                s.close();
            }
        }
    }

    private void register(Socket s) {
        synchronized (sockets) {
            sockets.add(s);
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            byte[] startup = readStartup(in);
            int code = ((startup[0] & 0xff) << 24) | ((startup[1] & 0xff) << 16) | ((startup[2] & 0xff) << 8) | (startup[3] & 0xff);
            if (code == SSL_REQUEST) {
                c.getOutputStream().write('N');
                startup = readStartup(in);
            }
            Socket server = new Socket(upstreamHost, upstreamPort);
            register(server);
            try (Socket s = server) {
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                if (code == CANCEL_REQUEST) {
                    writeStartup(out, startup);
                    return;
                }
                writeStartup(out, nameSession(startup));
                Thread back = new Thread(() -> pipe(server, client));
                back.start();
                relay(in, out);
            }
        } catch (IOException e) {
            // the session ended
        }
    }

    private static byte[] readStartup(DataInputStream in) throws IOException {
        byte[] body = new byte[in.readInt() - 4];
        in.readFully(body);
        return body;
    }

    private static void writeStartup(DataOutputStream out, byte[] body) throws IOException {
        out.writeInt(body.length + 4);
        out.write(body);
        out.flush();
    }

    /** The startup packet with application_name set to this front. */
    private byte[] nameSession(byte[] startup) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String[] parts = new String(startup, 4, startup.length - 4, StandardCharsets.UTF_8).split("\0");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            params.put(parts[i], parts[i + 1]);
        }
        params.put("application_name", "coordinator:" + listener.getLocalPort());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            sb.append(p.getKey()).append('\0').append(p.getValue()).append('\0');
        }
        sb.append('\0');
        byte[] text = sb.toString().getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[4 + text.length];
        System.arraycopy(startup, 0, body, 0, 4);
        System.arraycopy(text, 0, body, 4, text.length);
        return body;
    }

    /** Client to server: Query and Parse messages get their statement rewritten. */
    private static void relay(DataInputStream in, DataOutputStream out) throws IOException {
        while (true) {
            int type = in.read();
            if (type < 0) {
                return;
            }
            byte[] body = new byte[in.readInt() - 4];
            in.readFully(body);
            if (type == 'Q') {
                body = cString(rewrite(new String(body, 0, body.length - 1, StandardCharsets.UTF_8)));
            } else if (type == 'P') {
                int nameEnd = indexOfZero(body, 0);
                int queryEnd = indexOfZero(body, nameEnd + 1);
                byte[] query = cString(rewrite(new String(body, nameEnd + 1, queryEnd - nameEnd - 1, StandardCharsets.UTF_8)));
                byte[] rebuilt = new byte[nameEnd + 1 + query.length + body.length - queryEnd - 1];
                System.arraycopy(body, 0, rebuilt, 0, nameEnd + 1);
                System.arraycopy(query, 0, rebuilt, nameEnd + 1, query.length);
                System.arraycopy(body, queryEnd + 1, rebuilt, nameEnd + 1 + query.length, body.length - queryEnd - 1);
                body = rebuilt;
            }
            out.write(type);
            out.writeInt(body.length + 4);
            out.write(body);
            out.flush();
        }
    }

    private static byte[] cString(String s) {
        return (s + "\0").getBytes(StandardCharsets.UTF_8);
    }

    private static int indexOfZero(byte[] b, int from) {
        for (int i = from; i < b.length; i++) {
            if (b[i] == 0) {
                return i;
            }
        }
        return b.length;
    }

    /** Server to client: relayed as it comes. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the session ended
        } finally {
            try {
                to.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
