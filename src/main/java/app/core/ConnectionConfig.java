package app.core;

public class ConnectionConfig {
  private String url = "";
  private String password = "";
  private String token = "";
  private String key = "";

  public ConnectionConfig(String url, String password, String token, String key) {
    this.url = url;
    this.password = password;
    this.token = token;
    this.key = key;
  }

  public String getToken() {
    return token;
  }

  public String getUrl() {
    return url;
  }

  public String getPassword() {
    return password;
  }

  public String getKey() {
    return key;
  }
}
