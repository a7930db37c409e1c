/*
 * Picks a storage folder for app files, builds cache file paths beneath it, and copies bundled
 * assets out to disk. The folder goes on external app storage when it has the asked free space,
 * else on internal storage. createCacheFile resolves its folder through
 * getStorageDirByMinFreeSpace, and copyFileOrDir walks an asset tree recursively, handing each
 * leaf to copyFile. Nothing is thrown to callers: a lack of room yields null, and I/O errors are
 * printed.
 */
package mivavo.lib.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds the app's storage folders and copies assets into them.
 */
public class UtilStorage {

    /**
     * Returns folderName on the app's external files storage, else on its internal files storage,
     * whichever first has at least minFreeBytes usable; null when neither has room. With
     * createIfMissing the folder is created when missing.
     */
    public static File getStorageDirByMinFreeSpace(Context context, String folderName,
                                                   long minFreeBytes, boolean createIfMissing) {
        // The array order sets the preference, external first and internal second;
        // getExternalFilesDir can return null when shared storage is unavailable, and the loop
        // skips that entry.
        File[] bases = new File[]{context.getExternalFilesDir(null), context.getFilesDir()};
        for (File base : bases) {
            if (base == null) {
                continue;
            }
            // The base is created before it is measured, since getUsableSpace reports 0 for a path
            // that does not exist.
            if (!base.exists()) {
                base.mkdirs();
            }
            // A base short of room is passed over; with minFreeBytes 0 the first non-null base
            // always wins, because usable space is never negative.
            if (base.getUsableSpace() < minFreeBytes) {
                continue;
            }
            File dir = new File(base, folderName);
            if (createIfMissing && !dir.exists()) {
                dir.mkdirs();
            }
            // Without createIfMissing the returned folder may not exist yet.
            return dir;
        }
        return null;
    }

    /**
     * Returns the File folderName/subFolder/fileName in a storage folder with minFreeBytes free
     * (the sub-folder is created); null when no storage has room. With deleteExisting an existing
     * file of that name is removed first.
     */
    public static File createCacheFile(Context context, long minFreeBytes, String folderName,
                                       String subFolder, String fileName, boolean deleteExisting) {
        File dir = getStorageDirByMinFreeSpace(context, folderName, minFreeBytes, true);
        if (dir == null) {
            return null;
        }
        File sub = new File(dir, subFolder);
        if (!sub.exists()) {
            sub.mkdirs();
        }
        File file = new File(sub, fileName);
        // Only an existing file is removed; no new file is created, so the caller gets a path to
        // write to.
        if (deleteExisting && file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * Copies the asset file or asset folder at assetPath under destDir, keeping its relative path
     * (asset "data/x" goes to destDir/data/x).
     */
    public static void copyFileOrDir(AssetManager am, Context context, String assetPath, String destDir) {
        try {
            // An asset with no listed children is handled as a file, so a leaf and an empty asset
            // folder both go to copyFile.
            String[] children = am.list(assetPath);
            if (children == null || children.length == 0) {
                copyFile(am, assetPath, destDir);
            } else {
                File dir = new File(destDir, assetPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                for (String child : children) {
                    // Child paths are built with "/" onto assetPath, so the whole subtree lands
                    // under destDir with the same layout.
                    copyFileOrDir(am, context, assetPath + "/" + child, destDir);
                }
            }
        } catch (IOException e) {
            // An error while listing ends only this branch of the copy; it is printed, not
            // rethrown.
            e.printStackTrace();
        }
    }

    private static void copyFile(AssetManager am, String assetPath, String destDir) {
        File out = new File(destDir, assetPath);
        File parent = out.getParentFile();
        // Parent folders are made first so that FileOutputStream can open the target.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream os = null;
        try {
            in = am.open(assetPath);
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the input, then the output; an exception thrown while closing is ignored.
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
        }
    }
}
