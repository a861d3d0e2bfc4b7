/*
 * Covers saving and using homes: the per-player limit, a teleport that waits out a cooldown and is
 * cancelled by moving, a paged inventory menu, renaming and deleting. It also checks how LuckPerms
 * raises the limit and fills the prefix and group placeholders. Homes saved in one StandIn are
 * expected back after a restart on the same folder.
 */
package com.dallavio.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HomesTest extends PluginTest {
    @Test
    void sethomeKeepsToTheLimitAndHomeTeleportsAfterTheCooldown() throws Exception {
        // A cooldown of 2 seconds is 40 ticks.
        s = new StandIn(dir).config("modules/homes.yml", "cooldown: 2\n");
        s.start().run("join Ana");
        // The default limit is 3, so d is refused, but overwriting the existing b at 7 64 7 is
        // still allowed.
        has(s.run("Ana /sethome a", "move Ana 5 64 5", "Ana /sethome b", "Ana /sethome c", "Ana /sethome d", "move Ana 7 64 7", "Ana /sethome b", "Ana /sethome"),
                "Home a guardada.", "Alcanzaste tu límite de 3 homes.", "Home b guardada.", "Uso: /sethome <nombre>");
        has(s.run("Ana /home zz", "Ana /home b"), "No tienes una home llamada zz.", "[Ana] actionbar: No te muevas, teleportando...");
        // At tick 39 the teleport is still waiting; the 40th tick completes it.
        assertFalse(s.run("tick 39").contains("teleport:"));
        has(s.run("tick 1"), "[Ana] teleport: world 7.00 64.00 7.00", "Teleportado a tu home b.");
        // Drifting half a block is tolerated, but the jump to 9 64 9 cancels the teleport.
        has(s.run("Ana /home a", "move Ana 7.5 64 7.2", "move Ana 9 64 9", "tick 40"), "[Ana] actionbar: Teleport cancelado porque te moviste.");
        assertFalse(s.run("tick 40").contains("teleport:"));
        // Two requests are made 20 ticks apart, then the player moves, and neither request lands.
        String again = s.run("Ana /home a", "tick 20", "Ana /home b", "tick 20", "move Ana 12 64 12", "tick 40");
        has(again, "[Ana] actionbar: Teleport cancelado porque te moviste.");
        assertFalse(again.contains("teleport:"), again);
        has(s.run("console /home a"), "Este comando solo puede usarlo un jugador.");
    }

    @Test
    void homesMenuPagesAndTeleportsWithoutLettingItemsOut() throws Exception {
        s = new StandIn(dir, "LuckPerms");
        s.start().run("join Ana", "perm Ana dallavio.homes.limit.30");
        for (int i = 1; i <= 30; i++) s.run("move Ana " + i + " 64 0", "Ana /sethome h" + i);
        has(s.run("Ana /sethome extra"), "Alcanzaste tu límite de 30 homes.");
        // Page one holds 28 homes in slots 10 to 43 inside a glass border. Slot 44 is border, so
        // the other two homes go to slots 10 and 11 of page two.
        String page1 = s.run("Ana /homes", "inv Ana");
        has(page1, "opened menu: Homes de Ana", "slot 0: GRAY_STAINED_GLASS_PANE", "slot 10: RED_BED", "[Mundo: world / Posición: ",
                "slot 43: RED_BED", "slot 45: GRAY_STAINED_GLASS_PANE ' ' [Página 1 de 2]", "slot 53: ARROW 'Página siguiente' [Página 1 de 2]");
        assertFalse(page1.contains("slot 44: RED_BED"), page1);
        String page2 = s.run("click Ana 53", "inv Ana");
        has(page2, "click 53: cancelled", "slot 10: RED_BED", "slot 11: RED_BED", "slot 45: ARROW 'Página anterior' [Página 2 de 2]");
        assertFalse(page2.contains("slot 12: RED_BED"), page2);
        has(s.run("click Ana 45", "inv Ana"), "slot 43: RED_BED");
        // Clicks on the border, and on slot 60 past the 54-slot menu, are cancelled without
        // closing it or handing out an item.
        String border = s.run("click Ana 0", "click Ana 60", "inv Ana");
        has(border, "click 0: cancelled", "click 60: cancelled", "slot 0: GRAY_STAINED_GLASS_PANE");
        assertFalse(border.contains("took") || border.contains("closed"), border);
        // Clicking a bed closes the menu and starts the same waiting teleport.
        has(s.run("click Ana 10", "tick 100"), "[Ana] closed menu", "No te muevas", "Teleportado a tu home ");
    }

    @Test
    void delhomeAndEdithomeWithTheirErrorsAndHomesComeBack() throws Exception {
        s = new StandIn(dir);
        s.start().run("join Ana", "join Ben", "Ana /sethome casa", "move Ana 3 70 4", "Ana /sethome mina", "Ana /sethome vieja");
        has(s.run("Ana /delhome", "Ana /delhome nada", "Ana /delhome vieja", "Ana /edithome casa", "Ana /edithome nada x", "Ana /edithome casa hogar"),
                "Uso: /delhome <nombre>", "No tienes una home llamada nada.", "Home vieja eliminada.", "Uso: /edithome <nombre> <nuevo_nombre>",
                "Home casa renombrada a hogar.");
        // Ben has no homes. Without dallavio.homes.edit or dallavio.homes.use, the commands are
        // refused for lack of permission.
        has(s.run("Ben /homes", "perm Ben dallavio.homes.edit false", "Ben /edithome a b", "perm Ben dallavio.homes.use false", "Ben /homes"),
                "[Ben] [Dallavio] No tienes homes guardadas.", "[Ben] [Dallavio] No tienes permiso para hacer eso.");
        s.stop();
        s = new StandIn(dir);
        // After the restart, the renamed hogar and mina are offered. vieja stays deleted, and mina
        // keeps 3 70 4.
        String out = s.start().run("join Ana", "tab Ana /home h", "tab Ana /delhome m", "Ana /home vieja", "Ana /home mina", "tick 100");
        has(out, "[tab] hogar", "[tab] mina", "No tienes una home llamada vieja.", "[Ana] teleport: world 3.00 70.00 4.00");
    }

    @Test
    void luckPermsGivesPrefixGroupAndTheHomeLimit() throws Exception {
        s = new StandIn(dir, "LuckPerms", "PlaceholderAPI");
        has(s.start().run(), "Hook con LuckPerms: ✔");
        // Of limit.1 and limit.5, the higher one wins.
        s.run("join Ana", "lp Ana prefix &c[VIP]", "lp Ana group vip", "perm Ana dallavio.homes.limit.1", "perm Ana dallavio.homes.limit.5");
        has(s.run("papi Ana %dallavio_prefix%|%dallavio_group%"), "[papi] &c[VIP]|vip");
        for (int i = 1; i <= 5; i++) s.run("Ana /sethome h" + i);
        has(s.run("Ana /sethome h6"), "Alcanzaste tu límite de 5 homes.");
        s.stop();
        // Without LuckPerms the prefix is empty and the group is default. limit.5 is ignored, so
        // the default of 3 holds.
        s = new StandIn(dir.resolve("b"), "PlaceholderAPI");
        s.start().run("join Ana", "perm Ana dallavio.homes.limit.5");
        has(s.run("papi Ana [%dallavio_prefix%]|%dallavio_group%"), "[papi] []|default");
        for (int i = 1; i <= 3; i++) s.run("Ana /sethome h" + i);
        has(s.run("Ana /sethome h4", "lp Ana group vip"), "Alcanzaste tu límite de 3 homes.", "[lp] LuckPerms is not loaded");
    }
}
