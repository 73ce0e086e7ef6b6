/*
 * Base for wrappers whose toString forwards to the object returned by delegate().
 */
package app.core;

public abstract class DelegatingWrapper
{
  protected DelegatingWrapper() {}
  
  public abstract Object delegate();
  
  public String toString()
  {
    return delegate().toString();
  }
}
