/*
 * Builds Retrofit service proxies and caches them in one map held by the enum singleton, so each
 * interface is created once per key and then reused. Both getService forms set the same OkHttp
 * timeouts, the shared auth error handler and an interceptor that adds device identity to every
 * request through addCommonParams. They differ only in how the endpoint and the cache key are
 * chosen. An entry stays until removeService drops it; the next lookup then builds the proxy
 * again.
 */
package com.liulishuo.block.llsframe.api;

import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.core.AuthErrorHandler;
import app.core.DeviceInfo;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public enum APIManager {
    Instance;

    private Map<String, Object> serviceMap = new HashMap<>();

    public <T> void removeService(String key) {
        if (serviceMap.containsKey(key)) {
            serviceMap.remove(key);
        }
    }

    public <T> T getService(Class<T> clazz) {
        return getService(clazz, false);
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz, boolean isHttps) {
        // The key joins the interface name and the scheme choice, e.g. "com.app.UserApi:true", so
        // the HTTP and HTTPS proxies of one interface are cached apart.
        String key = clazz.getName() + ":" + String.valueOf(isHttps);
        Object obj = serviceMap.get(key);
        if (obj == null) {
            try {
                String endpoint = DeviceInfo.getInstance().getBaseUrl();
                // A base URL that already starts with "http" is used unchanged. Otherwise https is
                // chosen only when it is requested and the build is not debug, so isHttps true in
                // a debug build still gives an http endpoint.
                if (!endpoint.startsWith("http")) {
                    if (isHttps && !DeviceInfo.getInstance().isDebug()) {
                        endpoint = "https://" + endpoint;
                    } else {
                        endpoint = "http://" + endpoint;
                    }
                }

                OkHttpClient client = new OkHttpClient();
                // Connect timeout 10 s, read timeout 30 s; each cached service gets its own
                // client.
                client.setConnectTimeout(10, TimeUnit.SECONDS);
                client.setReadTimeout(30, TimeUnit.SECONDS);

                RestAdapter.Builder builder = new RestAdapter.Builder();
                builder.setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Runs for every request, so device values are read when the call is made,
                        // not when the proxy is built.
                        addCommonParams(request);
                    }
                });

                builder.setEndpoint(endpoint);
                builder.setErrorHandler(AuthErrorHandler.getInstance());
                builder.setClient(new OkClient(client));

                obj = builder.build().create(clazz);

                removeService(key);
                serviceMap.put(key, obj);
            } catch (Exception e) {
                // Any build failure comes out as IllegalStateException naming the key, with the
                // original exception as cause.
                throw new IllegalStateException("no service " + key, e);
            }
        }

        return (T) obj;
    }

    public <T> T getService(Class<T> clazz, String endpoint) {
        // The endpoint is used as given, with no scheme added. It is part of the key, so one
        // interface is cached once per endpoint.
        String key = clazz.getName() + ":" + endpoint;

        @SuppressWarnings("unchecked")
        T t = (T) serviceMap.get(key);
        if (t == null) {
            try {
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(10, TimeUnit.SECONDS);
                client.setReadTimeout(30, TimeUnit.SECONDS);

                RestAdapter.Builder builder = new RestAdapter.Builder();
                builder.setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        addCommonParams(request);
                    }
                });

                builder.setEndpoint(endpoint);
                builder.setErrorHandler(AuthErrorHandler.getInstance());
                builder.setClient(new OkClient(client));

                t = builder.build().create(clazz);

                removeService(key);
                serviceMap.put(key, t);
            } catch (Exception e) {
                throw new IllegalStateException("no service " + key, e);
            }
        }

        return t;
    }

    private void addCommonParams(RequestInterceptor.RequestFacade request) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // The User-Agent is built from the version name, device model and OS version in this fixed
        // pattern.
        String userAgent = String.format("engzo2/%s (%s;Android %s;)", deviceInfo.getVersionName(), deviceInfo.getModel(), deviceInfo.getOsVersion());
        request.addHeader("User-Agent", userAgent);

        String appId = deviceInfo.getAppId();
        // Each identity query param is added only when it is non-empty, so a missing value never
        // goes out as an empty param.
        if (!TextUtils.isEmpty(appId)) {
            request.addQueryParam("appId", appId);
        }

        String deviceId = deviceInfo.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            request.addQueryParam("deviceId", deviceId);
        }

        String sdeviceId = deviceInfo.getClientId();
        if (!TextUtils.isEmpty(sdeviceId)) {
            request.addQueryParam("sDeviceId", sdeviceId);
        }

        String token = deviceInfo.getExtraParam();
        if (!TextUtils.isEmpty(token)) {
            request.addQueryParam("token", token);
        }
    }
}
