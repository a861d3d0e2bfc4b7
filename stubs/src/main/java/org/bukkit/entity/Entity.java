/* Stand-in for Paper's org.bukkit.entity.Entity: a located thing in a stand-in world. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;

public abstract class Entity {
    private final UUID uuid;
    protected Location location;
    private boolean dead;
    private boolean persistent = true;
    private EntityDamageEvent lastDamageCause;

    protected Entity(UUID uuid, Location location) { this.uuid = uuid; this.location = location; }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) { this.location = to.clone(); return true; }
    public boolean teleport(Entity other) { return teleport(other.getLocation()); }

    /**
     * The fall distance is discarded here, unlike Paper, which stores it on the entity.
     */
    public void setFallDistance(float distance) {}
    public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }
    public void setLastDamageCause(EntityDamageEvent event) { this.lastDamageCause = event; }

    public boolean isDead() { return dead; }
    public void remove() { dead = true; getWorld().getEntities().remove(this); }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public boolean isPersistent() { return persistent; }
    public abstract EntityType getType();
}
