/* Stand-in for Paper's org.bukkit.block.Block: one position of a stand-in world. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * A constructible class here; Paper's Block is an interface.
 */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public Material getType() { return world.getTypeAt(x, y, z); }
    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
}
