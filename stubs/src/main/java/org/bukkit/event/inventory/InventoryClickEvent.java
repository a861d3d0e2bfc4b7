/* Stand-in for Paper's org.bukkit.event.inventory.InventoryClickEvent. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends CancellableEvent {
    private final Inventory inventory;
    private final int rawSlot;
    private final HumanEntity who;

    public InventoryClickEvent(Inventory inventory, int rawSlot, HumanEntity who) {
        this.inventory = inventory; this.rawSlot = rawSlot; this.who = who;
    }

    public Inventory getInventory() { return inventory; }
    public int getRawSlot() { return rawSlot; }
    public HumanEntity getWhoClicked() { return who; }
}
