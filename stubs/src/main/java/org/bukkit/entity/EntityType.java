/* Stand-in for Paper's org.bukkit.entity.EntityType: the entities the plug-in spawns. */
package org.bukkit.entity;

public enum EntityType { TEXT_DISPLAY, ITEM_DISPLAY, PLAYER }
