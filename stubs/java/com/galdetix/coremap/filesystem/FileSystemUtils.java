/*
 * Stand-in for the map host application's file system helpers. The host's data root is the folder
 * named by the system property "atak.root", or "atak" under the temporary folder.
 */
package com.galdetix.coremap.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSystemUtils {
    private FileSystemUtils() {
    }

    public static File getItem(String path) {
        String root = System.getProperty("atak.root",
                new File(System.getProperty("java.io.tmpdir"), "atak").getPath());
        return new File(root, path);
    }

    /** Copies the whole stream and closes both ends. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) >= 0) {
                output.write(buffer, 0, n);
            }
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
