package com.selnovo.models.temp;

/**
 * Email typed on the login screen.
 */
public class LoginEmail {

    private String email;

    public LoginEmail() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
