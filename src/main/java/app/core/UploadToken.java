package app.core;

/**
 * The qiniu upload token that POST /qiniu/upload answers.
 */
public class UploadToken {

    private String token = "";

    public String getToken() {
        return token;
    }
}
