/* Stand-in for WorldGuard's com.sk89q.worldguard.LocalPlayer. */
package com.sk89q.worldguard;

import com.sk89q.worldedit.util.Location;

public interface LocalPlayer {
    Location getLocation();
}
