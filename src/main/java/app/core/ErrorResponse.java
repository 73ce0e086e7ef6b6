/*
 * Gson model of an error reply. Absent fields keep their 0 or empty-string defaults, and extra is
 * parsed but has no getter.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName(value = "error_code")
    private int errorCode = 0;
    @SerializedName(value = "error")
    private String error = "";
    @SerializedName(value = "extra")
    private String extra = "";

    public int getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }
}
