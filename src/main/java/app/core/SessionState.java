package app.core;

/**
 * The page the user is on, for EventTracker. A fresh or reset session starts from "client_wakeup",
 * so the first page view after a start or a sleep is reported as a wake-up.
 */
class SessionState {

    private long lastTime = 0;
    private String page = "client_wakeup";
    private String referer = "";

    long getLastTime() {
        return lastTime;
    }

    void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    String getPage() {
        return page;
    }

    void setPage(String page) {
        this.page = page;
    }

    String getReferer() {
        return referer;
    }

    void setReferer(String referer) {
        this.referer = referer;
    }

    void reset() {
        lastTime = 0;
        page = "client_wakeup";
        referer = "";
    }
}
