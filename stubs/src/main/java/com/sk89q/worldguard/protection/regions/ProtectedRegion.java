/* Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.ProtectedRegion: a cuboid in one world. */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;

public class ProtectedRegion {
    private final String id, world;
    private final double[] min, max;

    public ProtectedRegion(String id, String world, double[] a, double[] b) {
        this.id = id; this.world = world;
        this.min = new double[]{Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2])};
        this.max = new double[]{Math.max(a[0], b[0]), Math.max(a[1], b[1]), Math.max(a[2], b[2])};
    }

    public String getId() { return id; }

    /**
     * Raw doubles: x 10.5 is outside max x 10, unlike WorldGuard, which tests the block.
     */
    public boolean contains(Location l) {
        return l.world().equals(world) && l.x() >= min[0] && l.x() <= max[0] && l.y() >= min[1] && l.y() <= max[1]
                && l.z() >= min[2] && l.z() <= max[2];
    }
}
