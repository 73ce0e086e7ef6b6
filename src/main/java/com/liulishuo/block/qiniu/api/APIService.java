/*
 * Fetches an upload token from POST /qiniu/upload synchronously, for a bucket, with or without a
 * key.
 */
package com.liulishuo.block.qiniu.api;

import app.core.UploadToken;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface APIService {

    @FormUrlEncoded
    @POST("/qiniu/upload")
    UploadToken getUpLoadToken(@Field("bucket") String bucket, @Field("key") String key);

    /**
     * Overload that omits the key field.
     */
    @FormUrlEncoded
    @POST("/qiniu/upload")
    UploadToken getUpLoadToken(@Field("bucket") String bucket);

}
