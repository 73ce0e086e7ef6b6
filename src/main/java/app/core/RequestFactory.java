/*
 * Interface that turns a string argument into an OkHttp Response.
 */
package app.core;

import com.squareup.okhttp.Response;

public interface RequestFactory
{
  Response newRequest(String paramString);
}
