package model;

/**
 * The user signed in (true) or is a tourist again (false).
 */
public class LoginStateBean {
    private final boolean login;

    public LoginStateBean(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }
}
