/*
 * Plain mutable bean carrying a session token and a user id. Both fields stay null until their
 * setters are called.
 */
package app.model.info;

public class SessionCredentials {

    private String token;

    private String userId;

    // Getters
    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    // Setters

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


}
