/*
 * Checks the hologram commands by reading the display entities that StandIn reports for a world
 * after each edit, move, hide or restart. Every test has an op player Ana working on a hologram
 * named panel. Each TEXT_DISPLAY or ITEM_DISPLAY is listed with its position, so line order and
 * spacing can be read from the y values and the entity count.
 */
package com.dallavio.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HologramsTest extends PluginTest {
    @Test
    void linesFollowEveryEditWithTheirErrors() throws Exception {
        // With a line spacing of 0.5, the two default lines of a new hologram sit at y 66.00 and
        // 65.50.
        s = new StandIn(dir).config("modules/holograms.yml", "line-spacing: 0.5\n");
        s.start().run("join Ana", "op Ana");
        has(s.run("Ana /holo create panel", "Ana /holo create panel", "entities world"), "Holograma panel creado.",
                "Ya existe un holograma llamado panel.", "TEXT_DISPLAY world 0.50 66.00 0.50 text='Nuevo Holograma' scale=1.00",
                "TEXT_DISPLAY world 0.50 65.50 0.50 text='Edita con /holo edit'");
        // The lines end up as Titulo, Medio, the sword, the small ingot, an empty line and Fin.
        // insertline 99 lands at the end, and insertline 2 pushes the items down.
        String out = s.run("Ana /holo edit panel setline 1 &eTitulo", "Ana /holo edit panel removeline 2", "Ana /holo edit panel addline #ITEM:DIAMOND_SWORD",
                "Ana /holo edit panel addline #smallitem:gold_ingot", "Ana /holo edit panel addline #EMPTY", "Ana /holo edit panel insertline 99 &cFin",
                "Ana /holo edit panel insertline 2 Medio", "entities world");
        // The y values show item lines taking more room than text lines. Six lines give five
        // entities, so #EMPTY makes none, and colour codes such as &e are stripped from the text.
        has(out, "Holograma panel editado.", "TEXT_DISPLAY world 0.50 66.00 0.50 text='Titulo'", "TEXT_DISPLAY world 0.50 65.50 0.50 text='Medio'",
                "ITEM_DISPLAY world 0.50 65.00 0.50 item=DIAMOND_SWORD scale=0.60", "ITEM_DISPLAY world 0.50 64.40 0.50 item=GOLD_INGOT scale=0.25",
                "TEXT_DISPLAY world 0.50 63.40 0.50 text='Fin'", "[entities] world: 5");
        has(s.run("Ana /holo edit panel removeline 9", "Ana /holo edit panel setline x y", "Ana /holo edit panel foo 1", "Ana /holo edit panel",
                        "Ana /holo edit nada addline x", "Ana /holo edit panel addline #ITEM:NOPE", "entities world"),
                "La línea debe estar entre 1 y 6.", "Número de línea inválido.", "Acciones: setline, addline, removeline, insertline.",
                "Uso: /holo edit", "No existe el holograma nada.", "Material desconocido: NOPE", "[entities] world: 5");
    }

    @Test
    void moveScaleHideCopyAndRemoveChangeTheEntities() throws Exception {
        s = new StandIn(dir);
        s.start().run("join Ana", "op Ana", "Ana /holo create panel", "Ana /holo edit panel setline 1 Hola", "Ana /holo edit panel removeline 2");
        // ~1 and ~-1 are relative to the old 0.50 and 66.00, while 5 is absolute, giving 1.50
        // 65.00 5.00. One non-number rejects the whole move.
        has(s.run("Ana /holo move panel ~1 ~-1 5", "Ana /holo move panel a b c", "Ana /holo move panel 7 7 c", "Ana /holo move panel 1", "entities world"),
                "Holograma panel movido.", "Coordenadas inválidas.", "Uso: /holo move", "TEXT_DISPLAY world 1.50 65.00 5.00 text='Hola' scale=1.00");
        // A scale of 2 is accepted and labelled Grande, 20 exceeds 10.0, and x is not a number.
        // The display scale follows the accepted value.
        has(s.run("Ana /holo scale panel 2", "Ana /holo scale panel 20", "Ana /holo scale panel x", "entities world"),
                "Holograma panel escalado a 2.0.", "Escala: 1.0 -> 2.0 (Grande)", "La escala debe estar entre 0.1 y 10.0.", "Escala inválida.",
                "TEXT_DISPLAY world 1.50 65.00 5.00 text='Hola' scale=2.00");
        // Hiding removes the entity, and an edit made while hidden does not spawn it again.
        has(s.run("Ana /holo hide panel", "Ana /holo edit panel setline 1 Hola", "entities world"), "Holograma panel oculto.", "[entities] world: 0");
        // moveto uses the player's spot, 10 64 10. It puts the top line two blocks higher, without
        // the half-block centring that create applied.
        has(s.run("Ana /holo unhide panel", "move Ana 10 64 10", "Ana /holo moveto panel", "entities world"), "visible de nuevo",
                "TEXT_DISPLAY world 10.00 66.00 10.00 text='Hola' scale=2.00");
        // The copy is placed at the player's position and keeps the text and the 2.0 scale, adding
        // one entity.
        has(s.run("move Ana 0 64 0", "Ana /holo copy panel otro", "Ana /holo copy nada x", "Ana /holo copy panel otro", "entities world"),
                "Holograma panel copiado como otro.", "No existe el holograma nada.", "Ya existe un holograma llamado otro.",
                "TEXT_DISPLAY world 0.00 66.00 0.00 text='Hola' scale=2.00", "[entities] world: 2");
        has(s.run("Ana /holo remove otro", "Ana /holo remove otro", "entities world"), "Holograma otro eliminado.", "No existe el holograma otro.", "[entities] world: 1");
        // tp goes to where panel was last moved.
        has(s.run("Ana /holo tp panel", "Ana /holo tp"), "[Ana] teleport: world 10.00 66.00 10.00", "Teleportado al holograma panel.", "Uso: /holo tp");
    }

    @Test
    void nearListInfoHelpPermissionAndTabCompletion() throws Exception {
        s = new StandIn(dir);
        s.start().run("join Ana", "join Ben", "op Ana", "Ana /holo create panel", "move Ana 100 64 0", "Ana /holo create lejos");
        // From 100 64 0, lejos is 2 blocks away and panel about 100, so a radius of 20 finds one.
        // At 300, the default radius of 10 finds none.
        has(s.run("Ana /holo near 20", "Ana /holo near 500", "Ana /holo near abc", "move Ana 300 64 0", "Ana /holo near"),
                "1 holograma(s) en un radio de 20 bloques:", "  lejos [Visible] - 2b (100,66,0)", "El radio debe estar entre 1 y 200.",
                "Radio inválido.", "No hay hologramas en un radio de 10 bloques.");
        // list rounds the position to whole blocks, while info shows it to two decimals.
        has(s.run("Ana /holo list", "Ana /holo info panel", "Ana /holo info nada", "Ana /holo"), "Hologramas (2):",
                "  panel [Visible] - world 0,66,0", "Información del holograma panel:", "  Creador: Ana", "  Posición: world 0.50, 66.00, 0.50",
                "  Lineas (2):", "No existe el holograma nada.", "  /holo create <nombre>");
        has(s.run("Ben /holo create x", "console /holo list", "tab Ana /holo sc", "tab Ana /holo edit panel ", "tab Ana /holo info l"),
                "[Ben] [Dallavio] No tienes permiso para hacer eso.", "[console] [Dallavio] Este comando solo puede usarlo un jugador.",
                "[tab] scale", "[tab] setline, addline, removeline, insertline", "[tab] lejos");
        has(s.run("tab Ana /holo near "), "[tab] 5, 10, 20, 50");
    }

    @Test
    void hologramsAreSavedAndSpawnedAgainAfterARestart() throws Exception {
        s = new StandIn(dir);
        s.start().run("join Ana", "op Ana", "Ana /holo create panel", "Ana /holo edit panel addline Hola", "Ana /holo edit panel addline #ITEM:DIAMOND_SWORD",
                "Ana /holo create oculto", "Ana /holo edit oculto addline Nada", "Ana /holo hide oculto");
        // A dot in the name is refused both when creating and when copying.
        has(s.run("Ana /holo create a.b", "Ana /holo copy panel c.d"), "El nombre de un holograma no puede llevar puntos.");
        s.stop();
        s = new StandIn(dir);
        // panel spawns four entities: its two default lines, Hola and the sword. The hidden oculto
        // spawns none, so Nada stays absent.
        String out = s.start().run("entities world");
        has(out, "Hologramas cargados: 2", "[entities] world: 4", "text='Hola'", "item=DIAMOND_SWORD");
        assertFalse(out.contains("Nada"), out);
        // Unloading the chunk removes the entities, and loading it spawns the same four again.
        has(s.run("chunk unload world 0 0", "entities world"), "[entities] world: 0");
        out = s.run("chunk load world 0 0", "entities world");
        has(out, "[entities] world: 4", "text='Hola'", "item=DIAMOND_SWORD");
        assertFalse(out.contains("Nada"), out);
    }
}
