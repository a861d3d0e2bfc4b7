/* Stand-in for Paper's org.bukkit.Chunk: the chunk coordinates a future hands back. */
package org.bukkit;

public record Chunk(World world, int x, int z) {}
