/*
 * One pending server write: a JSON body, the URL and HTTP method to send it with, and fields
 * naming the resource it belongs to. UserRecordStore fills type, resourceId, keyField, body,
 * httpUrl and httpMethod, then saves the record through DirtyBodyDao keyed by resourceId. The
 * batch fields and increasedId keep their defaults on that path.
 */
package com.liulishuo.block.cms.model;

import org.json.JSONObject;

public class DirtyBody {

    private long increasedId = 0;

    private String type = "";

    private String resourceId = "";

    private String keyField = "";

    private boolean supportBatch = false;

    private String batchKeyField = "";

    /**
     * Has no default, unlike the string fields: it is null until setBody is called.
     */
    private JSONObject body;

    private String httpUrl = "";

    /**
     * Null until set, so readers must not assume a method is present.
     */
    private HttpMethod httpMethod;

    public long getIncreasedId() {
        return increasedId;
    }

    public void setIncreasedId(long increasedId) {
        this.increasedId = increasedId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getKeyField() {
        return keyField;
    }

    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    public boolean isSupportBatch() {
        return supportBatch;
    }

    public void setSupportBatch(boolean supportBatch) {
        this.supportBatch = supportBatch;
    }

    public String getBatchKeyField() {
        return batchKeyField;
    }

    public void setBatchKeyField(String batchKeyField) {
        this.batchKeyField = batchKeyField;
    }

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }
}
