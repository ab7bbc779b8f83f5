/*
 * Stand-in for CyberLink for Java's UPnP ControlPoint (the library is not served). It finds root
 * devices by SSDP: it sends M-SEARCH requests, reads the answers and the NOTIFY announcements, and
 * loads each new device's description. A device that says byebye, or that stops answering the
 * searches it repeats, is dropped. The system property "upnp.bind.address" names the address the
 * search is bound to (all interfaces when unset), so that a run can keep it on this machine.
 */
package org.cybergarage.upnp;

import android.util.Log;

import org.cybergarage.upnp.device.DeviceChangeListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {
    private static final String TAG = "ControlPoint";
    private static final String SSDP_ADDRESS = "239.255.255.250";
    private static final int SSDP_PORT = 1900;
    private static final long SEARCH_INTERVAL_MS = 5000;
    private static final int MISSED_SEARCHES = 2;

    private static class Known {
        final Device device;
        volatile int seenRound;

        Known(Device device, int round) {
            this.device = device;
            this.seenRound = round;
        }
    }

    private final List<DeviceChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Known> mDevices = new ConcurrentHashMap<>();
    private volatile boolean mRunning = false;
    private volatile int mRound = 0;
    private MulticastSocket mSearchSocket;
    private MulticastSocket mNotifySocket;
    private NetworkInterface mInterface;

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        mListeners.add(listener);
    }

    public synchronized boolean start() {
        if (mRunning) {
            return true;
        }
        try {
            // CyberLink's ControlPoint reads no such property. This stub binds its search socket
            // to the named address, or to any local address when it is unset, on a free port.
            InetAddress bind = InetAddress.getByName(System.getProperty("upnp.bind.address", "0.0.0.0"));
            mSearchSocket = new MulticastSocket(new InetSocketAddress(bind, 0));
            if (!bind.isAnyLocalAddress()) {
                mInterface = NetworkInterface.getByInetAddress(bind);
                mSearchSocket.setNetworkInterface(mInterface);
            }
            mRunning = true;
            listen(mSearchSocket);
            try {
                mNotifySocket = new MulticastSocket(SSDP_PORT);
                mNotifySocket.joinGroup(new InetSocketAddress(SSDP_ADDRESS, SSDP_PORT), mInterface);
                listen(mNotifySocket);
            } catch (IOException e) {
                Log.w(TAG, "no SSDP announcements: " + e);
            }
            // This stub repeats the search every five seconds while it runs, and each search also
            // drops silent devices. CyberLink searches once on start and expires devices by the
            // lease time their announcements give.
            Thread renew = new Thread(() -> {
                while (mRunning) {
                    search();
                    try {
                        Thread.sleep(SEARCH_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "ssdp-search");
            renew.setDaemon(true);
            renew.start();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot start: " + e);
            stop();
            return false;
        }
    }

    public synchronized void stop() {
        mRunning = false;
        if (mSearchSocket != null) {
            mSearchSocket.close();
        }
        if (mNotifySocket != null) {
            mNotifySocket.close();
        }
        mDevices.clear();
    }

    /** Asks the root devices to answer, and drops those that did not answer the last searches. */
    public void search() {
        int round = ++mRound;
        for (Map.Entry<String, Known> entry : mDevices.entrySet()) {
            // Rather than expiring devices by their announced lease time, this stub drops a device
            // once it has missed two searches. A device last seen in round 4 stays through rounds
            // 5 and 6 and is removed when round 7 begins, since 4 < 7 - 2.
            if (entry.getValue().seenRound < round - MISSED_SEARCHES) {
                remove(entry.getKey());
            }
        }
        String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + SSDP_PORT + "\r\n"
                + "MAN: \"ssdp:discover\"\r\nMX: 1\r\nST: upnp:rootdevice\r\n\r\n";
        byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
        try {
            mSearchSocket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(SSDP_ADDRESS), SSDP_PORT));
        } catch (IOException e) {
            Log.w(TAG, "search not sent: " + e);
        }
    }

    private void listen(MulticastSocket socket) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[2048];
            while (mRunning) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    return;
                }
                handle(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
        }, "ssdp-listen");
        thread.setDaemon(true);
        thread.start();
    }

    /** A search answer or a NOTIFY: a new device is loaded, a known one is seen, a byebye drops it. */
    private void handle(String message) {
        Map<String, String> headers = new HashMap<>();
        String[] lines = message.split("\r\n");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.US), lines[i].substring(colon + 1).trim());
            }
        }
        String usn = headers.get("USN");
        if (lines[0].startsWith("M-SEARCH") || usn == null) {
            return;
        }
        String uuid = usn.split("::")[0];
        if ("ssdp:byebye".equals(headers.get("NTS"))) {
            remove(uuid);
            return;
        }
        Known known = mDevices.get(uuid);
        if (known != null) {
            known.seenRound = mRound;
            return;
        }
        String location = headers.get("LOCATION");
        if (location == null) {
            return;
        }
        try {
            Device device = Device.load(location);
            if (mRunning && mDevices.putIfAbsent(uuid, new Known(device, mRound)) == null) {
                for (DeviceChangeListener listener : mListeners) {
                    listener.deviceAdded(device);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + location + ": " + e);
        }
    }

    private void remove(String uuid) {
        Known known = mDevices.remove(uuid);
        if (known != null) {
            for (DeviceChangeListener listener : mListeners) {
                listener.deviceRemoved(known.device);
            }
        }
    }
}
