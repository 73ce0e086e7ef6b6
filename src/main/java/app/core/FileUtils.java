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
}
