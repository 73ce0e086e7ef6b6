/*
 * Records page and user events and hands them to UmsAgent. A single static session holds the
 * current page, its referrer and when it began. onResume and onSleep read that state to compute
 * how long the previous page was shown, then update or reset it on the calling thread. They post
 * the report to the agent's handler, so sending happens there. The login, new-user, action and
 * click methods pass a type code and parameters to UmsAgent.onEvent, and the action and click
 * methods add keys to the caller's map in place.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    /**
     * Shared by all callers and read and written without synchronization from whichever thread
     * calls onResume or onSleep.
     */
    private static final SessionState session = new SessionState();

    public static void onResume(final Context context, final String page, final String referrer) {
        if (UmsAgent.isDisabled) return;
        // Time on the previous page, zero while no start time is recorded. A last time of 1000 and
        // a current time of 4500 give 3500 ms.
        final int pageTime =
                session.getLastTime() != 0 ? AppUtils.getElapsedMillis(session.getLastTime(), System.currentTimeMillis()) : 0;
        // Captured before the session is overwritten, so the report can name the page being left
        // and its referrer alongside the new ones.
        final String lastPage = session.getPage();
        final String lastRefer = session.getReferer();

        session.setPage(page);
        session.setLastTime(System.currentTimeMillis());
        session.setReferer(referrer);

        // The report uses the final values captured at call time, so later session changes before
        // the handler runs do not alter it.
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                AppUtils.logDebug("UmsEvent", "postOnResume");
                UmsAgent.onPageView(context, page, lastPage, referrer, lastRefer, pageTime);
            }
        };
        UmsAgent.getInstance().getHandler().post(runable);
    }

    public static void onSleep(final Context context) {
      if (UmsAgent.isDisabled) return;
        final int pageTime =
                session.getLastTime() != 0 ? AppUtils.getElapsedMillis(session.getLastTime(), System.currentTimeMillis()) : 0;
        final String page = session.getPage(), lastRefer = session.getReferer();

        session.reset();

        Runnable runable = new Runnable() {
            @Override
            public void run() {
                AppUtils.logDebug("UmsEvent", "ClientSleep");
                UmsAgent.onPageSleep(context, page, pageTime, lastRefer);
            }
        };
        UmsAgent.getInstance().getHandler().post(runable);
    }

    public static void onNewUser(final Context context, final String userId) {
      if (UmsAgent.isDisabled) return;
        // Null or empty ids are dropped without updating the user id or sending an event.
        if (userId == null || TextUtils.isEmpty(userId)) {
            return;
        }
        AppUtils.logDebug("UmsEvent", "onNewUser");
        UmsAgent.getInstance().setUserId(userId);
        Map<String, String> parameters = new HashMap<String, String>();
        // The temporary id is read after setUserId and sent as old_user_id with event type 1.
        parameters.put("old_user_id",
                UmsAgent.getInstance().getConfig().getConfig().getTempUserId());

        UmsAgent.onEvent(context, "1", parameters);
    }

    public static void onUserLogin(final Context context, final String userId) {
      if (UmsAgent.isDisabled) return;
        if (userId == null || TextUtils.isEmpty(userId)) {
            return;
        }

        AppUtils.logDebug("UmsEvent", "onUserLogin");
        UmsAgent.getInstance().setUserId(userId);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("old_user_id",
                UmsAgent.getInstance().getConfig().getConfig().getTempUserId());
        UmsAgent.onEvent(context, "2", parameters);
    }

    public static void onPageAction(final Context context,
                                    String category,
                                    String page,
                                    String action,
                                    Map<String, String> parameters) {
        // A null map drops the event; otherwise the caller's map is modified in place before
        // sending.
        if (parameters == null) return;
        parameters.put("category", category);
        parameters.put("page_name", page);
        parameters.put("action", action);
        UmsAgent.onEvent(context, "5", parameters);
    }

    public static void onAction(final Context context, String action, Map<String, String> parameters) {
        if (parameters == null) return;
        parameters.put("action", action);
        UmsAgent.onEvent(context, "5", parameters);
    }

    public static void onClick(final Context context, String action) {
        // A fresh mutable map is passed so onClickEvent can add the action key.
        onClickEvent(context, action, new HashMap<String, String>());
    }

    public static void onClickEvent(final Context context,
                                    String action,
                                    Map<String, String> parameters) {
        // Events with a null map or a null or empty action are dropped.
        if (parameters == null || action == null || TextUtils.isEmpty(action)) return;
        parameters.put("action", action);
        UmsAgent.onEvent(context, "8", parameters);
    }
}
