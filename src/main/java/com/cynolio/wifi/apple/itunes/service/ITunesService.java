/*
 * Finds touch-able services on the local network with JmDNS and acts as the pairing endpoint for
 * one of them. scan and the serviceResolved callback both turn each resolved service into an
 * ITunesDevice in the shared devices map, keyed by service name. scanAndPair advertises a
 * touch-remote service with a random name and session id, then accepts TCP connections on an
 * ephemeral port, each handled on its own thread. A handler checks the request's pairingcode
 * against an MD5 of the session id hex and the pairing code, replies with a fixed body, and on
 * success ends the accept loop and builds a Library over a Session to the remote host. scanAndPair
 * blocks until the server socket closes and then calls stop, which closes the sockets and JmDNS
 * and releases the multicast lock.
 */
package com.cynolio.wifi.apple.itunes.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cynolio.wifi.apple.itunes.network.http.daap.Library;
import com.cynolio.wifi.apple.itunes.network.http.daap.Session;
import com.cynolio.wifi.util.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class ITunesService implements ServiceListener
{
    /**
     * Advertised as the DvNm TXT value when this service registers its touch-remote entry.
     */
    public static final String REMOTE_NAME = "AnyMote - Smart Remote";
    public static final String TOUCH_ABLE_TYPE = "_touch-able._tcp.local.";
    public static final String REMOTE_TYPE = "_touch-remote._tcp.local.";
    /**
     * Marker searched for in each request line; the 32 characters after it are taken as the peer's
     * hash.
     */
    public static final String PAIRING_CODE_KEY = "pairingcode=";
    /**
     * Fixed body sent after every status header. It is static and mutable: a successful pairing
     * overwrites bytes 16 to 23 with the session id, and the change persists for later responses.
     */
    public static byte[] PAIRING_RAW = { 99, 109, 112, 97, 0, 0, 0, 58, 99,
            109, 112, 103, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 1, 99, 109, 110,
            109, 0, 0, 0, 22, 'A', 'n', 'y', 'm', 'o', 't',
            'e', ' ', '-', ' ', 'S', 'm', 'a', 'r', 't', ' ', 'R', 'e', 'm',
            'o', 't', 'e', 99, 109, 116, 121, 0, 0, 0, 4, 105, 80, 111, 100
    };

    /**
     * Replaced by each call to scan or scanAndPair; stop closes whichever instance is current.
     */
    private JmDNS jmdns;

    private Library library;

    /**
     * Starts true and is cleared only by a handler after a 200 reply, so the accept loop stops
     * taking new connections.
     */
    private AtomicBoolean running = new AtomicBoolean(true);

    /**
     * Holds the most recently accepted connection; stop closes it, and each handler thread keeps
     * its own copy.
     */
    private Socket pairingServiceServerSocket;

    private WifiManager.MulticastLock multicastLock;
    /**
     * Set only after a 200 response has been written, on a handler thread.
     */
    private boolean paired = false;

    /**
     * Host part of the peer's address, parsed by a handler and used to open the Session.
     */
    private String serviceHost;

    protected final Random random = new SecureRandom();
    /**
     * Eight random bytes whose 16-character hex form is the registered service instance name.
     */
    private byte[] pairingSvcName = new byte[8];
    /**
     * Eight random bytes used four ways: hex as the Pair TXT value, hex as the hash prefix, raw
     * inside the success body, and hex as the Session argument.
     */
    private byte[] pairingSessId = new byte[8];
    /**
     * Ephemeral-port listener for pairing requests; closing it from any thread ends the accept
     * loop.
     */
    private ServerSocket serverSocket;

    // Written both by scan and by serviceResolved on a JmDNS thread, so the map is synchronized.
    private Map<String, ITunesDevice> devices = Collections.synchronizedMap(new HashMap<String, ITunesDevice>());

    /**
     * One discovered service; all four fields are strings as read from the resolved ServiceInfo.
     */
    public static class ITunesDevice
    {
        public final String address;
        public final String port;
        public final String macAddress;
        public final String name;

        public ITunesDevice(String address, String port, String macAddress,
                String name)
        {
            super();
            this.address = address;
            this.port = port;
            this.macAddress = macAddress;
            this.name = name;
        }
    }

    public Library getLibrary()
    {
        return library;
    }

    public void setLibrary(Library library)
    {
        this.library = library;
    }

    /**
     * Blocks while JmDNS gathers touch-able services, records each one in devices, and closes
     * JmDNS and the lock in finally, even when list or create throws.
     */
    public void scan(Context context) throws IOException

    {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // The lock is needed on Android to receive multicast packets, which mDNS uses.
        multicastLock = wifiManager.createMulticastLock("Smart iTunes Remote lock");
        // Reference counted, so each acquire needs a matching release; the finally block releases
        // once if held.
        multicastLock.setReferenceCounted(true);
        try
        {
            multicastLock.acquire();
        }
        catch (UnsupportedOperationException e)
        {
            // multicast lock not supported
        }

        try
        {
            jmdns =  JmDNS.create();
            jmdns.addServiceListener(TOUCH_ABLE_TYPE, this);
    
            // wait for responses
            for (final ServiceInfo info : jmdns.list(TOUCH_ABLE_TYPE))
            {
                String address = "";
                if (info.getInetAddresses() != null && info.getInetAddresses().length > 0)
                {
                    address = info.getInetAddresses()[0].getHostAddress();
                }

                // ITunesDevice takes (address, port, macAddress, name) in that order.
                String port = String.valueOf(info.getPort());
                // The application name is the fallback when the service has no CtlN property.
                String macAddress = info.getApplication();
                @SuppressWarnings("unchecked")
                List<String> propList = Collections.list(info.getPropertyNames());
                for(String propName : propList){
                	// A CtlN property, when present, replaces the fallback; with duplicates the
                	// last one read wins.
                	if(propName.equals("CtlN")){
                		macAddress =  info.getPropertyString(propName);
                	}
                }
                Debug.message("Got service: " + macAddress);
                ITunesDevice device = new ITunesDevice(address, port, macAddress,
                        info.getName());
                // Devices are keyed by service name, so a second service with the same name
                // replaces the first.
                devices.put(device.name, device);
            }

            // Unregistering before close stops further serviceResolved callbacks from this scan.
            jmdns.removeServiceListener(TOUCH_ABLE_TYPE, this);
        }
        finally
        {
            Debug.message("Closing JmDNS");
            if (jmdns != null)
            {
                jmdns.close();
            }
            // isHeld is false when acquire threw UnsupportedOperationException, so release is
            // skipped then.
            if (multicastLock.isHeld())
            {
                multicastLock.release();
            }
        }
    }

    /**
     * Every resource is null-checked, so stop can run before scanAndPair has created any, and the
     * lock check also covers a lock that was never acquired.
     */
    public void stop()
    {
        if (pairingServiceServerSocket != null)
        {
            try
            {
                pairingServiceServerSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (serverSocket != null)
        {
            try
            {
                serverSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (jmdns != null)
        {
            // Withdraws the touch-remote advertisement before the socket is closed.
            jmdns.unregisterAllServices();
            try
            {
                jmdns.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (multicastLock != null && multicastLock.isHeld())
        {
            multicastLock.release();
        }
    }

    /**
     * Pairs with any peer; a null filter skips the address check in the handler.
     */
    public void scanAndPair(Context context, String pairingCode)
            throws IOException
    {
        scanAndPair(context, pairingCode, null);
    }

    /**
     * Blocks the caller until the server socket is closed, either by a successful handler, by
     * stop, or by an accept failure.
     */
    public void scanAndPair(Context context, final String pairingCode,
            final ITunesDevice filter) throws IOException
    {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        multicastLock = wifiManager.createMulticastLock("Smart iTunes Remote lock");
        multicastLock.setReferenceCounted(true);
        try
        {
            multicastLock.acquire();
        }
        catch (UnsupportedOperationException e)
        {
            // multicast lock not supported
        }

        // getIpAddress returns the IPv4 address packed with the first octet in the low byte.
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        int intaddr = wifiinfo.getIpAddress();

        // Unpacks that int low byte first; for example, 0x0501A8C0 gives 0xC0, 0xA8, 0x01, 0x05,
        // that is 192.168.1.5.
        byte[] byteaddr = new byte[] { (byte) (intaddr & 0xff),
                (byte) (intaddr >> 8 & 0xff), (byte) (intaddr >> 16 & 0xff),
                (byte) (intaddr >> 24 & 0xff) };
        // Binding JmDNS to the Wi-Fi address makes the registration go out on that interface.
        jmdns = JmDNS.create(InetAddress.getByAddress(byteaddr));
        jmdns.addServiceListener(TOUCH_ABLE_TYPE, this);

        HashMap<String, String> pairProp = new HashMap<String, String>();
        final byte[] pairingSvcGuid = new byte[4];
        random.nextBytes(pairingSvcGuid);

        // TXT record of the advertised remote; Pair carries the session id that a peer needs to
        // compute the expected hash.
        pairProp.put("DvNm", REMOTE_NAME);
        pairProp.put("RemV", "10000");
        pairProp.put("DvTy", "iPod");
        pairProp.put("RemN", "Remote");
        pairProp.put("txtvers", "1");

        random.nextBytes(pairingSessId);
        pairProp.put("Pair", toHex(pairingSessId));

        random.nextBytes(pairingSvcName);

        Debug.message("Requesting pairing for " + toHex(pairingSvcName));
        Debug.message("Requesting pairing with " + pairProp);
        // Port 0 lets the system choose a free port, which is then put in the service record.
        serverSocket = new ServerSocket(0);
        final ServiceInfo si = ServiceInfo.create(REMOTE_TYPE,
                toHex(pairingSvcName), serverSocket.getLocalPort(), 0, 0,
                pairProp);
        // From here peers can find this service and connect to serverSocket.
        jmdns.registerService(si);

        Debug.message("Pairing pass code set");
        Debug.message("Waiting for pass code");
        // Exits after a handler clears running or once serverSocket is closed.
        while (running.get() && !serverSocket.isClosed())

        {
            Debug.message("Now opening " + serverSocket.getInetAddress().getHostName());
            try
            {
                // Blocks until a peer connects; closing serverSocket from another thread makes it
                // throw.
                pairingServiceServerSocket = serverSocket.accept();
            }
            catch (SocketException e)
            {
                e.printStackTrace();
                // An accept failure closes the listener so the loop ends; a handler is still
                // started for the stale field value.
                if (!serverSocket.isClosed())
                {
                    try
                    {
                        serverSocket.close();
                    }
                    catch (SocketException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }

            // Each connection gets its own thread so the loop can return to accept at once.
            new Thread()
            {
                // The connection this handler was started for; the next accept overwrites the field.
                private final Socket pairingServiceServerSocket = ITunesService.this.pairingServiceServerSocket;

                @Override
                public void run()
                {
                    OutputStream os = null;
                    try
                    {
                        // Null only when no connection has been accepted yet.
                        if (pairingServiceServerSocket == null)
                        {
                            return;
                        }
                        os = pairingServiceServerSocket.getOutputStream();

                        Debug.message("Waiting for pass code from IP " + pairingServiceServerSocket.getInetAddress());
                        BufferedReader rdr = new BufferedReader(
                                new InputStreamReader(pairingServiceServerSocket
                                        .getInputStream()));
                        Debug.message("Buffered reader ready: " + rdr.ready());
                        // wait until the request arrives
                        while (!rdr.ready())
                        {}

                        String pairingArg = null;
                        try
                        {
                            serviceHost = pairingServiceServerSocket.getRemoteSocketAddress().toString().split("/")[1].split(":")[0] ;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Reads header lines while data is buffered, stopping at the blank line
                        // that ends the headers.
                        while (rdr.ready())
                        {
                            final String line = rdr.readLine();
                            final int keyIndex = line.indexOf(PAIRING_CODE_KEY);
                            if (line.contains(PAIRING_CODE_KEY))
                            {
                                // Takes exactly 32 characters after the key, the length of an MD5
                                // in hex.
                                pairingArg = line.substring(keyIndex + PAIRING_CODE_KEY.length(), keyIndex + PAIRING_CODE_KEY.length() + 32);
                            }

                            Debug.message("JmDNS response line: " + line);
                            if (line.equals(""))
                            {
                                break;
                            }
                        }

                        boolean authenticated = false;

                        try
                        {

                            final MessageDigest md5 = MessageDigest
                                    .getInstance("MD5");

                            final StringBuilder hashStr = new StringBuilder();

                            // Hash input starts with the 16 uppercase hex characters of the
                            // session id.
                            for (char ch : toHex(pairingSessId).toCharArray())
                            {
                                hashStr.append(ch);
                            }

                            for (char ch : pairingCode.toCharArray())
                            {
                                hashStr.append(ch);
                                hashStr.append((char) 0);
                            }

                            // getBytes uses the platform default charset; ASCII digits and NUL map
                            // to one byte each in UTF-8.
                            md5.update(hashStr.toString().getBytes());

                            // toHex already yields uppercase, so the comparison below is against
                            // 32 uppercase hex characters and is case-sensitive for pairingArg.
                            final String resp = toHex(md5.digest());
                            authenticated = resp.toUpperCase().equals(pairingArg);

                            if (filter != null)
                            {
                                // The filter matches by substring of the remote address string, so
                                // a mismatch sends 404 even with a correct code.
                                if (!pairingServiceServerSocket
                                        .getRemoteSocketAddress().toString()
                                        .contains(filter.address))
                                {
                                    authenticated = false;
                                    final byte[] statusHeader = String.format(
                                            "HTTP/1.1 404 Not Found\r\n"
                                                    + "Content-Length: %d\r\n\r\n",
                                            PAIRING_RAW.length).getBytes();
                                    final byte[] response = new byte[statusHeader.length
                                            + PAIRING_RAW.length];
                                    System.arraycopy(statusHeader, 0, response,
                                            0, statusHeader.length);
                                    System.arraycopy(PAIRING_RAW, 0, response,
                                            statusHeader.length,
                                            PAIRING_RAW.length);

                                    Debug.message("Response: " + new String(response));
                                    Debug.warning("Pairing code invalid! Expected: " + resp.toUpperCase() + " Actual: " + pairingArg );
                                    os.write(response);
                                    return;
                                }
                            }
                            // A request with no pairingcode line leaves pairingArg null and ends
                            // here with 404.
                            if (!authenticated || pairingArg == null) {
                                final byte[] statusHeader = String.format(
                                        "HTTP/1.1 404 Not Found\r\n"
                                                + "Content-Length: %d\r\n\r\n",
                                        PAIRING_RAW.length).getBytes();
                                final byte[] response = new byte[statusHeader.length
                                        + PAIRING_RAW.length];
                                System.arraycopy(statusHeader, 0, response, 0,
                                        statusHeader.length);
                                System.arraycopy(PAIRING_RAW, 0, response,
                                        statusHeader.length, PAIRING_RAW.length);

                                Debug.message("Response: " + new String(response));
                                Debug.warning("Pairing code invalid! Expected: " + resp.toUpperCase() + " Actual: " + pairingArg );
                                os.write(response);
                                return;

                            }

                            // Writes the session id into the shared body before it is sent, at
                            // bytes 16 to 23.
                            System.arraycopy(ITunesService.this.pairingSessId, 0,
                                    PAIRING_RAW, 16, 8);
                            // Content-Length is the body length alone, since the header bytes are
                            // counted separately.
                            final byte[] statusHeader = String.format(
                                    "HTTP/1.1 200 OK\r\n"
                                            + "Content-Length: %d\r\n\r\n",
                                    PAIRING_RAW.length).getBytes();
                            final byte[] response = new byte[statusHeader.length
                                    + PAIRING_RAW.length];
                            System.arraycopy(statusHeader, 0, response, 0,
                                    statusHeader.length);
                            System.arraycopy(PAIRING_RAW, 0, response,
                                    statusHeader.length, PAIRING_RAW.length);

                            Debug.message("Response: " + new String(response));
                            os.write(response);
                            Debug.message("someone paired with me!");
                            // Clearing running and closing serverSocket below both make the accept
                            // loop end.
                            running.set(false);
                            paired = true;
                        }
                        catch (NoSuchAlgorithmException ex)
                        {
                            ex.printStackTrace();
                            return;
                        }


                        if(serviceHost != null){
                        	try {
								// The session id hex is what the new Session is given for the
								// remote host; a failure leaves the previous library in place.
								setLibrary(new Library(new Session(serviceHost, getPairingSessId())));
							} catch (Exception e) {
								e.printStackTrace();
							}
                        }
                        // Closing the listener wakes the blocked accept, after which scanAndPair
                        // calls stop.
                        serverSocket.close();
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        // Flushing and closing here runs on every path, including the early 404
                        // returns.
                        if (os != null)
                        {
                            try
                            {
                                os.flush();
                                os.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // Closes this handler's own connection, not the field that later accepts
                        // may have replaced.
                        if (pairingServiceServerSocket != null && !pairingServiceServerSocket.isClosed())
                        {
                            try
                            {
                                pairingServiceServerSocket.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
        // Reached only after the loop ends; releases JmDNS, the sockets and the lock.
        stop();
    }

    public boolean isPaired()
    {
        return paired;
    }

    @Override
    public void serviceAdded(ServiceEvent event)
    {
        Debug.message("Service added   : " + event.getName() + "." + event.getType());
        // Asks JmDNS to resolve the new service with a 1 ms wait; the result arrives later through
        // serviceResolved.
        jmdns.requestServiceInfo(event.getType(), event.getName(), 1L);
    }

    @Override
    public void serviceRemoved(ServiceEvent event)
    {
        Debug.message("Service removed : " + event.getName() + "." + event.getType());
    }

    /**
     * Builds an ITunesDevice the same way scan does, from the first address, the port, and the
     * CtlN property or application name.
     */
    @Override
    public void serviceResolved(ServiceEvent event)
    {
        Debug.message("Service resolved: " + event.getName() + "." + event.getType() + "\n" + event.getInfo());

        String address = "";

        if (event.getInfo().getInetAddresses() != null && event.getInfo().getInetAddresses().length > 0)
        {
            address = event.getInfo().getInetAddresses()[0].getHostAddress();
        }

        String port = String.valueOf(event.getInfo().getPort());
        String macAddress = event.getInfo().getApplication();
        @SuppressWarnings("unchecked")
        List<String> propList = Collections.list(event.getInfo().getPropertyNames());
        for(String propName : propList){
        	if(propName.equals("CtlN")){
        		macAddress = event.getInfo().getPropertyString(propName);
        	}
        }
        ITunesDevice device = new ITunesDevice(address, port, macAddress,
                event.getName());
        // Runs on a JmDNS thread, so it relies on the synchronized map; a repeated name replaces
        // the earlier entry.
        devices.put(device.name, device);
    }

    private static final char[] _nibbleToHex = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Each byte becomes two uppercase hex characters, for example (byte) -1 gives 255, 255 / 16 =
     * 15 and 255 % 16 = 15, so "FF"; an empty array gives "".
     */
    public static String toHex(final byte[] data)
    {
        final StringBuilder hex = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++)
        {
            // Masking removes sign extension so negative bytes map to 128 to 255.
            int b = data[i] & 0xFF;
            hex.append(_nibbleToHex[b / 16]);
            hex.append(_nibbleToHex[b % 16]);
        }
        return hex.toString();
    }

    /**
     * Sixteen uppercase hex characters once scanAndPair has filled the id; all zeros before that.
     */
    public String getPairingSessId()
    {
        return toHex(this.pairingSessId);
    }

    /**
     * Returns the live synchronized map, which scans and callbacks may still be changing while a
     * caller reads it.
     */
    public Map<String, ITunesDevice> getDevices()
    {
        return devices;
    }
}
