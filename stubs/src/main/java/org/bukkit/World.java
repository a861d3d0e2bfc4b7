/* Stand-in for Paper's org.bukkit.World: a flat world (bedrock, stone, one top layer at y 63) whose
 * blocks can be set, and which holds the display entities spawned in it. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.TextDisplay;
import org.bukkit.generator.WorldInfo;

public class World implements WorldInfo {
    public static final int GROUND_Y = 63;

    private final String name;
    private final Material top;
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, Material top) { this.name = name; this.top = top; }

    @Override public String getName() { return name; }
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }

    public Location getSpawnLocation() { return new Location(this, 0.5, GROUND_Y + 1, 0.5); }

    public Material getTypeAt(int x, int y, int z) {
        Material set = blocks.get(x + "," + y + "," + z);
        if (set != null) return set;
        if (y == getMinHeight()) return Material.BEDROCK;
        if (y > getMinHeight() && y < GROUND_Y) return Material.STONE;
        return y == GROUND_Y ? top : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) { blocks.put(x + "," + y + "," + z, type); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            if (getTypeAt(x, y, z) != Material.AIR) return y;
        }
        return getMinHeight();
    }

    /**
     * Already completed, so callbacks run within the call; Paper completes it later when the chunk
     * must be loaded.
     */
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) {
        return CompletableFuture.completedFuture(new Chunk(this, x, z));
    }

    /** A chunk unloads: its entities that are not persistent are gone, as the server drops them. */
    public void unloadChunk(int x, int z) {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isPersistent() && e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z) e.remove();
        }
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        Entity e = switch (type) {
            case TEXT_DISPLAY -> new TextDisplay(loc);
            case ITEM_DISPLAY -> new ItemDisplay(loc);
            // Any other type throws here, while Paper spawns every spawnable type.
            default -> throw new IllegalArgumentException("cannot spawn " + type);
        };
        entities.add(e);
        return e;
    }

    /**
     * Empty: nothing is shown or printed, unlike Paper, which sends the particles to players.
     */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {}

    public List<Entity> getEntities() { return entities; }
}
