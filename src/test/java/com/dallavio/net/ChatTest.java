/*
 * Tests that the command filter sends the client only the allowed commands, both plain and with
 * the dallaviocore: prefix. It also checks that a reload changes that list for a player already
 * online and for a player who joins later.
 */
package com.dallavio.net;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChatTest extends PluginTest {
    /**
     * Matches whole lines, so a list that carries extra commands fails the check.
     */
    private static boolean line(String out, String line) { return out.lines().anyMatch(line::equals); }

    @Test
    void theFilterLeavesOnlyTheAllowedCommandsInTheClientsTree() throws Exception {
        s = new StandIn(dir).config("modules/chat.yml", "command-filter:\n  enabled: true\n  allowed-commands: [money, pay]\n");
        String out = s.start().run("join Ana");
        assertTrue(line(out, "[Ana] commands: dallaviocore:money, dallaviocore:pay, money, pay"), out);
        // The file is narrowed to money and then reloaded by an op, after which the online
        // player's tree no longer has pay.
        s.config("modules/chat.yml", "command-filter:\n  enabled: true\n  allowed-commands: [money]\n");
        out = s.run("op Ana", "Ana /dallavio reload", "commands Ana");
        assertTrue(line(out, "[Ana] commands: dallaviocore:money, money"), out);
        // With the filter turned off, a rejoin after the reload sends the full list again.
        s.config("modules/chat.yml", "command-filter:\n  enabled: false\n");
        out = s.run("quit Ana", "console /dallavio reload", "join Ana");
        assertTrue(out.contains("[Ana] commands: ads, afkkick, annunce,") && out.contains(", transfer"), out);
    }

    @Test
    void withTheFilterOffEveryCommandIsSent() throws Exception {
        s = new StandIn(dir);
        String out = s.start().run("join Ana");
        assertTrue(out.contains("[Ana] commands: ads, afkkick, annunce,") && out.contains("dallaviocore:tpa, ") && out.contains(", transfer"), out);
    }
}
