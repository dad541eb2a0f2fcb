package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import java.io.IOException;

/**
 * The key pair a request is signed with by HmacInterceptor.
 */
public interface IHmac {
    String getKey() throws IOException;

    String getSecret() throws IOException;
}
