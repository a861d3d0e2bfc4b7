/* Stand-in for Paper's org.bukkit.entity.HumanEntity: the inventory and open menu of a player. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity extends Entity {
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory open;

    protected HumanEntity(UUID uuid, Location location) { super(uuid, location); }

    public PlayerInventory getInventory() { return inventory; }
    public void openInventory(Inventory inv) { open = inv; }
    public void closeInventory() { open = null; }
    /**
     * Null when no menu is open, while Paper returns the player's crafting view.
     */
    public Inventory getOpenInventory() { return open; }
}
