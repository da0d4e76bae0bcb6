package np.com.softwel.rcms_csm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips a report folder to a file beside it, "<folder>.zip", with the entries under the folder's
 * name, and checks that a zip file reads back whole.
 */
public class NewZipManager {
    private static final int BUFFER = 8192;

    /**
     * Returns 1 once the folder is zipped, 0 when there is no such folder.
     */
    public int zipFile(String sourceFolder) throws IOException {
        File folder = new File(sourceFolder);
        if (!folder.isDirectory()) {
            return 0;
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(sourceFolder + ".zip"));
        try {
            addFolder(out, folder, folder.getName() + "/");
        } finally {
            out.close();
        }
        return 1;
    }

    private void addFolder(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[BUFFER];
        for (File file : files) {
            if (file.isDirectory()) {
                addFolder(out, file, prefix + file.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + file.getName()));
            InputStream in = new FileInputStream(file);
            try {
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    /**
     * Opens the zip and reads every entry through, so a truncated or damaged file gives false.
     */
    public boolean isValid(String zipPath) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            byte[] buffer = new byte[BUFFER];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                InputStream in = zip.getInputStream(entries.nextElement());
                while (in.read(buffer) != -1) {
                    // reading checks the entry's CRC
                }
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
