/*
 * A chest menu: the holder of its own inventory. MenuListener cancels every click in that
 * inventory, so no item can be taken, and hands the click to handleClick.
 */
package com.dallavio.net.menu;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;

public interface DallavioMenu extends InventoryHolder {

    void handleClick(InventoryClickEvent event);
}
