package com.umeng.update;

/**
 * Stand-in for the umeng update agent's download listener, which no registry serves.
 */
public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
