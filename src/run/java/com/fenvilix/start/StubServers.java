package com.fenvilix.start;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import stubserver.StubServer;

/**
 * Starts what the app reaches over the network, from stubs/, on this machine: the replacement for
 * the app's own server, on the port of R.string.common__server_url, unless one already listens there.
 */
public final class StubServers {
    public static final int SERVER_PORT = 8765;

    private static StubServer server;

    private StubServers() {
    }

    public static synchronized void startAll() {
        if (server == null && !listening(SERVER_PORT)) {
            try {
                server = StubServer.start(SERVER_PORT);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
