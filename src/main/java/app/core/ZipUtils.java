/*
 * Extracts every entry of a zip archive into a folder, checking where each entry would land before
 * writing it and closing the archive even when an entry fails.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {

    /**
     * Unpacks the zip file into the folder; a file that is not a zip (an empty or broken download), or an entry
     * whose path leads outside the folder, throws.
     */
    public static void unzip(String zipFile, String destDir) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            // The trailing separator keeps a sibling folder from passing the prefix check: for
            // "/data/out", "/data/out2/a" does not match "/data/out/".
            String destPath = new File(destDir).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(destDir, entry.getName());
                // Canonical paths resolve "..", so "../x" falls outside and throws; entries
                // already written stay on disk.
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An archive may omit directory entries, so the parent folders are made here.
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                // Both streams close per entry even when the copy throws, and the exception still
                // propagates.
                try {
                    StreamUtils.copyStream(in, out, null, 8192);
                } finally {
                    StreamUtils.closeQuietly(in);
                    StreamUtils.closeQuietly(out);
                }
            }
        } finally {
            zip.close();
        }
    }
}
