/* Stand-in for Paper's org.bukkit.Chunk: the chunk coordinates (block X and Z over 16) in a world. */
package org.bukkit;

public record Chunk(World world, int x, int z) {
    public int getX() { return x; }
    public int getZ() { return z; }
}
