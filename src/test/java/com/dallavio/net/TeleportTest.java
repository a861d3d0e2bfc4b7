/*
 * Drives the teleport module end to end through StandIn: a test may first write a module config,
 * then starts the server and feeds console lines for joins, moves, commands, ticks, permissions
 * and tab requests, checking the printed replies. Time moves only on tick lines, at 20 ticks per
 * second, so warmups and timeouts are checked at exact tick counts. Each run call returns only
 * what was printed since the previous one, so each expectation applies to its own batch.
 */
package com.dallavio.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class TeleportTest extends PluginTest {
    @Test
    void tpaRequestIsAcceptedAfterTheWarmupOrExpires() throws Exception {
        // Timeout 10 s means 200 ticks; warmup 2 s means 40 ticks.
        s = new StandIn(dir).config("modules/tpa.yml", "warmup: 2\nrequest-timeout: 10\n");
        s.start().run("join Ana", "join Ben", "move Ben 20 64 20");
        // Refusals: targeting oneself, an offline name, no argument, and accept or deny with
        // nothing pending.
        has(s.run("Ana /tpa Ana", "Ana /tpa Zed", "Ana /tpa", "Ana /tpaaccept", "Ben /tpadeny"),
                "No puedes enviarte una solicitud a ti mismo.", "El jugador Zed no está en línea.", "Uso: /tpa <jugador>",
                "[Ana] [Dallavio] No tienes solicitudes de teleport pendientes.", "[Ben] [Dallavio] No tienes solicitudes de teleport pendientes.");
        // Only 199 of the 200 timeout ticks pass here.
        has(s.run("Ana /tpa Ben", "tick 199"), "[Ana] [Dallavio] Solicitud de teleport enviada a Ben.", "[Ben] [Dallavio] Ana quiere teleportarse a ti.",
                "[Ben] [Aceptar] o  {click: /tpaaccept}[Denegar] {click: /tpadeny}");
        // The 200th tick expires the request, so the accept right after it finds nothing.
        has(s.run("tick 1", "Ben /tpaaccept"), "[Ana] [Dallavio] Tu solicitud de teleport expiró.",
                "[Ben] [Dallavio] La solicitud de teleport de Ana expiró.", "[Ben] [Dallavio] No tienes solicitudes de teleport pendientes.");
        has(s.run("Ana /tpa Ben", "Ben /tpaaccept"), "[Ben] [Dallavio] Aceptaste la solicitud de Ana.", "[Ana] actionbar: Teleportando en 2 segundos");
        // 39 of the 40 warmup ticks give no teleport yet; the 40th, next, lands Ana on Ben at 20
        // 64 20.
        assertFalse(s.run("tick 39").contains("teleport:"));
        has(s.run("tick 1"), "[Ana] teleport: world 20.00 64.00 20.00", "[Ana] [Dallavio] Teleportado a Ben.");
    }

    @Test
    void movingCancelsTheWarmupAndDenyTellsBoth() throws Exception {
        // No config is written, so defaults apply, including the 5-second (100-tick) warmup seen
        // below.
        s = new StandIn(dir);
        s.start().run("join Ana", "join Ben", "move Ben 20 64 20");
        has(s.run("Ana /tpa Ben", "Ben /tpadeny"), "[Ben] [Dallavio] Rechazaste la solicitud de teleport.", "[Ana] [Dallavio] Ben rechazó tu solicitud de teleport.");
        // Going from x 0.9 to x 3 changes block (floor 0 to 3) and cancels the warmup.
        has(s.run("Ana /tpa Ben", "Ben /tpaaccept", "move Ana 0.9 64 0.9", "move Ana 3 64 0.9"), "[Ana] actionbar: Teleport cancelado porque te moviste.");
        assertFalse(s.run("tick 200").contains("teleport:"));
        // Ben's /tpahere turns auto-accept on, so Ana's request starts the warmup without
        // /tpaaccept.
        has(s.run("Ben /tpahere", "Ana /tpa Ben"), "Aceptación automática de teleports activada.", "[Ana] actionbar: Teleportando en 5 segundos");
        // The repeated /tpa restarts the warmup: 100 ticks pass since the first one without a
        // teleport.
        assertFalse(s.run("tick 50", "Ana /tpa Ben", "tick 50").contains("teleport:"));
        // Fifty more ticks complete 100 since the second /tpa; the second /tpahere turns
        // auto-accept off.
        has(s.run("tick 50", "Ben /tpahere"), "[Ana] teleport: world 20.00 64.00 20.00", "Aceptación automática de teleports desactivada.");
    }

    @Test
    void bannedRequestersAreRefusedUntilUnbanned() throws Exception {
        s = new StandIn(dir);
        s.start().run("join Ana", "join Ben", "join Bea");
        has(s.run("Ben /tpaban Ana", "Ana /tpa Ben", "Ben /tpaban", "Ben /tpaunban Zed"), "[Ben] [Dallavio] Ana ya no puede enviarte solicitudes.",
                "[Ana] [Dallavio] Ben te bloqueó las solicitudes de teleport.", "Uso: /tpaban <jugador>", "El jugador Zed no está en línea.");
        has(s.run("Ben /tpaunban Ana", "Ana /tpa Ben"), "Ana puede volver a enviarte solicitudes.", "Solicitud de teleport enviada a Ben.");
        has(s.run("tab Ana /tpa B", "tab Ana /tpahere "), "[tab] Ben, Bea", "[tab] (none)");
    }

    @Test
    void rtpLandsInTheRingAndKeepsItsCooldown() throws Exception {
        s = new StandIn(dir).config("modules/rtp.yml", "min-radius: 100\nmax-radius: 300\ncooldown: 1\n");
        s.start().run("join Ana");
        String out = s.run("Ana /rtp", "tick 1");
        has(out, "[Ana] [Dallavio] Buscando un lugar seguro...");
        Matcher m = Pattern.compile("\\[Ana] teleport: world (\\S+) 64.00 (\\S+)").matcher(out);
        assertTrue(m.find(), out);
        double x = Math.abs(Double.parseDouble(m.group(1))), z = Math.abs(Double.parseDouble(m.group(2)));
        // The ring is square: x 150, z 20 passes (larger side 150), while x 50, z 80 fails (80 <
        // 100).
        assertTrue(Math.max(x, z) >= 100 && x <= 300 && z <= 300, out);
        has(s.run("Ana /rtp"), "[Ana] [Dallavio] Debes esperar ");
        has(s.run("perm Ana dallavio.rtp.bypass", "Ana /rtp", "tick 1"), "[Ana] teleport: world");
        // Sleeping 1.1 s and then ticking 1200 (60 s) ends the 1-second cooldown whether real time
        // or ticks are counted.
        Thread.sleep(1100);
        has(s.run("perm Ana dallavio.rtp.bypass false", "tick 1200", "Ana /rtp", "tick 1"), "[Ana] teleport: world");
    }

    @Test
    void rtpWorldChoiceBlockedWorldsConsoleAndUnsafeGround() throws Exception {
        s = new StandIn(dir).config("modules/rtp.yml", "min-radius: 10\nmax-radius: 50\nmax-attempts: 20\nblocked-worlds: [world_nether]\n");
        // World lava has a lava top layer, so no spot in it is safe.
        s.start().run("world lava LAVA", "join Ana", "join Ben");
        // Without dallavio.rtp.world, naming a world is refused and no worlds are completed.
        has(s.run("Ana /rtp lava", "tab Ana /rtp "), "[Ana] [Dallavio] No tienes permiso para hacer eso.", "[tab] (none)");
        has(s.run("perm Ana dallavio.rtp.world", "Ana /rtp nada", "Ana /rtp world_nether", "Ana /rtp lava", "tab Ana /rtp "),
                "El mundo nada no existe.", "El RTP está bloqueado en este mundo.", "[Ana] [Dallavio] No se encontró un lugar seguro", "[tab] world, lava");
        // From the console a world is required and a player may follow, with messages worded apart
        // from the player ones.
        has(s.run("console /rtp", "console /rtp nada", "console /rtp world_nether", "console /rtp world Zed", "console /rtp world Ben", "tick 1"),
                "Uso: /rtp <mundo> [jugador]", "Mundo 'nada' no encontrado.", "Ese mundo está bloqueado para RTP.",
                "Jugador 'Zed' no está en línea.", "[Ben] teleport: world");
    }
}
