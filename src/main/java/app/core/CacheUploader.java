/*
 * Queues small files from a cache directory and uploads them to a remote path while the device is
 * on Wi-Fi, deleting each file after its upload finishes. init must run before anything else: it
 * creates the pending list and registers a NetworkMonitor listener and a connectivity broadcast
 * receiver, each of which starts a thread calling uploadIfWifi. It then starts a thread that scans
 * the directory through addCacheFile and tries an upload if a network is up. uploadAll and
 * addToCache share the instance lock, so files found during a pass are queued only after that pass
 * ends.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.amazonaws.AmazonClientException;
import com.liulishuo.block.llsframe.util.NetWorkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class CacheUploader {
    private static CacheUploader instance = null;

    /**
     * Static, so it is shared by all instances; uploadAll sets and clears it, and uploadIfWifi
     * reads it without the lock to avoid starting a second pass.
     */
    private static boolean uploading = false;
    private final long maxCacheSize = 100 * 1024 * 1000; // 最大的缓存空间
    /**
     * Running total in bytes of queued files; it holds -1 until the first addToCache, which resets
     * it to 0 whenever the list is empty.
     */
    private long currentCacheSize = -1; //当前的缓存空间

    private String cacheDir = "";
    private String remotePath = "";
    private ThreadPoolExecutor executor;

    private boolean initialized = false;

    private ArrayList<String> pendingFiles;

    private CacheUploader() {
    }

    public static CacheUploader getInstance() {
        if (instance == null) {
            instance = new CacheUploader();
        }
        return instance;
    }

    public void init(final Context ctx, String cacheDir, String remotePath, ThreadPoolExecutor executor) {
        this.initialized = true;
        this.cacheDir = cacheDir;
        this.remotePath = remotePath;
        this.executor = executor;
        pendingFiles = new ArrayList<String>();

        NetworkMonitor.getInstance().addListener(new NetworkChangeListener() {
            @Override
            public void onDisconnected() {

            }

            @Override
            public void onConnected() {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        uploadIfWifi(ctx);
                    }
                };
                t.start();
            }
        });

        // 网络连接变化时重新检查上传
        IntentFilter itFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        uploadIfWifi(ctx);
                    }
                };
                t.start();
            }
        };
        ctx.registerReceiver(connectivityReceiver, itFilter);

        Thread t = new Thread() {
            @Override
            public void run() {
                //先清理目录内文件并存入列表
                File temp = new File(CacheUploader.this.cacheDir);
                if (!temp.exists()) {
                    temp.mkdirs();
                }

                File files[] = temp.listFiles();
                if (files != null) {
                    for (File f : files) {
                        addCacheFile(f);
                    }
                }
                if (AppUtils.isNetworkAvailable(ctx)) {
                    uploadIfWifi(ctx);
                }
            }
        };
        t.start();
    }

    /**
     * Cheap check before taking the lock: it returns with no effect if an upload is flagged,
     * nothing is queued, or the network type is not Wi-Fi.
     */
    private void uploadIfWifi(Context ctx) {
        if (!uploading && pendingFiles.size() > 0) {
            if (NetWorkHelper.getNetWorkType(ctx) == NetWorkHelper.NetWorkType.NET_WIFI) {
                uploadAll(ctx);
            }
        }
    }

    private synchronized void uploadAll(Context ctx) {
        uploading = true;
        // The loop walks a snapshot, so the pending list itself changes only once, in removeAll
        // after the loop.
        ArrayList<String> temp = (ArrayList<String>) pendingFiles.clone();
        List<String> success_list = new ArrayList<String>();
        for (String filePath : temp) {
            // Checked again before each file, so a pass stops as soon as Wi-Fi is lost and the
            // remaining files stay queued.
            if (NetWorkHelper.getNetWorkType(ctx) != NetWorkHelper.NetWorkType.NET_WIFI) {
                break;
            }

            File f = null;
            try {
                f = new File(filePath);

                // waitForCompletion blocks this worker thread until the transfer ends; any
                // exception skips to the next file and leaves this one on disk and queued.
                OssClientProvider.getInstance().getClient().upload(remotePath, f.getName(), f).waitForCompletion();
            } catch (AmazonClientException e) {
                e.printStackTrace();
                continue;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            try {
                // A path is recorded only if the delete succeeds, so a failed delete keeps it
                // queued for the next pass.
                currentCacheSize = currentCacheSize - f.length();
                FileUtils.delete(f);
                success_list.add(f.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pendingFiles.removeAll(success_list);
        uploading = false;
    }

    private void addCacheFile(File f) {
        if (!f.exists()) {
            return;
        }

        long fileSize = FileUtils.getSize(f);
        // Files over 1,000,000 bytes are deleted instead of queued; for example, a 1,200,000-byte
        // file never reaches addToCache.
        if (fileSize > 1000 * 1000L) {
            // too large file size (over 1M)
            FileUtils.delete(f);
            return;
        }

        addToCache(f.getAbsolutePath(), fileSize);
    }

    private synchronized void addToCache(String filePath, long length) {
        // An empty list or the initial -1 restarts the total at 0 before adding, so a first file
        // of 3,000 bytes makes the total 3,000.
        if (pendingFiles.size() <= 0 || currentCacheSize < 0) {
            currentCacheSize = 0;
        }

        if (!pendingFiles.contains(filePath)) {
            pendingFiles.add(filePath);
        }
        currentCacheSize += length;
    }

}
