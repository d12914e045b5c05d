// iTunes stand-in (a host program, plain): advertises a touch-able library over mDNS, pairs with an advertised touch-remote service and serves the DAAP login.
package standin.itunes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Run: java -cp JMDNS_JAR:SLF4J_API_JAR ITunesStandIn.java CODE [ADDRESS]
 * (ADDRESS defaults to 127.0.0.1; mDNS and the DAAP port 3689 are bound to it.)
 * start() advertises a "_touch-able._tcp" library and serves DAAP logins; pair(code) waits for a
 * "_touch-remote._tcp" service, sends it the pairing request and, on a 200 answer, keeps the
 * pairing guid from its 'cmpg' item. A login is accepted only with a guid paired that way.
 */
public class ITunesStandIn {

    public static final String TOUCH_ABLE_TYPE = "_touch-able._tcp.local.";
    public static final String TOUCH_REMOTE_TYPE = "_touch-remote._tcp.local.";
    public static final int DAAP_PORT = 3689;
    public static final String LIBRARY_NAME = "Stand-in Library";

    private final InetAddress address;
    private final Random random = new SecureRandom();
    private final String serviceName = hex(randomBytes(8));
    private final Set<String> pairedGuids = new HashSet<String>();
    private JmDNS jmdns;
    private ServerSocket daapServer;
    private volatile String loginGuid;
    private volatile int loginSessionId;

    public static void main(String[] args) throws Exception {
        ITunesStandIn standIn = new ITunesStandIn(InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1"));
        standIn.start();
        System.out.println("Library " + LIBRARY_NAME + " advertised, DAAP on port " + DAAP_PORT);
        System.out.println("Pairing answer: " + standIn.pair(args[0], 120000));
        System.out.println("Serving DAAP logins until stopped (Ctrl-C)");
    }

    public ITunesStandIn(InetAddress address) {
        this.address = address;
    }

    public void start() throws IOException {
        daapServer = new ServerSocket(DAAP_PORT, 50, address);
        new Thread() {
            @Override
            public void run() {
                while (!daapServer.isClosed()) {
                    try {
                        Socket client = daapServer.accept();
                        try {
                            serveDaap(client);
                        } finally {
                            client.close();
                        }
                    } catch (IOException e) {
                        // closed by stop(), or a client went away
                    }
                }
            }
        }.start();
        jmdns = JmDNS.create(address);
        Map<String, String> props = new HashMap<String, String>();
        props.put("txtvers", "1");
        props.put("CtlN", LIBRARY_NAME);
        // The library is announced with only the txtvers and CtlN TXT keys in this stub, fewer
        // than iTunes puts in its touch-able record, which also carries keys such as DbId.
        jmdns.registerService(ServiceInfo.create(TOUCH_ABLE_TYPE, serviceName, DAAP_PORT, 0, 0, props));
    }

    public String getServiceName() {
        return serviceName;
    }

    public void stop() throws IOException {
        if (daapServer != null) {
            daapServer.close();
        }
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            jmdns.close();
        }
    }

    /** Pairs with the first touch-remote service found within timeoutMillis; returns the HTTP status. */
    public int pair(String code, long timeoutMillis) throws Exception {
        ServiceInfo remote = findRemote(timeoutMillis);
        // MD5 over the Pair value, then each code character followed by a zero char, in upper-case hex
        StringBuilder hashed = new StringBuilder(remote.getPropertyString("Pair"));
        for (char ch : code.toCharArray()) {
            hashed.append(ch).append((char) 0);
        }
        String pairingCode = hex(MessageDigest.getInstance("MD5").digest(hashed.toString().getBytes("ISO-8859-1")));
        System.out.println("Pairing with " + remote.getName() + " at " + remote.getInetAddresses()[0].getHostAddress()
                + ":" + remote.getPort());
        Socket socket = new Socket(remote.getInetAddresses()[0], remote.getPort());
        // held until the answer is read, so a login that follows the answer finds its guid paired
        synchronized (pairedGuids) {
            try {
                socket.setSoTimeout((int) timeoutMillis);
                socket.getOutputStream().write(("GET /pair?pairingcode=" + pairingCode + "&servicename=" + serviceName
                        + " HTTP/1.1\r\nHost: " + remote.getInetAddresses()[0].getHostAddress() + "\r\n\r\n")
                        .getBytes("ISO-8859-1"));
                DataInputStream in = new DataInputStream(socket.getInputStream());
                int status = Integer.parseInt(readLine(in).split(" ")[1]);
                int length = 0;
                for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                byte[] body = new byte[length];
                in.readFully(body);
                if (status == 200) {
                    String guid = findGuid(body);
                    pairedGuids.add(guid);
                    System.out.println("Paired, guid " + guid);
                }
                return status;
            } finally {
                socket.close();
            }
        }
    }

    private ServiceInfo findRemote(long timeoutMillis) throws IOException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            for (ServiceInfo info : jmdns.list(TOUCH_REMOTE_TYPE, 1000)) {
                String pair = info.getPropertyString("Pair");
                if (pair != null && pair.length() > 0 && info.getInetAddresses().length > 0 && info.getPort() > 0) {
                    return info;
                }
            }
        }
        throw new IOException("No touch-remote service found");
    }

    /** The pairing answer is a 'cmpa' container whose 'cmpg' item holds the 8-byte pairing guid. */
    private static String findGuid(byte[] body) throws IOException {
        for (int i = 8; i + 8 <= body.length; ) {
            int length = ((body[i + 4] & 0xff) << 24) | ((body[i + 5] & 0xff) << 16) | ((body[i + 6] & 0xff) << 8)
                    | (body[i + 7] & 0xff);
            if (new String(body, i, 4, "ISO-8859-1").equals("cmpg") && length == 8 && i + 16 <= body.length) {
                byte[] guid = new byte[8];
                System.arraycopy(body, i + 8, guid, 0, 8);
                return hex(guid);
            }
            i += 8 + length;
        }
        throw new IOException("No pairing guid in the answer");
    }

    private void serveDaap(Socket client) throws IOException {
        client.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(client.getInputStream());
        String path = readLine(in).split(" ")[1];
        while (readLine(in).length() > 0) {
            // headers are not needed
        }
        String guid = null;
        int query = path.indexOf("pairing-guid=0x");
        if (path.startsWith("/login") && query >= 0) {
            guid = path.substring(query + 15).split("&")[0].toUpperCase();
        }
        boolean paired;
        synchronized (pairedGuids) {
            paired = guid != null && pairedGuids.contains(guid);
        }
        OutputStream out = client.getOutputStream();
        // Only a /login request whose guid is paired gets 200 here; every other request gets 403
        // in this stub, including the library requests that iTunes itself answers.
        if (!paired) {
            System.out.println("Login refused: " + path);
            out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            return;
        }
        int sessionId = random.nextInt(Integer.MAX_VALUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        body.writeBytes("mlog");
        body.writeInt(24);
        body.writeBytes("mstt");
        body.writeInt(4);
        body.writeInt(200);
        body.writeBytes("mlid");
        body.writeInt(4);
        body.writeInt(sessionId);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/x-dmap-tagged\r\nContent-Length: " + bytes.size()
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(bytes.toByteArray());
        loginGuid = guid;
        loginSessionId = sessionId;
        System.out.println("Logged in guid " + guid + ", session id " + sessionId);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("Connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** The guid of the last accepted login, or null. */
    public String getLoginGuid() {
        return loginGuid;
    }

    public int getLoginSessionId() {
        return loginSessionId;
    }
}
