/* Stand-in for Paper's org.bukkit.Sound: the sounds named in the plug-in's defaults. */
package org.bukkit;

public enum Sound { BLOCK_CHORUS_FLOWER_GROW, ENTITY_ENDERMAN_TELEPORT }
