package com.fenvilix.start;

import com.fenvilix.common.state.SettingsAdapter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts what the app reaches over the network, from stubs/, on this machine: the replacement for
 * the app's own server, on the port of R.string.common__server_url. When another program holds that
 * port, it starts on a free one and the app's server URL setting is pointed at it.
 */
public final class StubServers {
    public static final int SERVER_PORT = 8765;

    private static StubServer server;

    private StubServers() {
    }

    /** The server replacement startAll started, or null before. */
    public static StubServer server() {
        return server;
    }

    public static synchronized void startAll() {
        if (server != null)
            return;
        try {
            try {
                server = StubServer.start(SERVER_PORT);
            } catch (BindException taken) {
                server = StubServer.start(0);
                new SettingsAdapter(RuntimeEnvironment.getApplication()).setServerUrl(server.baseUrl());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
