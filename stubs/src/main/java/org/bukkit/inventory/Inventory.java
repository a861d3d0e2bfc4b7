/* Stand-in for Paper's org.bukkit.inventory.Inventory: slots of items with a holder and a title. */
package org.bukkit.inventory;

public class Inventory {
    private final InventoryHolder holder;
    /**
     * Bukkit keeps a menu's title on the InventoryView, not on the inventory.
     */
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder; this.title = title; this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public void clear() { java.util.Arrays.fill(items, null); }
}
