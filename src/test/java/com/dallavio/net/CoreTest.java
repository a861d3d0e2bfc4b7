/*
 * Tests start-up, the module files and the reload command. It checks that all nine modules enable,
 * that module files are written once and left alone afterwards, and that a reload by an op applies
 * edited settings and messages.
 */
package com.dallavio.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CoreTest extends PluginTest {
    @Test
    void everyModuleIsEnabledAndACommandIsAnswered() throws Exception {
        s = new StandIn(dir);
        String log = s.start().run();
        // These are the names each module passes to BaseModule, matched against the line
        // ModuleManager logs when a module enables.
        for (String m : new String[]{"ModuleManager", "Economy", "Homes", "TPA", "RTP", "Announcements", "Holograms", "Lobby", "Chat"}) {
            assertTrue(log.contains("Módulo " + m + " activado."), m);
        }
        String out = s.run("join Ana", "Ana /money", "console /money");
        assertTrue(out.contains("[Ana] [Dallavio] Tu dinero:"), out);
        assertTrue(out.contains("[Ana]   Efectivo: 100"), out);
        assertTrue(out.contains("[console] [Dallavio] Este comando solo puede usarlo un jugador."), out);
        // No & remains in the output, so every colour code that reached a player or the console
        // was translated.
        assertFalse(out.contains("&"), out);
    }

    @Test
    void moduleFilesAreWrittenOnFirstStartAndNeverOverwritten() throws Exception {
        s = new StandIn(dir);
        // Runs against the default files written on this first start, using the bienvenida
        // announcement and a newly created hologram.
        String out = s.start().run("join Ana", "op Ana", "Ana /ads bienvenida", "Ana /holo create panel", "entities world");
        Path modules = dir.resolve("plugins/DallavioCore/modules");
        for (String m : new String[]{"economy", "homes", "tpa", "rtp", "announcements", "holograms", "lobby", "chat"}) {
            assertTrue(Files.exists(modules.resolve(m + ".yml")), m);
        }
        has(out, "[Ana] [Dallavio] ¡Bienvenidos al servidor!", "text='Nuevo Holograma'", "text='Edita con /holo edit'");
        s.stop();
        // Restarts over the same folder with homes.yml already edited; its content must be
        // unchanged afterwards, because an existing file is never overwritten.
        s = new StandIn(dir).config("modules/homes.yml", "cooldown: 1\n");
        s.start().stop();
        assertEquals("cooldown: 1\n", Files.readString(modules.resolve("homes.yml")));
    }

    @Test
    void reloadRereadsSettingsAndMessagesForAdminsOnly() throws Exception {
        s = new StandIn(dir);
        s.start().run("join Ana", "join Ben", "move Ben 9 64 9");
        // Ana is not op yet, so the reload is refused.
        assertTrue(s.run("Ana /dallavio reload").contains("[Ana] [Dallavio] No tienes permiso para hacer eso."));
        s.config("modules/economy.yml", "format:\n  k: 'mil'\n");
        s.config("modules/tpa.yml", "warmup: 1\n");
        s.config("modules/announcements.yml", "predefined:\n  aviso:\n    message: '&eReinicio pronto'\n");
        s.config("messages.yml", "economy:\n  balance-header: '&bSaldo nuevo'\n");
        s.run("op Ana", "console /eco set Ana 2500");
        assertTrue(s.run("Ana /dallavio reload").contains("[Ana] [Dallavio] Configuración y mensajes recargados."));
        String out = s.run("Ana /money", "Ana /ads aviso", "Ana /tpa Ben", "Ben /tpaaccept", "tick 20");
        // 2500 reaches a thousand, so it shows as 2500 / 1000 = 2.5 followed by the k letter now
        // set to mil; the one-second warmup ends after 20 ticks, with Ana moved to Ben's spot at 9
        // 64 9.
        for (String e : new String[]{"[Ana] [Dallavio] Saldo nuevo", "Efectivo: 2.5mil", "[Ben] [Dallavio] Reinicio pronto",
                "Teleportando en 1 segundos", "[Ana] teleport: world 9.00 64.00 9.00"}) {
            assertTrue(out.contains(e), e + " in:\n" + out);
        }
        // With no argument onCommand returns false, so the reply is the command's usage, which
        // mentions reload.
        assertTrue(s.run("Ana /dallavio").contains("/dallavio reload"));
    }
}
