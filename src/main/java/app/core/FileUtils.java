package app.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * A directory of the app's by name: on external storage when it is mounted, else in the app's files.
     */
    public static String getDirPath(Context context, String name) {
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getPath() + File.separator + name;
    }

    /**
     * Deletes a file, or a folder with all it holds; false when there is nothing there.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    public static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static String getParentPath(String filePath) {
        return new File(filePath).getParent();
    }

    public static long getSize(File file) {
        return file.length();
    }
}
