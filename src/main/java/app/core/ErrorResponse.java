package app.core;

public class ErrorResponse {
    @JsonName(value = "error_code")
    private int errorCode = 0;
    @JsonName(value = "error")
    private String error = "";
    @JsonName(value = "extra")
    private String extra = "";

    public int getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }
}
