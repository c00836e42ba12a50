/*
 * Stand-in for the map host application's file access layer: plain java.io.
 */
package com.galdetix.coremap.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IOProviderFactory {
    private IOProviderFactory() {
    }

    public static boolean exists(File file) {
        return file.exists();
    }

    public static boolean mkdirs(File dir) {
        return dir.mkdirs();
    }

    public static OutputStream getOutputStream(File file) throws IOException {
        return new FileOutputStream(file);
    }
}
