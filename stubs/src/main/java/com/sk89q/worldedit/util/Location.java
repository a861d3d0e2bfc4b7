/* Stand-in for WorldEdit's com.sk89q.worldedit.util.Location: a world name and a position. */
package com.sk89q.worldedit.util;

public record Location(String world, double x, double y, double z) {}
