/*
 * Stand-in for the SDR driver library's activity that opens a dongle and serves its samples over
 * the rtl_tcp protocol. No dongle is attached here: it serves the raw IQ file (unsigned 8-bit I/Q
 * pairs) named by the system property "sdr.iqfile", looped and paced at the sample rate asked for,
 * to one client on the address and port its takiqsrc:// URI names, until that client goes away.
 * With no file set it reports that no device is attached.
 */
package com.sdrtouch.rtlsdr;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import talvator.sdrprovider.SdrTcpArguments;

public class DeviceOpenActivity extends Activity {
    private static final String TAG = "DeviceOpenActivity";
    private static final int TUNER_R820T = 5;
    private static final int GAIN_COUNT = 29;
    private static final int CHUNK = 16384;
    private static final int ACCEPT_TIMEOUT_MS = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SdrTcpArguments arguments = SdrTcpArguments.parse(getIntent().getData().toString());
            String path = System.getProperty("sdr.iqfile");
            if (path == null || new File(path).length() == 0) {
                Log.w(TAG, "no SDR device attached");
            } else {
                final byte[] samples = Files.readAllBytes(new File(path).toPath());
                final ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.setSoTimeout(ACCEPT_TIMEOUT_MS);
                server.bind(new InetSocketAddress(arguments.getAddress(), arguments.getPort()));
                new Thread(() -> serve(server, samples, 2 * arguments.getSampleRateHz()), "rtl_tcp").start();
            }
        } catch (IllegalArgumentException | IOException e) {
            Log.e(TAG, "cannot open the device", e);
        }
        finish();
    }

    private static void serve(ServerSocket server, byte[] samples, long bytesPerSecond) {
        try (ServerSocket listening = server; Socket client = listening.accept();
             OutputStream out = client.getOutputStream()) {
            out.write(ByteBuffer.allocate(12).put("RTL0".getBytes(StandardCharsets.US_ASCII))
                    .putInt(TUNER_R820T).putInt(GAIN_COUNT).array());
            long start = System.nanoTime();
            long sent = 0;
            while (true) {
                for (int offset = 0; offset < samples.length; offset += CHUNK) {
                    int n = Math.min(CHUNK, samples.length - offset);
                    out.write(samples, offset, n);
                    sent += n;
                    long aheadMs = (start + sent * 1_000_000_000L / bytesPerSecond - System.nanoTime()) / 1_000_000L;
                    if (aheadMs > 0) {
                        Thread.sleep(aheadMs);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.i(TAG, "stream ended: " + e);
        }
    }
}
