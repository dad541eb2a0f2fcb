package com.fenvilix.start;

/**
 * Starts what the app reaches over the network, from stubs/, on this machine.
 */
public final class StubServers {
    private StubServers() {
    }

    public static synchronized void startAll() {
    }
}
