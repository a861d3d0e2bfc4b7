/* Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.RegionContainer: the regions defined
 * from the stand-in console. */
package com.sk89q.worldguard.protection.regions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegionContainer {
    private final List<ProtectedRegion> regions = new CopyOnWriteArrayList<>();

    public void define(ProtectedRegion region) {
        regions.removeIf(r -> r.getId().equalsIgnoreCase(region.getId()));
        regions.add(region);
    }

    public RegionQuery createQuery() { return new RegionQuery(regions); }
}
