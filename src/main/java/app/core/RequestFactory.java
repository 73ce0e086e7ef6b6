package app.core;

public interface RequestFactory
{
  Response newRequest(String paramString);
}
