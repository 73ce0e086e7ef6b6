/*
 * Holds a server URL, password, report URL and channel, set once in the constructor with no
 * setters. The constructor always overwrites the empty-string defaults, so any nulls passed in
 * stay null.
 */
package app.core;

public class ConnectionConfig {
  private String url = "";
  private String password = "";
  private String reportUrl = "";
  private String channel = "";

  public ConnectionConfig(String url, String password, String reportUrl, String channel) {
    this.url = url;
    this.password = password;
    this.reportUrl = reportUrl;
    this.channel = channel;
  }

  public String getReportUrl() {
    return reportUrl;
  }

  public String getUrl() {
    return url;
  }

  public String getPassword() {
    return password;
  }

  public String getChannel() {
    return channel;
  }
}
