/*
 * Base for requests whose subclasses supply the path and JSON body. The HTTP method defaults to
 * POST unless getMethod is overridden, and the endpoint is set at construction and may be replaced
 * later.
 */
package app.core;

import org.json.JSONObject;

public abstract class BaseRequest {

  public abstract String getPath();

  protected static String POST_METHOD = "POST";
  protected static String GET_METHOD = "GET";
  protected String getMethod() {
    return POST_METHOD;
  }

  public abstract JSONObject buildBody();

  public String endpoint;

  public BaseRequest(String endpoint) {
    this.endpoint = endpoint;

  }

  public void setEndpoint(String endpoint) {
    this.endpoint = endpoint;

  }

  public String getEndpoint() {
    return endpoint;

  }
}
