package com.xiaomi.finddevice;

import org.junit.rules.ExternalResource;

import findcloud.FindCloudServer;

/**
 * Starts the find-device cloud stand-in (stubs/findcloud) before a test and stops it after. The
 * app reaches it under its own host names through the hosts file and trust store that surefire
 * gives the test JVM; {@link #server()} is what the cloud keeps (devices bound, commands, settings,
 * uploads, every request), for the test to read and seed. Tests that use it run in their own
 * network namespace (README: Cloud stand-in).
 */
public class CloudRule extends ExternalResource {
    private FindCloudServer server;

    @Override
    protected void before() throws Throwable {
        server = new FindCloudServer();
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public FindCloudServer server() {
        return server;
    }
}
