/*
 * Copies two bundled assets, a known-craft CSV and an icon set zip, into a plugin folder under the
 * tools directory, then requests installation of the icon set. Both copy methods first call
 * noPluginDataRoot, which creates the folder if needed and aborts the operation when it cannot.
 * The known-craft file is copied only when it is absent. The icon set is copied again whenever its
 * SHA-256 hash differs from the one last saved in Prefs, so Prefs.init must already have run.
 */
package com.galdetix.android.adsbdirect.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.galdetix.android.adsbdirect.prefs.Prefs;
import com.galdetix.android.icons.UserIconSet;
import com.galdetix.android.icons.g;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.io.IOProviderFactory;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.sanselan.util.IOUtils;

public class FileUtil {

    private static final String TAG = "ADSBD/FileUtil";

    private static final String ADSBDIRECT_TOOL_DIR = "adsbdirect";
    private static final String KNOWN_CRAFT_DB_FILENAME = "known_craft.csv";
    private static final String ICONSET_FILENAME = "PS_AIR_ICONS.zip";
    private static final String ICONSET_UID =
            "66f14976-4b62-4023-8edb-d8d2ebeaa336";

    /**
     * Resolved once when the class loads; every file path below is built from it.
     */
    private static final File pluginDataRoot =
            new File(FileSystemUtils.getItem("tools"),
                    ADSBDIRECT_TOOL_DIR);
    private static final File knownCraftFile =
            new File(pluginDataRoot, KNOWN_CRAFT_DB_FILENAME);
    private static final File iconsetFile =
            new File(pluginDataRoot, ICONSET_FILENAME);

    public static void copyKnownCraftDBtoFileSystem(Context context) {
        if (noPluginDataRoot("known craft copy")) {
            return;
        }
        AssetManager assetManager = context.getAssets();
        // An existing file is kept as it is, even if the bundled asset has changed since.
        if (!IOProviderFactory.exists(knownCraftFile)) {
            Log.i(TAG,
                    "known craft db file does not exist, writing db to local storage");
            try {
                FileSystemUtils.copy(
                        assetManager.open(KNOWN_CRAFT_DB_FILENAME),
                        IOProviderFactory.getOutputStream(knownCraftFile));
            } catch (Exception e) {
                Log.e(TAG, "error copying known craft db to local file system",
                        e);
            }
        } else {
            Log.i(TAG, "known craft db already on file system");
        }
    }

    public static String getKnownCraftFilePath() {
        // Returns the target path whether or not the copy succeeded.
        return knownCraftFile.getPath();
    }

    /**
     * Writes iconset to filesystem and installs into ATAK, if not already present
     * Detects if iconset present: plugin local storage path && with matching hash
     * @param context Context used to look up the installed iconsets
     * @param assetsContext Context to access iconset as plugin asset
     */
    public static void loadIconset(Context context, Context assetsContext) {
        if (noPluginDataRoot("iconset load")) {
            return;
        }
        AssetManager assetManager = assetsContext.getAssets();

        //hash asset iconset zip and compare to stored hash
        String assetIconHash = "";
        // The whole zip is read into memory to hash it, and try-with-resources closes the stream.
        try (InputStream iconStream = assetManager.open(ICONSET_FILENAME)) {
            assetIconHash = new String(
                    MessageDigest.getInstance("SHA-256").digest(
                            IOUtils.getInputStreamBytes(iconStream)));
        } catch (Exception e) {
            Log.e(TAG, "error generating iconset hash", e);
        }
        // On a first install no hash is stored, so getString returns null and the comparison is
        // false.
        boolean hashMatch = assetIconHash.equals(
                Prefs.getString(Prefs.KEY_ICONSET_HASH));

        //copy iconset zip to local filesystem if first plugin load or if asset hash no longer matches
        if (!hashMatch || !IOProviderFactory.exists(iconsetFile)) {
            String logMess = "";
            if (!hashMatch) {
                logMess += "iconset hash mismatch, ";
            }
            if (!IOProviderFactory.exists(iconsetFile)) {
                logMess += "iconset file does not exist, ";
            }
            logMess += "writing iconset to local storage";
            Log.i(TAG, logMess);
            // If the copy fails, the hash is not saved, so the next load sees a mismatch and tries
            // again.
            try {
                FileSystemUtils.copy(
                        assetManager.open(ICONSET_FILENAME),
                        IOProviderFactory.getOutputStream(iconsetFile));
                //store asset iconset hash to shared prefs once the copy is complete
                Prefs.putString(Prefs.KEY_ICONSET_HASH, assetIconHash);
            } catch (Exception e) {
                Log.e(TAG, "error copying iconset to local file system", e);
            }
        } else {
            Log.i(TAG, "iconset hash match");
        }

        //check if iconset already present in ATAK
        UserIconSet adsbDirectIconset = g.a(context).a(
                ICONSET_UID, false,
                false);
        // The install decision is separate from the copy: a hash mismatch resends the intent even
        // when the returned icon set is not null, and a null result sends it even when the file
        // was already current.
        if (!hashMatch || adsbDirectIconset == null) {
            String logMess = "";
            if (!hashMatch) {
                logMess += "iconset hash mismatch, ";
            }
            if (null == adsbDirectIconset) {
                logMess += "iconset not installed, ";
            }
            logMess += "installing iconset";
            Log.i(TAG, logMess);
            Intent iconsetInstallIntent;
            iconsetInstallIntent = new Intent(
                    "com.galdetix.android.icons.ADD_ICONSET");
            // The extra carries the copied file's path, so this step depends on the copy above
            // having produced iconsetFile.
            iconsetInstallIntent.putExtra("filepath",
                    iconsetFile.toString());

            AtakBroadcast.a().a(iconsetInstallIntent);
        } else {
            Log.i(TAG, "iconset already installed");
        }
    }

    private static boolean noPluginDataRoot(String directionMess) {
        // Returns true only when the folder is missing and mkdirs also fails.
        if (!IOProviderFactory.exists(pluginDataRoot)
                && !IOProviderFactory.mkdirs(pluginDataRoot)) {
            // directionMess names the calling operation in the log message.
            Log.e(TAG, directionMess + " failed: could not access/create impact" +
                    " tool directory (" + pluginDataRoot + ")");
            return true;
        }
        return false;
    }
}
