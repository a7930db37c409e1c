package mivavo.lib.common;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder, on the calling thread.
 */
public class UnZipTask {
    private final Context context;
    private final String zipPath;
    private final String destDir;

    public UnZipTask(Context context, String zipPath, String destDir) {
        this.context = context;
        this.zipPath = zipPath;
        this.destDir = destDir;
    }

    /**
     * Unpacks every entry of the zip under destDir; returns false when the zip cannot be read.
     */
    public boolean doUnzip() {
        File dest = new File(destDir);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                int read;
                while ((read = zis.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
                os.close();
                zis.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
