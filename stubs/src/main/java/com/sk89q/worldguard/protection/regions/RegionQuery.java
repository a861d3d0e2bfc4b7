/* Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.RegionQuery. */
package com.sk89q.worldguard.protection.regions;

import java.util.List;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;

/**
 * Matches regions in definition order, without WorldGuard's priority sorting.
 */
public class RegionQuery {
    private final List<ProtectedRegion> regions;

    RegionQuery(List<ProtectedRegion> regions) { this.regions = regions; }

    public ApplicableRegionSet getApplicableRegions(Location loc) {
        List<ProtectedRegion> hits = regions.stream().filter(r -> r.contains(loc)).toList();
        return hits::iterator;
    }
}
