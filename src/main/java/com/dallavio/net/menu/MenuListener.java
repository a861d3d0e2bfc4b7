/*
 * Hands a click in a DallavioMenu's inventory to the menu, with the click itself cancelled.
 */
package com.dallavio.net.menu;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class MenuListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof DallavioMenu menu)) return;
        event.setCancelled(true);
        menu.handleClick(event);
    }
}
