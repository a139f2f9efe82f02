package app.margin;

/**
 * Holds a user id and a token; both stay null until set.
 */
public class SessionToken {

    private String userId = null;
    private String token = null;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
