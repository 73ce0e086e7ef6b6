/*
 * Retrofit endpoint that posts a raw body to /v2/share and delivers the untyped HTTP Response
 * through an Observable.
 */
package com.liulishuo.block.share.api;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.mime.TypedInput;

import rx.Observable;

@SuppressWarnings("rawtypes")
public interface APIService {

	@POST("/v2/share")
	Observable<Response> getShareUrl(@Body TypedInput shareReq);

}
