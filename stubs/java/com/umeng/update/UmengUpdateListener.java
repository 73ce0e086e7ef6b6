package com.umeng.update;

/**
 * Stand-in for the umeng update agent's listener, which no registry serves: the outcome of an update
 * check (0 update, 1 none, 2 no Wi-Fi, 3 timeout, as UpdateChecker reads it).
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
