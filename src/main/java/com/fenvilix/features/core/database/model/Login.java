package com.fenvilix.features.core.database.model;

import java.util.Date;

/**
 * A user's log-in as LoginDao stores it: the user keys the server issued and whether the user is
 * signed in.
 */
public class Login {
    public long id;
    public String email;
    public String key;
    public String secret;
    public boolean signedIn;
    public Date expiry;
    public Date datetime;
}
