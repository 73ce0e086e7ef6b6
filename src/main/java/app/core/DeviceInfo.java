/*
 * Process-wide holder of device and app identity values. setInfo fills them in one call and
 * getters read them; until setInfo runs, every string reads as empty and debug as false.
 */
package app.core;

public class DeviceInfo {

    private static  DeviceInfo instance;

    private String appId = "";
    private String deviceId = "";
    private String clientId = "";
    private String versionName = "";
    private String deviceModel = "";
    private String osVersion = "";
    private String extraParam = "";
    private String baseUrl = "" ;
    private boolean debug= false ;

    /**
     * Creates the shared instance lazily on the first call. The constructor is public, so
     * instances built directly do not share these values.
     */
    public static DeviceInfo getInstance(){
        if(instance==null){
            instance = new DeviceInfo();
        }
        return instance;
    }

    public DeviceInfo(){

    }

    /**
     * Replaces every field except extraParam, so a later call fully overwrites an earlier one.
     */
    public void setInfo(final String appId, final String deviceId, final String clientId, final String versionName, final String deviceModel, final String osVersion, final String baseUrl, final boolean debug){
        this.appId = appId;
        this.deviceId = deviceId;
        this.clientId = clientId;
        this.versionName = versionName ;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion ;
        this.baseUrl =baseUrl ;
        this.debug = debug ;

    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getModel() {
        return deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }
    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }


    public String getBaseUrl(){
        return baseUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isDebug() {
        return debug;
    }
}
