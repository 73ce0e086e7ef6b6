package app.core;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * HTTP for the usage analytics: the config fetch, the batch upload and the error report.
 */
class NetworkClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    // the configured addresses have no scheme
    private static String withScheme(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
    }

    /**
     * @return the reply, or null when it cannot be had
     */
    static JSONObject getJson(String url) {
        try {
            Response response = client.newCall(new Request.Builder().url(withScheme(url)).build()).execute();
            // Closing the unread body releases the connection.
            if (!response.isSuccessful()) {
                response.body().close();
                return null;
            }
            // A reply that is not JSON also ends in the catch and gives null.
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the status the server replies, -1 when it cannot be reached or does not answer
     */
    static ApiResult post(String url, String body) {
        // On any failure, including a reply without "status", the error is only logged and the
        // result is returned as built so far.
        ApiResult result = new ApiResult();
        try {
            Request request = new Request.Builder().url(withScheme(url)).post(RequestBody.create(JSON, body)).build();
            JSONObject json = new JSONObject(client.newCall(request).execute().body().string());
            result.setStatus(json.getInt("status"));
            result.setMessage(json.optString("message"));
        } catch (Exception e) {
            AppUtils.logDebug("UMS.NetworkClient", "post.error " + e.getMessage());
        }
        return result;
    }

    static void sendGet(String url) {
        try {
            // Only the request matters; the body is closed unread.
            client.newCall(new Request.Builder().url(withScheme(url)).build()).execute().body().close();
        } catch (Exception e) {
            AppUtils.logDebug("UMS.NetworkClient", "sendGet.error " + e.getMessage());
        }
    }
}
