/*
 * Keeps background threads running while the network is up and the server config has not set stop:
 * one fetches the config, one uploads cached files and one sends heartbeats. A connectivity
 * receiver registered in the constructor refreshes the shared connected flag and calls startTasks,
 * the only place these threads are created. The upload and heartbeat threads are held back until
 * the config thread has stored a host, and on success the config thread calls startTasks itself to
 * launch them. Every worker loop tests connected and ends once it turns false.
 */
package app.core;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActionManager {

    private static Context mContext = null;
    private String configUrl = null;
    private UmsConfig config = null;

    /**
     * Seeded in the constructor and recomputed on each connectivity broadcast; each worker loop
     * uses it as its exit condition.
     */
    private boolean connected = false;

    OnlineActionManager(Context context, String url) {
        configUrl = url;
        mContext = context.getApplicationContext();
        config = new UmsConfig(context);

        connected = AppUtils.isNetworkAvailable(mContext);
        // The constructor starts no threads; work begins only when startTasks is called, by the
        // receiver or by the code holding this manager.
        registerNetworkReceiver();
    }

    boolean isConnected() { return connected; }
    UmsConfig getConfig() { return config; }

    // 通过判断app是否在前台。来做轮询
    private boolean isAppForeground() {
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            String target = mContext.getPackageName();
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();// 获取运行的进程
            // A null process list is reported as background.
            if (infos == null) {
                return false;
            }

            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // With the screen off the app counts as background, even if its process is marked
            // foreground.
            if (!pm.isScreenOn()) { // 判断屏幕是否处于开屏状态
                return false;
            }

            // Only a process whose name equals the package name is considered; any exception above
            // is swallowed and reported as not foreground.
            for (ActivityManager.RunningAppProcessInfo apinfo : infos) {// 遍历查找
                // 如果应用程序处于前台活动
                if (apinfo.processName.equals(target)
                        && apinfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) { }

        return false;
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state is read from the system rather than the intent. Losing the network
                // only clears the flag, and running loops stop at their next check.
                connected = AppUtils.isNetworkAvailable(mContext);
                if (!config.isStopped()) {
                    startTasks();
                }
            }
        };
        mContext.registerReceiver(mReceiver, filter);
    }

    private ConfigInfoTask configTask = null;
    /**
     * Synchronized because both the receiver and ConfigInfoTask call it; the lock keeps two
     * callers from both seeing a dead thread and starting duplicates.
     */
    synchronized void startTasks() {
        if (connected && !config.isStopped()) {
            // 之前的线程已结束却没有取到host（在后台或五次失败），则重新获取
            if (configTask == null || (!configTask.isAlive() && TextUtils.isEmpty(config.getHost()))) {
                // Once a host has been stored, a finished config thread is not replaced, so the
                // config is fetched again only while the host is still empty.
                configTask = new ConfigInfoTask();
                configTask.start();
            }

            // 未获取到config信息开必连接的情况下，则不在继续创建线程
            String host = config.getHost();
            // Upload and heartbeat wait for a host. After a successful fetch, ConfigInfoTask calls
            // startTasks again and passes this check.
            if (TextUtils.isEmpty(host)) {
                return;
            }

            // While stop_heartbeat is set no new heartbeat thread starts, but one already running
            // is not interrupted.
            if (!config.isHeartbeatStopped()) {
                if (heartBeatTask == null || !heartBeatTask.isAlive()) {
                    heartBeatTask = new HeartBeatTask();
                    heartBeatTask.start();
                }
            }

            // Restarted whenever it has ended, including after a pass that found no cached files.
            if (uploadTask == null || !uploadTask.isAlive()) {
                uploadTask = new UploadDataTask();
                uploadTask.start();
            }
        }
    }

    /**
     * Returns false on no response or a JSON error. Keys absent from the reply leave earlier
     * config values in place.
     */
    private boolean fetchConfigInfo(String url) {
        // The parameter is appended with a question mark, so the url must not already carry a
        // query string.
        JSONObject json = NetworkClient.getJson(url + "?platform=android");
        if (json == null) {
            return false;
        }
        AppUtils.logDebug("UMS.OnLineAction", "getConfigInfo = " + json);

        try {
            // A type error on a later key still leaves the keys set before it applied.
            if (json.has("host")) {
                config.setHost(json.getString("host"));
            }
            if (json.has("batch_size")) {
                config.setBatchSize(json.getInt("batch_size"));
            }
            if (json.has("batch_interval")) {
                // Intervals arrive in seconds and are stored in milliseconds; batch_interval 30
                // becomes 30000.
                config.setBatchInterval(json.getLong("batch_interval") * 1000);
            }
            if (json.has("heartbeat_interval")) {
                config.setHeartbeatInterval(json.getLong("heartbeat_interval") * 1000);
            }
            if (json.has("stop")) {
                config.setStopped(json.getBoolean("stop"));
            }

            if (json.has("stop_heartbeat")) {
                config.setHeartbeatStopped(json.getBoolean("stop_heartbeat"));
            }
        } catch (JSONException e) {
            AppUtils.logDebug("UMS.OnLineAction", "getConfigInfo.Error!!!!!!!!!!");
            return false;
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////

    class ConfigInfoTask extends Thread {
        /**
         * Counts failed fetches. A run makes at most five attempts a minute apart, so it gives up
         * after about five minutes.
         */
        private int num;

        @Override
        public void run() {
            AppUtils.logDebug("UMS.OnLineAction", "ConfigInfoTask.Thread.Run");
            num = 0;
            // The loop also ends at once when the app leaves the foreground or the network drops,
            // which leaves the host empty and lets the next startTasks start a new config thread.
            while (connected && isAppForeground() && num < 5) {
                AppUtils.logDebug("UMS.OnLineAction", "ConfigInfoTask.Thread.do");
                if (fetchConfigInfo(configUrl)) {
                    // This thread is still alive here, so startTasks creates no second config
                    // thread, and with the host now set it launches upload and heartbeat.
                    startTasks();
                    break;
                }

                try {
                    AppUtils.logDebug("UMS.OnLineAction", "ConfigInfoTask.Thread.Sleep");
                    // An interrupted sleep is ignored and still counts as an attempt.
                    sleep(60 * 1000);
                } catch (Exception e) {
                }

                ++num;
            }
            AppUtils.logDebug("UMS.OnLineAction", "ConfigInfoTask.Thread.Finish");
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    ArrayList<String> pendingFiles;
    private UploadDataTask uploadTask;
    /**
     * Uploads one cached file per pass and sleeps the batch interval in milliseconds between
     * passes. It stops when no file is listed, when a listed file is gone, or when anything
     * throws, and the next startTasks revives it.
     */
    class UploadDataTask extends Thread {
        @Override
        public void run() {
            AppUtils.logDebug("UMS.OnLineAction", "UploadDataTask.Thread.Run");
            while (connected) {
                AppUtils.logDebug("UMS.OnLineAction", "UploadDataTask.Thread.do");
                try {
                    if (uploadData()) {
                        AppUtils.logDebug("UMS.OnLineAction", "UploadDataTask.Thread.Sleep");
                        Thread.sleep(config.getBatchInterval());
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    break;
                }
            }
            AppUtils.logDebug("UMS.OnLineAction", "UploadDataTask.Thread.Finish");
        }
    }

    /**
     * pendingFiles is cleared after every attempt, so each pass lists the cache directory again
     * and takes its first entry.
     */
    private boolean uploadData() {
        if (pendingFiles == null || pendingFiles.size() <= 0) {
            pendingFiles = AppUtils.listFiles(UmsAgent.getInstance().getCacheDir());
        }

        AppUtils.logDebug("UMS.OnLineAction", "uploadData.Start  fileSize=" + pendingFiles.size());
        if (pendingFiles == null || pendingFiles.size() <= 0) {
            return false;
        }

        String filepath = pendingFiles.get(0);
        File f = new File(filepath);
        // A vanished file ends the pass with false, which stops the upload thread until startTasks
        // restarts it.
        if (!f.exists()) {
            pendingFiles = null;
            return false;
        }

        try {
            String info = AppUtils.readFile(mContext, filepath);
            if (info != null && !TextUtils.isEmpty(info)) {
                ApiResult result = NetworkClient.post(config.getUploadUrl(), info);
                // 状态 -1 和 2 时保留文件，下次重试
                if (result.getStatus() != -1 && result.getStatus() != 2) {
                    // Every other status, error statuses included, removes the file, so it is
                    // never sent again.
                    AppUtils.deleteFilePath(filepath);
                }

                // Any non-zero status, including the retained -1 and 2, triggers a report request.
                if (result.getStatus() != 0) {
                    handleUploadResponse(result);
                }
            }
        } catch (OutOfMemoryError | Exception e) {
            // A file that fails to read or post, even with an OutOfMemoryError while loading, is
            // deleted so it cannot block the queue.
            AppUtils.deleteFilePath(filepath);
        }

        // 无论上传成功或者失败。都要在上传完成之后清空pendingFiles的缓存
        pendingFiles = null;
        // Returns true even when the post failed, so the thread keeps cycling at the batch
        // interval.
        return true;
    }

    /**
     * Sends a GET to the URL that UmsAgent derives from the result and skips empty URLs; failures
     * are only printed and never reach the upload loop.
     */
    private void handleUploadResponse(ApiResult result) {
        try {
            String url = UmsAgent.buildReportUrl(result);
            if (!TextUtils.isEmpty(url)) {
                NetworkClient.sendGet(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private HeartBeatTask heartBeatTask;
    /**
     * Epoch milliseconds of the last send. Starting at 0 lets the first check pass immediately.
     */
    private long lastHeartBeat = 0L;
    /**
     * Sends, then sleeps the heartbeat interval. Unlike the upload thread, it also exits as soon
     * as the app leaves the foreground.
     */
    class HeartBeatTask extends Thread {
        @Override
        public void run() {
            AppUtils.logDebug("UMS.OnLineAction", "BeartBeatTask.Thread.Run");
            while (connected && isAppForeground()) {
                AppUtils.logDebug("UMS.OnLineAction", "BeartBeatTask.Thread.do");

                sendHeartBeat();
                try {
                    AppUtils.logDebug("UMS.OnLineAction", "BeartBeatTask.Thread.Sleep");
                    Thread.sleep(config.getHeartbeatInterval());
                } catch (Exception e) {
                }
            }
            AppUtils.logDebug("UMS.OnLineAction", "BeartBeatTask.Thread.Finish");
        }
    }

    private void sendHeartBeat() {
        if (isAppForeground()) {
            // With a 60000 ms interval and a send at time 1000, nothing is sent again until the
            // clock passes 61000.
            if (System.currentTimeMillis() - lastHeartBeat > config.getHeartbeatInterval()) {
                AppUtils.logDebug("UMS.OnLineAction", "heartBeat.start");
                lastHeartBeat = System.currentTimeMillis();
                // The timestamp advances before the post, so a failed or skipped post still counts
                // as sent.
                JSONObject jsonObject = UmsAgent.buildBatchData(mContext);
                String info = jsonObject.toString();
                if (config.getHost() != null && !"".equals(config.getHost())) {
                    NetworkClient.post(config.getUploadUrl(), info);
                }
            }
        }
    }

}
