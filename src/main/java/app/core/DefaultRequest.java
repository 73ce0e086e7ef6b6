/*
 * Abstract BaseRequest that passes an empty string to the parent constructor.
 */
package app.core;

public abstract class DefaultRequest
  extends BaseRequest
{
  public DefaultRequest()
  {
    super("");
  }
}
