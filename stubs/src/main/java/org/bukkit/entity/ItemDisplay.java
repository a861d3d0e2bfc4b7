/* Stand-in for Paper's org.bukkit.entity.ItemDisplay. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * An interface in Paper, not a class.
 */
public class ItemDisplay extends Display {
    private ItemStack item;

    public ItemDisplay(Location location) { super(location); }

    @Override public EntityType getType() { return EntityType.ITEM_DISPLAY; }
    public void setItemStack(ItemStack item) { this.item = item; }
    public ItemStack getItemStack() { return item; }
}
