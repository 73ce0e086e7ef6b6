/*
 * Loads an image file scaled to an exact width and height.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * 读取图片并缩放到 width x height，先按比例降采样以节省内存
     */
    public static Bitmap scaleBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;
        // E.g. 4000x3000 to 200x200 gives min(20, 15) = 15, which the decoder rounds down to 8; an
        // image smaller than the target gets 1. width and height must be positive.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
