/* Stand-in for Paper's org.bukkit.inventory.PlayerInventory: what a player holds in the main hand. */
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private ItemStack mainHand = new ItemStack(Material.AIR);

    public PlayerInventory() { super(null, 41, "Inventory"); }

    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item; }
}
