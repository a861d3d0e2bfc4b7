/* Stand-in for Paper's org.bukkit.event.entity.PlayerDeathEvent. */
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Not cancellable here, while Paper's death events are.
 */
public class PlayerDeathEvent extends Event {
    private final Player player;
    private String deathMessage;

    public PlayerDeathEvent(Player player, String deathMessage) { this.player = player; this.deathMessage = deathMessage; }

    public Player getEntity() { return player; }
    public void setDeathMessage(String message) { this.deathMessage = message; }
    public String getDeathMessage() { return deathMessage; }
}
