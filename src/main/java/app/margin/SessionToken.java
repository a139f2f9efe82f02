/*
 * Holds a user id and a token: setSymbol stores the token and setExpired stores the user id.
 */
package app.margin;

public class SessionToken {

    private String userId = null;
    private String token = null;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setSymbol(String token) {
        this.token = token;
    }

    public void setExpired(String userId) {
        this.userId = userId;
    }

}
