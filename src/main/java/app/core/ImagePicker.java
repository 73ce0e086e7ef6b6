/*
 * Lets the user take a photo or pick one from the gallery, then crops it to a square JPEG at a
 * fixed path. Each step is a separate activity request, and the fragment's onActivityResult drives
 * the next: cropCapture suits the camera result, crop takes a picked image's uri, and the cropped
 * file is then found at getImagePath().
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.liulishuo.block.login.R;

import java.io.File;

/**
 * 选择头像：拍照（11001）或从相册选取（11002），再裁剪（11003）到 getImagePath()。
 * 结果回到 fragment 的 onActivityResult。
 */
public class ImagePicker {

    private Activity activity;
    /**
     * Every request is started from the fragment, so its onActivityResult, not the activity's,
     * receives the results.
     */
    private Fragment fragment;
    private File captureFile;
    private String imagePath;

    public ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // Both files have fixed names in the same directory, so each new pick overwrites the
        // previous capture and crop.
        captureFile = new File(StoragePaths.getInstance().getLlsDir(), "avatar_capture.jpg");
        imagePath = new File(StoragePaths.getInstance().getLlsDir(), "avatar.jpg").getPath();
    }

    public void show(String title) {
        new DialogBuilder(activity).setTitleText(title)
                .setPositiveButtonRes(R.string.blocklogin_photo_camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera writes the full photo to captureFile
                        // instead of returning a thumbnail in the intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                        fragment.startActivityForResult(intent, 11001);
                    }
                })
                .setNeutralButtonRes(R.string.blocklogin_photo_album, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        fragment.startActivityForResult(intent, 11002);
                    }
                })
                .create().show();
    }

    public void cropCapture(int width, int height) {
        crop(Uri.fromFile(captureFile), width, height);
    }

    public void crop(Uri source, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // Equal aspect values keep the crop square, and outputX and outputY set its size; e.g.
        // crop(uri, 200, 200) asks for a 200 by 200 image.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // With return-data false the crop goes to the file at imagePath rather than into the
        // result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
        fragment.startActivityForResult(intent, 11003);
    }

    public String getImagePath() {
        return imagePath;
    }
}
