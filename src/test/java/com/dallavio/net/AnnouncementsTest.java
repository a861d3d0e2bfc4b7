/*
 * Tests the announcements module through server commands: predefined announcements sent with /ads,
 * free-form ones with /annunce, and the automatic rotation. Each test checks the lines that
 * players, the broadcast and tab completion receive.
 */
package com.dallavio.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AnnouncementsTest extends PluginTest {
    /**
     * Three predefined announcements, one per type: evento has a 90-second cooldown, vip needs
     * dallavio.vip, and charla has neither.
     */
    static final String CONFIG = "predefined:\n"
            + "  evento:\n    type: subtitle\n    message: '&6Evento en 5 minutos'\n    cooldown: 90\n"
            + "  vip:\n    type: global\n    message: '&dSolo VIP'\n    permission: dallavio.vip\n"
            + "  charla:\n    type: chat\n    message: '&7Hola chat'\n";

    @Test
    void adsSendsPredefinedAnnouncementsWithPermissionAndCooldown() throws Exception {
        s = new StandIn(dir).config("modules/announcements.yml", CONFIG);
        // Ana is op, Ben holds only dallavio.vip and Cid has nothing, which decides who receives
        // vip and who may send.
        s.start().run("join Ana", "join Ben", "join Cid", "op Ana", "perm Ben dallavio.vip");
        String out = s.run("Ana /ads evento", "Ana /ads evento", "Ana /ads vip", "Ana /ads charla", "Ana /ads nada", "Ana /ads", "Ben /ads charla");
        // The second /ads evento falls inside the 90-second cooldown, formatted as 1m 30s (90 / 60
        // gives 1 minute, 90 % 60 gives 30 seconds); Ben, who is not op, is refused charla.
        has(out, "[Cid] title:  | subtitle: Evento en 5 minutos", "[Ana] [Dallavio] Anuncio evento enviado.",
                "[Ana] [Dallavio] Ese anuncio estará disponible en 1m 30s.", "[Ben] [Dallavio] Solo VIP", "[Cid] [Dallavio] Hola chat",
                "No existe el anuncio nada.", "Uso: /ads <nombre>", "[Ben] [Dallavio] No tienes permiso para hacer eso.");
        // Cid lacks dallavio.vip, so vip must not reach him.
        assertFalse(out.contains("[Cid] [Dallavio] Solo VIP"), out);
        has(s.run("tab Ana /ads ev"), "[tab] evento");
    }

    @Test
    void annunceSendsEachTypeAndNetworkNeedsItsPermission() throws Exception {
        s = new StandIn(dir);
        // Ana may send but lacks the network permission, so her first network announcement is
        // refused.
        s.start().run("join Ana", "join Ben", "perm Ana dallavio.announcements.send");
        has(s.run("Ana /annunce subtitle Hola a todos", "Ana /annunce global &aHola", "Ana /annunce chat Sin prefijo", "Ana /annunce foo bar",
                        "Ana /annunce network Red", "Ana /annunce global", "Ben /annunce global x", "tab Ana /annunce g"),
                "[Ben] title:  | subtitle: Hola a todos", "[broadcast] [Dallavio] Hola", "[broadcast] Sin prefijo",
                "Tipos: subtitle, global, chat, network", "[Ana] [Dallavio] No tienes permiso para hacer eso.", "Uso: /annunce",
                "[Ben] [Dallavio] No tienes permiso para hacer eso.", "[tab] global", "[Ana] [Dallavio] Anuncio enviado.");
        // Once she has the extra permission, the same command goes out with the [RED] tag.
        has(s.run("perm Ana dallavio.announcements.network", "Ana /annunce network Red"), "[broadcast] [Dallavio] [RED] Red");
    }

    @Test
    void autoAnnouncementsTakeTurnsWhilePlayersAreOnline() throws Exception {
        // An interval of 2 seconds is 40 ticks at 20 ticks per second.
        s = new StandIn(dir).config("modules/announcements.yml", "auto:\n  enabled: true\n  interval: 2\n  messages: ['&aPrimero', '&bSegundo']\n");
        // With no player online, nothing is sent even after a full interval.
        assertFalse(s.start().run("tick 40").contains("[broadcast]"));
        s.run("join Ana");
        // The first message arrives only on the 40th tick after the join; after that the two
        // messages alternate and wrap back to the first.
        assertFalse(s.run("tick 39").contains("[broadcast]"));
        has(s.run("tick 1"), "[broadcast] [Dallavio] Primero");
        has(s.run("tick 40"), "[broadcast] [Dallavio] Segundo");
        has(s.run("tick 40"), "[broadcast] [Dallavio] Primero");
    }
}
