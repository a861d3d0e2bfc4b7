/*
 * Builds the items of the chest menus: a glass border around the edge, named items with lore, and
 * the page buttons. The content slots are the ones inside the border of a six-row chest.
 */
package com.dallavio.net.menu;

import com.dallavio.net.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class MenuUtil {

    private static final int[] CONTENT_SLOTS = new int[28];

    static {
        int i = 0;
        for (int row = 1; row <= 4; row++) {
            for (int col = 1; col <= 7; col++) CONTENT_SLOTS[i++] = row * 9 + col;
        }
    }

    private MenuUtil() {}

    public static void fillBorder(Inventory inventory) {
        int size = inventory.getSize();
        for (int slot = 0; slot < size; slot++) {
            int col = slot % 9;
            if (slot < 9 || slot >= size - 9 || col == 0 || col == 8) {
                inventory.setItem(slot, createItem(Material.GRAY_STAINED_GLASS_PANE, " "));
            }
        }
    }

    public static int[] getContentSlots() {
        return CONTENT_SLOTS.clone();
    }

    public static ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(TextUtil.colorize(name));
        List<String> lines = new ArrayList<>();
        for (String line : lore) lines.add(TextUtil.colorize(line));
        meta.setLore(lines);
        item.setItemMeta(meta);
        return item;
    }

    /** An arrow while there is a page that way, a plain pane when there is none. */
    public static ItemStack createPageItem(boolean active, boolean next, int page, int maxPages) {
        String pages = "&7Página " + page + " de " + maxPages;
        if (!active) return createItem(Material.GRAY_STAINED_GLASS_PANE, " ", pages);
        return createItem(Material.ARROW, next ? "&aPágina siguiente" : "&aPágina anterior", pages);
    }
}
