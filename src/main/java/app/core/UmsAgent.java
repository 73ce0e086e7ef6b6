/*
 * Records analytics events as JSON and gathers them into batch files. trackEvent posts work to a
 * dedicated handler thread; doTrackEvent wraps the parameters with the event type and common
 * fields; saveInfo appends the result to a cache file shaped as one JSON object holding a
 * batch_data array. When that file grows large or the batch interval passes, it is closed, moved
 * into the ums directory and config.startTasks() is called. init must run first to set identity,
 * paths, config and the shared device data. All state lives on the one static instance, and
 * session ids are renewed from a timestamp kept in SharedPreferences.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UmsAgent
{
  /**
   * writer and cacheFile are both null whenever no batch file is open; saveInfo opens them lazily
   * and clears them after archiving.
   */
  private BufferedWriter writer = null;
  private File cacheFile = null;
  private String cacheFilePath = "";
  private String cacheDir = "";
  private OnlineActionManager config;
  private String sessionId = "";
  private String userId = "";
  private String password = "";
  private String appName = "";
  private String appVersion = "";
  private JSONObject commonData;
  /**
   * Set only when the writer is opened, not on each flush, so the batch interval is measured from
   * the start of the current file.
   */
  private long lastFlushTime = 0L;
  private String reportUrl = "";
  private final Handler mHandler;
  private static UmsAgent instance = null;
  private static boolean initialized = false;
  
  /**
   * Copied from the remote config's stopped flag during init; while true, trackEvent drops events
   * before they are queued.
   */
  static boolean isDisabled = false;
  
  String getCacheDir()
  {
    return cacheDir;
  }
  
  OnlineActionManager getConfig()
  {
    return config;
  }
  
  /**
   * userId is guarded by the instance monitor; saveInfo writes the value current at file creation
   * into the file header.
   */
  public synchronized String getUserId()
  {
    return userId;
  }
  
  public synchronized void setUserId(String id)
  {
    userId = id;
  }
  
  Handler getHandler()
  {
    return mHandler;
  }
  
  public static UmsAgent getInstance()
  {
    // Lazily creates the one instance, whose constructor starts the worker thread.
    if (null == instance) {
      instance = new UmsAgent();
    }
    return instance;
  }
  
  private UmsAgent()
  {
    // A dedicated HandlerThread backs mHandler, so posted tasks run one after another on that
    // thread instead of the caller's.
    HandlerThread handlerThread = new HandlerThread("UmsAgent");
    handlerThread.start();
    mHandler = new Handler(handlerThread.getLooper());
  }
  
  /**
   * Appends one event to the open batch file, opening or starting the file first if needed, and
   * archives it once it reaches 51200 bytes or the batch interval has passed while connected.
   * breakpointUpload is not read here.
   */
  private void saveInfo(JSONObject info, boolean forceFlush, boolean breakpointUpload)
  {
    try
    {
      if (this.writer == null)
      {
        File dir = new File(this.cacheDir);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        this.cacheFile = new File(getInstance().cacheFilePath);
        // A leftover file of at least 51200 bytes is closed and archived before a fresh one is
        // started; a smaller leftover is reused and later events are appended to it.
        if ((this.cacheFile.exists()) && (this.cacheFile.length() >= 51200L)) {
          archiveFile(this.cacheFile);
        }
        if (!this.cacheFile.exists()) {
          this.cacheFile.createNewFile();
        }
        this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.cacheFile, true)));
        this.lastFlushTime = System.currentTimeMillis();
      }
      // The length counts only bytes already on disk, so events written without forceFlush and
      // still buffered are not included.
      long fileLength = this.cacheFile.length();
      if (fileLength == 0L)
      {
        // An empty file gets the header and opens the batch_data array with the first event, with
        // no leading comma; the array and object stay open until archiveFile closes them.
        this.writer.write("{");
        this.writer.write("\"user_id\":\"" + getInstance().getUserId() + "\",");
        this.writer.write("\"app_name\":\"" + this.appName + "\",");
        this.writer.write("\"common_data\":");
        this.writer.write(this.commonData.toString());
        this.writer.write(",");
        this.writer.write("\"batch_data\":[");
        this.writer.write(info.toString());
        this.writer.flush();
        AppUtils.logDebug("UMS.UMSAGENT", "SaveInfo.createFile ");
      }
      else
      {
        // Events after the first are separated by a comma; they reach disk only on forceFlush, on
        // rotation or when the buffer fills.
        this.writer.write(",");
        this.writer.write(info.toString());
        if (forceFlush) {
          this.writer.flush();
        }
        AppUtils.logDebug("UMS.UMSAGENT", "SaveInfo.flush fileLength=" + fileLength);
      }
      // Rotation rule: a flushed size of 51200 bytes or more, or a connection plus more than
      // getBatchInterval() milliseconds since the writer was opened. With a 60000 ms interval and
      // the writer opened at t=0, an event at t=61000 while connected rotates the file.
      if ((fileLength >= 51200L) || ((this.config.isConnected()) && (System.currentTimeMillis() - this.lastFlushTime > this.config.getConfig().getBatchInterval())))
      {
        this.writer.flush();
        this.writer.close();
        archiveFile(this.cacheFile);
        // Clearing both references makes the next call open a new cache file.
        this.writer = null;
        this.cacheFile = null;
        this.config.startTasks();
      }
    }
    catch (Exception e)
    {
      // Any other exception is only logged, leaving writer and cacheFile as they were.
      if ((null != e) && (null != e.getMessage())) {
        AppUtils.logDebug("UMS.UMSAGENT", "saveInfo.error =" + e.getMessage());
      }
    }
    catch (OutOfMemoryError e)
    {
      // Out of memory: the cache file and its queued events are deleted and the references
      // dropped, so the next call starts over.
      AppUtils.deleteFile(this.cacheFile);
      this.writer = null;
      this.cacheFile = null;
    }
  }
  
  /**
   * Closes the JSON by appending "]" and then "}" at the end of the file, then renames it into
   * cacheDir under the current time in milliseconds. Any exception deletes the file instead.
   */
  private void archiveFile(File file)
  {
    try
    {
      RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
      randomAccessFile.seek(file.length());
      randomAccessFile.write("]".getBytes());
      randomAccessFile.seek(file.length());
      randomAccessFile.write("}".getBytes());
      randomAccessFile.close();
      File newFile = new File(getInstance().cacheDir + File.separator + System.currentTimeMillis());
      file.renameTo(newFile);
      AppUtils.logDebug("UMS.UMSAGENT", "ArchiveFile.ok fileLength=" + file.length());
    }
    catch (Exception e)
    {
      AppUtils.deleteFile(file);
      AppUtils.logDebug("UMS.UMSAGENT", "ArchiveFile.error");
    }
  }
  
  public static void init(Context context,boolean isEnabled, String configUrl, String appName, String password, String uid, String channel, String deviceId, String postUrl)
  {
    // Runs only once per process; later calls return at once, even with different arguments.
    if (initialized) {
      return;
    }
    initialized = true;
    
    // The session is refreshed before the config exists, so it does not depend on the remote
    // configuration.
    refreshSession(context);
    
    UmsAgent instance = getInstance();
    UmsConfig.enabled = isEnabled;
    
    instance.config = new OnlineActionManager(context, configUrl);
    
    // An empty or null uid falls back to the temporary user id from the config.
    String userId = TextUtils.isEmpty(uid) ? instance.config.getConfig().getTempUserId() : uid;
    
    isDisabled = instance.config.getConfig().isStopped();
    
    instance.appName = appName;
    instance.userId = userId;
    instance.password = password;
    instance.reportUrl = postUrl;
    
    // The active cache file and the archive directory "ums" both sit in the app's files directory;
    // only archived batches go into the directory.
    instance.cacheDir = (context.getApplicationContext().getFilesDir().getPath() + File.separator + "ums");
    instance.cacheFilePath = (context.getApplicationContext().getFilesDir().getPath() + File.separator + "ums_agent_cached_" + context.getPackageName());
    
    instance.appVersion = String.valueOf(AppUtils.getAppVersionCode(context));
    
    // Common data is built once here. Each put is in one try with an empty catch, so an exception
    // keeps only the fields added before it.
    JSONObject data = new JSONObject();
    try
    {
      data.put("platform", "android");
      data.put("device_id", deviceId);
      data.put("device", AppUtils.getDeviceName());
      
      TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      if (null != manager)
      {
        String simOperator = manager.getSimOperator();
        // The carrier field is added only when the SIM operator string is non-empty.
        if ((null != simOperator) && (simOperator.length() > 0)) {
          data.put("carrier", simOperator);
        }
      }
      data.put("client_os", AppUtils.getOsVersion(context));
      
      Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      DisplayMetrics mDisplayMetrics = new DisplayMetrics();
      display.getMetrics(mDisplayMetrics);
      int width = mDisplayMetrics.widthPixels;
      int height = mDisplayMetrics.heightPixels;
      data.put("resolution", String.format("%dx%d", width, height));
      
      // The diagonal in inches is the square root of the summed squared side lengths. At 1080x1920
      // px and 480 dpi on both axes that gives 2.25 and 4.0, and sqrt(5.0625 + 16) = 4.589, stored
      // as "4.6" after HALF_UP rounding to one decimal place.
      double x = Math.pow(width / mDisplayMetrics.xdpi, 2.0D);
      double y = Math.pow(height / mDisplayMetrics.ydpi, 2.0D);
      double screenInches = Math.sqrt(x + y);
      data.put("screen_size", String.valueOf(new BigDecimal(screenInches).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()));
      
      data.put("locale", Locale.getDefault().getLanguage());
      data.put("app_version", instance.appVersion);
      data.put("app_marketing_version", AppUtils.getAppVersionName(context));
      data.put("language", AppUtils.getLocaleName(context));
      // Stored as 1 when AppUtils.isRooted() is true, else 0.
      data.put("jailbroken", AppUtils.isRooted() ? 1 : 0);
      
      data.put("channel", channel);
    }
    catch (Exception e) {}
    instance.commonData = data;
  }
  
  static void onEvent(Context context, String eventId, Map<String, String> paramsMap)
  {
    // Plain events are queued without a forced flush.
    trackEvent(context, eventId, paramsMap, false, false);
  }
  
  /**
   * Returns at once when tracking is disabled or the context is null; otherwise the real work is
   * posted to the worker thread, so saveInfo calls from here never overlap.
   */
  static void trackEvent(final Context context, final String eventId, final Map<String, String> paramsMap, final boolean forceFlush, final boolean breakpointUpload)
  {
    if ((isDisabled) || (context == null)) {
      return;
    }
    Runnable task = new Runnable()
    {
      public void run()
      {
        UmsAgent.doTrackEvent(context, eventId, paramsMap, forceFlush, breakpointUpload);
      }
    };
    getInstance().mHandler.post(task);
  }
  
  /**
   * Builds {"event_type": eventId, "payload": params plus the common fields} and hands it to
   * saveInfo. Any exception, including a null paramsMap, silently discards the event.
   */
  private static void doTrackEvent(Context context, String eventId, Map<String, String> paramsMap, boolean forceFlush, boolean breakpointUpload)
  {
    try
    {
      JSONObject eventData = new JSONObject();
      for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
        eventData.put(entry.getKey(), entry.getValue());
      }
      JSONObject eventObj = new JSONObject();
      eventObj.put("event_type", eventId);
      eventObj.put("payload", appendCommonFields(eventData, context));
      
      getInstance().saveInfo(eventObj, forceFlush, breakpointUpload);
    }
    catch (Exception e) {}
  }
  
  /**
   * Builds a standalone batch with the same header fields plus passwd, holding one event of type 4
   * whose payload carries only the common fields. On JSONException the stack trace is printed and
   * the partly filled object is still returned.
   */
  static JSONObject buildBatchData(Context context)
  {
    JSONObject batchObj = new JSONObject();
    try
    {
      batchObj.put("passwd", getInstance().password);
      batchObj.put("user_id", getInstance().getUserId());
      batchObj.put("app_name", getInstance().appName);
      batchObj.put("common_data", getInstance().commonData);
      
      JSONArray batchData = new JSONArray();
      
      JSONObject data = new JSONObject();
      data.put("event_type", 4);
      data.put("payload", appendCommonFields(new JSONObject(), context));
      
      batchData.put(0, data);
      
      batchObj.put("batch_data", batchData);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return batchObj;
  }
  
  /**
   * Returns "" when no report URL was given. Otherwise, with reportUrl "R", appName "a", user "u",
   * status 200 and version "7", it returns "R?app_name=a&uid=u&status=200&app_version=7".
   */
  static String buildReportUrl(ApiResult result)
  {
    UmsAgent instance = getInstance();
    if (TextUtils.isEmpty(instance.reportUrl)) {
      return "";
    }
    return String.format("%s?app_name=%s&uid=%s&status=%d&app_version=%s", instance.reportUrl, instance.appName, instance.getUserId(), result.getStatus(), instance.appVersion);
  }
  
  /**
   * Keeps the current session id unless it is empty or more than 30000 ms have passed since the
   * stored time, then always stores now. Calls at 0 s, 20 s and 45 s keep one session, while a 31
   * s gap starts a new one in the form "<uuid>-<millis>".
   */
  private static synchronized void refreshSession(Context context)
  {
    long lastSessionTime = context.getSharedPreferences("ums_session_id_savetime", Context.MODE_PRIVATE).getLong("session_save_time", 0L);
    if ((TextUtils.isEmpty(getInstance().sessionId)) || (System.currentTimeMillis() - lastSessionTime > 30000L))
    {
      getInstance().sessionId = String.format("%s-%d", UUID.randomUUID().toString(), System.currentTimeMillis());
      AppUtils.logDebug("UMS.UMSAGENT", "new SessionId =" + getInstance().sessionId);
    }
    saveSessionTime(context);
  }
  
  /**
   * commit writes synchronously, so the timestamp is on disk before the next refreshSession reads
   * it.
   */
  private static void saveSessionTime(Context context)
  {
    SharedPreferences sp = context.getSharedPreferences("ums_session_id_savetime", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putLong("session_save_time", System.currentTimeMillis());
    editor.commit();
  }
  
  /**
   * Adds the fields to the given object and returns that same object. sign is a fresh random UUID
   * for every event, and a failure leaves only the fields added before it.
   */
  private static JSONObject appendCommonFields(JSONObject paramsObject, Context context)
  {
    try
    {
      paramsObject.put("session_id", getInstance().sessionId);
      paramsObject.put("sign", UUID.randomUUID().toString());
      paramsObject.put("timezone", AppUtils.getTimeZoneOffset());
      paramsObject.put("time", AppUtils.getTime());
      paramsObject.put("network", AppUtils.getNetworkType(context));
    }
    catch (Exception e) {}
    return paramsObject;
  }
  
  /**
   * Records a page view as event "5" on the calling thread rather than through the handler; the
   * action becomes "client_wakeup" only when srcPageName equals it. A null srcPageName throws
   * inside the try, so the event is skipped.
   */
  static void onPageView(Context context, String currentPageName, String srcPageName, String currentPageCategory, String srcPageCategory, int duration)
  {
    try
    {
      refreshSession(context);
      
      Map<String, String> paramsMap = new HashMap();
      paramsMap.put("page_name", currentPageName);
      paramsMap.put("category", currentPageCategory);
      paramsMap.put("src_page_name", srcPageName);
      paramsMap.put("src_page_duration", String.valueOf(duration));
      if (srcPageName.equals("client_wakeup")) {
        paramsMap.put("action", "client_wakeup");
      } else {
        paramsMap.put("action", "page_view");
      }
      paramsMap.put("src_page_category", srcPageCategory);
      
      doTrackEvent(context, "5", paramsMap, false, false);
    }
    catch (Exception e) {}
    // Runs even when recording failed, and it is outside the try, so init must have set config
    // first.
    getInstance().config.startTasks();
  }
  
  /**
   * Records leaving a page as event "5" with action "client_sleep", directly on the calling
   * thread, and then calls startTasks() the same way onPageView does.
   */
  static void onPageSleep(Context context, String pageName, int duration, String pageCategory)
  {
    try
    {
      refreshSession(context);
      
      Map<String, String> paramsMap = new HashMap();
      paramsMap.put("src_page_name", pageName);
      paramsMap.put("src_page_duration", String.valueOf(duration));
      paramsMap.put("action", "client_sleep");
      paramsMap.put("src_page_category", pageCategory);
      doTrackEvent(context, "5", paramsMap, false, false);
    }
    catch (Exception e) {}
    getInstance().config.startTasks();
  }
}
