/*
 * Exercises the lobby module with one shared lobby.yml. It covers teleports that count down on a
 * boss bar and then pass through a queue, per-world PvP rules, AFK warnings and kicks, and falling
 * into the void, respawning and joining. Each test writes CONFIG before start, then moves players,
 * ticks the clock and fires damage to see what the module lets through.
 */
package com.dallavio.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class LobbyTest extends PluginTest {
    /**
     * The countdown is 2 seconds and the queue lets one player through every 10 ticks. AFK sets in
     * after 1 minute, and the void is below y -10. world_nether uses the survival spawn, and world
     * respawns randomly 50 to 60 blocks out. In world, PvP needs the marked zone; world_nether
     * needs region arena; the pvp world enables it.
     */
    static final String CONFIG = "void-y-level: -10\nafk-kick:\n  timeout-minutes: 1\nteleport-countdown:\n  segundos: 2\n"
            + "teleport-queue:\n  max-simultaneos: 1\n  ticks-entre-cada-uno: 10\nspawns-por-modo:\n  mundos:\n    world_nether: survival\n"
            + "respawn-aleatorio:\n  mundos:\n    world:\n      radio-minimo: 50\n      radio-maximo: 60\n"
            + "pvp-worlds:\n  world:\n    mode: ZONE_ONLY\n  world_nether:\n    mode: REGION\n    pvp-regions: [arena]\n  pvp:\n    mode: ENABLED\n";

    @Test
    void lobbyAndSpawnTeleportAfterTheCountdownThroughTheQueue() throws Exception {
        s = new StandIn(dir).config("modules/lobby.yml", CONFIG);
        s.start().run("join Ana", "join Ben", "op Ana");
        has(s.run("Ben /lobby", "Ben /setspawn"), "El lobby no está configurado.", "[Ben] [Dallavio] No tienes permiso para hacer eso.");
        // LOBBY and a missing name become the kinds lobby and spawn.
        has(s.run("move Ana 10 64 10", "Ana /setspawn LOBBY", "move Ana 20 64 20", "Ana /setspawn"),
                "Spawn lobby guardado en world 10.0 64.0 10.0.", "Spawn spawn guardado en world 20.0 64.0 20.0.");
        // The bar's progress falls from 1.00 to 0.50 as the 2-second countdown runs.
        has(s.run("Ana /lobby", "Ben /spawn", "tick 20"), "[Ana] bossbar: Teleportando en 2 segundo(s)... (1.00)",
                "[Ana] bossbar: Teleportando en 1 segundo(s)... (0.50)");
        has(s.run("tick 20"), "[Ana] bossbar removed", "[Ben] bossbar removed");
        // After the 40-tick countdown the queue lets Ana through first, and Ben follows 10 ticks
        // later.
        String out = s.run("tick 10");
        has(out, "[Ana] teleport: world 10.00 64.00 10.00", "Teleportado al lobby.");
        assertFalse(out.contains("[Ben] teleport"), out);
        has(s.run("tick 10"), "[Ben] teleport: world 20.00 64.00 20.00", "Teleportado al spawn.");
        // Moving a tenth of a block is tolerated; moving two blocks cancels the teleport.
        has(s.run("Ana /spawn", "move Ana 10.1 64 10.1", "move Ana 12 64 10"), "[Ana] [Dallavio] Teleport cancelado porque te moviste.");
        assertFalse(s.run("tick 100").contains("teleport"));
        // With both bypass permissions the teleport happens at once.
        has(s.run("perm Ben dallavio.spawn.bypass-countdown", "perm Ben dallavio.spawn.bypass-queue", "Ben /lobby"), "[Ben] teleport: world 10.00 64.00 10.00");
        // Before a survival spawn exists, /spawn in world_nether uses the normal spawn.
        has(s.run("move Ben 5 64 5 world_nether", "Ben /spawn", "tick 60"), "[Ben] teleport: world 20.00 64.00 20.00");
        // Once a survival spawn is set, players in world_nether go there.
        has(s.run("move Ana 7 64 7 world_nether", "Ana /setspawn survival", "move Ben 0 64 0 world_nether", "Ben /spawn"),
                "[Ben] teleport: world_nether 7.00 64.00 7.00");
    }

    @Test
    void pvpFollowsEachWorldsMode() throws Exception {
        s = new StandIn(dir).config("modules/lobby.yml", CONFIG);
        s.start().run("world pvp", "world calma", "join Ana", "join Ben", "op Ana");
        // world's mode needs a zone and none exists yet, so the hit is cancelled. Setting pos2
        // before pos1 is refused.
        has(s.run("damage Ana Ben", "Ana /setpvpzone pos2", "Ana /setpvpzone", "Ana /setpvpzone foo"), "[damage] Ana -> Ben: cancelled",
                "[Ana] [Dallavio] El PvP no está permitido aquí.", "Primero marca la posición 1", "Uso: /setpvpzone <pos1|pos2|clear>", "Opciones: pos1, pos2, clear.");
        has(s.run("move Ana 30 64 30", "Ana /setpvpzone pos1", "move Ana 40 70 40 world_nether", "Ana /setpvpzone pos2"), "Las dos posiciones deben estar en el mismo mundo.");
        // The zone spans 30 64 30 to 40 70 40. Ben inside it can be hit, while Ana at 50 64 50
        // cannot.
        has(s.run("move Ana 30 64 30 world", "Ana /setpvpzone pos1", "move Ana 40 70 40", "Ana /setpvpzone pos2", "move Ben 31 64 31",
                "damage Ana Ben", "move Ana 50 64 50", "damage Ben Ana"), "Zona PvP definida en world.", "[damage] Ana -> Ben: hit", "[damage] Ben -> Ana: cancelled");
        // The pvp world allows hits, while calma, which has no entry, cancels them.
        has(s.run("move Ana 0 64 0 pvp", "move Ben 0 64 0 pvp", "damage Ben Ana", "move Ana 0 64 0 calma", "move Ben 0 64 0 calma", "damage Ben Ana",
                "perm Ben dallavio.pvp.bypass", "damage Ben Ana"), "[damage] Ben -> Ana: hit", "[damage] Ben -> Ana: cancelled");
        // After clear, the same spot in world cancels hits again.
        has(s.run("move Ana 35 65 35 world", "Ana /setpvpzone clear", "move Ben 31 64 31 world", "perm Ben dallavio.pvp.bypass false", "damage Ben Ana",
                "Ana /setpvpspawn"), "Zona PvP eliminada.", "[damage] Ben -> Ana: cancelled", "Spawn PvP guardado en world 35.0 65.0 35.0.");
        // The cleared zone stays cleared after a reload.
        has(s.run("console /dallavio reload", "damage Ben Ana"), "[damage] Ben -> Ana: cancelled");
    }

    @Test
    void regionModeUsesWorldGuardRegionsOrElseTheCube() throws Exception {
        // Each hook gets its own folder, and none provides no plug-in. Only with WorldGuard does
        // the arena region allow hits; outside it, hits are cancelled either way.
        for (String hook : new String[]{"WorldGuard", "none"}) {
            s = new StandIn(dir.resolve(hook), hook).config("modules/lobby.yml", CONFIG);
            s.start().run("join Ana", "join Ben", "op Ana", "region arena world_nether 0 0 0 10 100 10", "move Ana 1 64 1 world_nether",
                    "move Ben 5 64 5 world_nether");
            String inside = s.run("damage Ana Ben");
            String outside = s.run("move Ben 20 64 20 world_nether", "damage Ana Ben");
            has(inside, hook.equals("WorldGuard") ? "[damage] Ana -> Ben: hit" : "[damage] Ana -> Ben: cancelled");
            has(outside, "[damage] Ana -> Ben: cancelled");
            s.stop();
        }
        // Cleared so stopServer does not stop the last server a second time.
        s = null;
    }

    @Test
    void afkPlayersAreWarnedThenSentToTheLobbyOrKicked() throws Exception {
        s = new StandIn(dir).config("modules/lobby.yml", CONFIG);
        s.start().run("join Ana", "join Ben", "op Ana", "perm Ana dallavio.lobby.afk.bypass");
        has(s.run("Ana /afkkick", "Ana /afkkick time 90", "Ana /afkkick time x", "Ana /afkkick foo", "Ben /afkkick"), "Estado: Activo",
                "Tiempo: 1 minuto(s)", "El tiempo debe estar entre 1 y 60 minutos.", "Número inválido.", "Opciones: toggle, time.",
                "[Ben] [Dallavio] No tienes permiso para hacer eso.");
        // Ana has the AFK bypass, so only Ben is warned, 30 seconds before the one-minute limit.
        has(s.run("tick 620"), "[Ben] [Dallavio] Estás AFK. Serás enviado al lobby en 30 segundos si no te mueves.");
        // With no lobby set, Ben is kicked when the minute is up.
        has(s.run("tick 600"), "[Ben] kicked: Fuiste expulsado por estar AFK.", "[Server] Ben left");
        // Once a lobby exists, an AFK player is sent there instead of being kicked.
        has(s.run("move Ana 3 64 3", "Ana /setspawn lobby", "join Ben", "tick 1220"), "[Ben] teleport: world 3.00 64.00 3.00",
                "Estuviste AFK demasiado tiempo y fuiste enviado al lobby.");
        has(s.run("Ana /afkkick toggle", "tick 2400"), "AFK kick desactivado.");
        // With a 2-minute limit, the warning comes after 1800 ticks, within the 1820 run.
        has(s.run("Ana /afkkick toggle", "Ana /afkkick time 2", "tick 1820"), "AFK kick activado.", "Tiempo AFK establecido en 2 minuto(s).", "[Ben] [Dallavio] Estás AFK.");
    }

    @Test
    void voidFallRandomRespawnFirstJoinAndReturningPlayers() throws Exception {
        s = new StandIn(dir).config("modules/lobby.yml", CONFIG);
        s.start().run("join Ana", "op Ana", "move Ana 4 64 4", "Ana /setspawn lobby", "perm Ana dallavio.lobby.afk.bypass");
        has(s.run("join Ben", "tick 5"), "[Ben] teleport: world 4.00 64.00 4.00", "[Ben] [Dallavio] ¡Bienvenido al servidor!");
        // Below y -10 Ben goes back to the lobby and the damage from that fall is cancelled. Two
        // ticks later, fall damage counts again.
        has(s.run("move Ben 0 -20 0", "fall Ben"), "[Ben] teleport: world 4.00 64.00 4.00", "Caíste al vacío, te llevamos de vuelta.", "[damage] fall Ben: cancelled");
        has(s.run("tick 2", "fall Ben"), "[damage] fall Ben: taken");
        String out = s.run("death Ben", "respawn Ben");
        Matcher m = Pattern.compile("\\[Ben] teleport: world (\\S+) 64.00 (\\S+)").matcher(out);
        assertTrue(m.find(), out);
        // The distance is taken from the block centre at 0.5, 0.5 and must lie between 50 and 60,
        // with one block of slack on each side.
        double r = Math.hypot(Double.parseDouble(m.group(1)) - 0.5, Double.parseDouble(m.group(2)) - 0.5);
        assertTrue(r >= 49 && r <= 61, out);
        // world_nether has no random respawn, so Ben lands at its centre.
        has(s.run("move Ben 0 64 0 world_nether", "death Ben", "respawn Ben"), "[Ben] teleport: world_nether 0.50 64.00 0.50");
        s.run("move Ben 12 70 -8 world", "quit Ben");
        s.stop();
        // After a restart, a returning player goes back to where he quit and gets no welcome.
        s = new StandIn(dir).config("modules/lobby.yml", CONFIG);
        out = s.start().run("join Ben", "tick 5");
        has(out, "[Ben] teleport: world 12.00 70.00 -8.00");
        assertFalse(out.contains("Bienvenido"), out);
    }
}
