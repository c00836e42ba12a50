/*
 * Receives GDL90 datagrams over UDP on a background thread and passes each one to the native
 * decoder through Gdl90Jni. The constructor initializes the native library and registers a
 * preference listener that restarts listening whenever the stored port changes. beginListen binds
 * a socket and starts a thread that loops on receive, copying each datagram into processMessage.
 * stopListen clears the run flag, closes the socket so the blocked receive throws, and joins the
 * thread. dispose stops listening, releases the native library and unregisters the preference
 * listener.
 */
package com.galdetix.android.gdl90;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.coremap.log.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.atomic.AtomicBoolean;

public class GDL90IpListener {

    public static final String TAG = GDL90IpListener.class.getSimpleName();

    /**
     * Run flag read by the listen thread before each receive; it is atomic so that a false set by
     * stopListen on another thread is seen by the loop.
     */
    private final AtomicBoolean continueUdpListen = new AtomicBoolean(false);
    private DatagramSocket socket;

    // UDP Buffer
    public final static int UDP_BUF_SIZE = 512;
    /**
     * One buffer is shared by every receive, so a datagram longer than 512 bytes is cut to 512.
     * Its bytes are copied out before the next receive reuses the buffer.
     */
    private final byte[] udpBuffer = new byte[UDP_BUF_SIZE];

    private volatile Thread listenThread;

    private final Gdl90Jni jniInterface;

    SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    public GDL90IpListener(@NonNull Gdl90Jni jniInterface,
            @NonNull Context appContext) {
        this.jniInterface = jniInterface;

        jniInterface.init();

        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs,
                    String key) {
                if (key != null && key.equals("adsbdirect.gdl90_port")) {
                    int newGdl90Port = Prefs.getGdl90PortPref();
                    // Closing the old socket and joining its thread comes before the new port is
                    // bound.
                    stopListen();
                    GDL90IpListener.this.beginListen(newGdl90Port);
                }

            }
        };

        Prefs.getSharedPrefs().registerOnSharedPreferenceChangeListener(
                prefsListener);

    }

    private void initSocket(int port) {

        try {
            // Binding can fail, for example when the port is already in use. The socket is then
            // null and the listen thread exits without looping.
            socket = new DatagramSocket(port);
        } catch (Exception e) {
            socket = null;
            Log.d(TAG, "socket could not be initialized", e);
        }
    }

    public void beginListen(int port) {
        if (listenThread != null) {
            stopListen();
        }

        continueUdpListen.set(true);

        initSocket(port);
        listenThread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (socket != null) {

                    while (continueUdpListen.get()) {

                        DatagramPacket packet = new DatagramPacket(udpBuffer,
                                udpBuffer.length);

                        try {
                            Log.d(TAG, "Just before socket.receive");
                            socket.receive(packet);
                            Log.d(TAG, "Just after socket.receive");

                            // Copies exactly getLength bytes starting at getOffset, so a 40-byte
                            // datagram that follows a 100-byte one yields 40 bytes and not the
                            // stale tail of the buffer.
                            byte[] data = new byte[packet.getLength()];

                            byte[] packetData = packet.getData();
                            int offset = packet.getOffset();
                            for (int i = 0; i < packet.getLength(); i++) {
                                data[i] = packetData[offset++];
                            }

                            jniInterface.processMessage(data, data.length);

                            jniInterface.getLastSuccessful();
                            jniInterface.getLastError();

                        } catch (Exception e) {
                            Log.d(TAG, "socket threw an exception", e);
                            // Any exception ends the thread, including the one receive throws when
                            // stopListen closes the socket; listening resumes only after another
                            // beginListen.
                            return;
                        }
                    }
                }

                Log.d(TAG, "Exiting gdl90iplistener thread");
                // done listening

            }
        });

        listenThread.start();
    }

    public void dispose() {

        stopListen();
        if (socket != null)
            socket.close();

        // Native cleanup runs after stopListen has joined the thread, so no processMessage call is
        // still running.
        jniInterface.dispose();

        Prefs.getSharedPrefs().unregisterOnSharedPreferenceChangeListener(
                prefsListener);

    }

    public void stopListen() {
        if (listenThread != null) {
            continueUdpListen.set(false);

            // Closing the socket unblocks a pending receive; without it, join would wait until
            // another datagram arrived.
            if (socket != null)
                socket.close();

            try {
                listenThread.join();
            } catch (InterruptedException ignored) {

            }
        }
    }
}
