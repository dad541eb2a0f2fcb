/*
 * IHmac key source for the signed-in user. Before handing out the stored user key or secret, it
 * checks that a key exists and has not expired, and otherwise throws SignInRequiredException.
 */
package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.webservices.retrofit.exceptions.SignInRequiredException;

import java.io.IOException;

public class UserKeys implements IHmac {
    public Context context;
    public KeysAdapter adapter;

    public UserKeys(Context context) {
        this.context = context;
        adapter = new KeysAdapter(context);
    }

    private void ensureValidSession() throws SignInRequiredException {
        if (TextUtils.isEmpty(adapter.getUserKey())) {
            throw new SignInRequiredException("No user keys");
        }

        // An expiry of zero or less means the keys never expire; a positive value earlier than the
        // current epoch milliseconds counts as expired.
        if (adapter.getUserExpiry() > 0 && adapter.getUserExpiry() < System.currentTimeMillis()) {
            throw new SignInRequiredException("User keys expired");
        }
    }

    @Override
    public String getKey() throws IOException {
        ensureValidSession();
        return adapter.getUserKey();
    }

    @Override
    public String getSecret() throws IOException {
        ensureValidSession();
        return adapter.getUserSecret();
    }
}
