/*
 * Two ways to upload a file share uploadFile. upload runs it at once and reports success as a
 * boolean, while uploadObservable runs it on subscription and emits the file's public address.
 * uploadFile asks the server for a token, then posts the multipart form with a new OkHttpClient
 * and fails with an IOException on a non-2xx answer.
 */
package app.core;

import android.content.Context;

import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.qiniu.api.APIService;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.functions.Func0;

/**
 * 上传文件到七牛：先向服务器要该 bucket/key 的上传token，再把 token、key、file 以 multipart 表单
 * POST 到七牛的上传地址（设置 qiniu.upload.url）。同步执行，请在io线程调用。
 */
public class UploadHelper {

    /**
     * Any failure, whether from the token request, the file or the post, is logged and turned into
     * false.
     */
    public static boolean upload(Context context, String localPath, String key, String bucket, boolean flag) {
        try {
            uploadFile(localPath, key, bucket);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 上传成功后发出文件的地址 http://<bucket的域名>/<key>
     */
    public static Observable<String> uploadObservable(Context context, final String localPath, final String key,
                                                      final String bucket, boolean flag) {
        // Deferred, so nothing is uploaded until subscription, and each subscription uploads
        // again.
        return Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                try {
                    uploadFile(localPath, key, bucket);
                } catch (Exception e) {
                    // Upload errors reach the subscriber through onError instead of being thrown.
                    return Observable.error(e);
                }
                SettingsCache settings = SettingsCache.getInstance();
                String domainKey = bucket.equals(settings.getValue("bucketname_audio")) ? "bucketdomain_audio" : "bucketdomain_attach";
                return Observable.just(String.format("http://%s/%s", settings.getValue(domainKey), key));
            }
        });
    }

    private static void uploadFile(String localPath, String key, String bucket) throws IOException {
        // A token is fetched for every upload and requested for this bucket and key.
        UploadToken token = APIManager.Instance.getService(APIService.class, true).getUpLoadToken(bucket, key);
        RequestBody body = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("token", token.getToken())
                .addFormDataPart("key", key)
                .addFormDataPart("file", key, RequestBody.create(MediaType.parse("application/octet-stream"), new File(localPath)))
                .build();
        Request request = new Request.Builder()
                .url(EnvironmentConfig.getInstance().getProperty("qiniu.upload.url"))
                .post(body)
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        // The body is closed before the status check, so the connection is released on a failure
        // too.
        response.body().close();
        // isSuccessful covers codes 200 to 299; any other code throws with that code, for example
        // "upload failed: 401".
        if (!response.isSuccessful()) {
            throw new IOException("upload failed: " + response.code());
        }
    }
}
