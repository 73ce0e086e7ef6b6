package app.core;

import android.graphics.Bitmap;

public interface BitmapRenderer
{
    Bitmap toBitmap(ImageSource imageSource);
}
