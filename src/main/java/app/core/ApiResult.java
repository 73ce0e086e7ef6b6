/*
 * Holds a status code, which reads -1 until set, and a message that starts empty.
 */
package app.core;

public class ApiResult {
  private int status = -1;

  private String message = "";

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
