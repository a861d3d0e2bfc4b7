/* Stand-in for Paper's org.bukkit.event.player.PlayerRespawnEvent. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Cancellable here, unlike Bukkit's respawn event.
 */
public class PlayerRespawnEvent extends PlayerEvent {
    private Location respawn;

    public PlayerRespawnEvent(Player player, Location respawn) { super(player); this.respawn = respawn; }

    public Location getRespawnLocation() { return respawn; }
    public void setRespawnLocation(Location respawn) { this.respawn = respawn; }
}
