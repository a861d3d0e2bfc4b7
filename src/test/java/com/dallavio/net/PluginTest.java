package com.dallavio.net;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** A test that starts the plug-in in the stand-in server in its own folder and stops it afterwards. */
abstract class PluginTest {
    @TempDir Path dir;
    StandIn s;

    @AfterEach
    void stopServer() {
        if (s != null) s.stop();
    }

    static void has(String out, String... expected) {
        for (String e : expected) assertTrue(out.contains(e), "missing <" + e + "> in:\n" + out);
    }
}
