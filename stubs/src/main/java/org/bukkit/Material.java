/* Stand-in for Paper's org.bukkit.Material: the materials the plug-in, its menus and the flat worlds use. */
package org.bukkit;

/**
 * Lists only a few materials; any other name makes getMaterial return null.
 */
public enum Material {
    AIR(false), STONE(true), DIRT(true), GRASS_BLOCK(true), BEDROCK(true), SAND(true),
    WATER(false), LAVA(false), FIRE(false), CACTUS(true), SWEET_BERRY_BUSH(false), MAGMA_BLOCK(true),
    RED_BED(true), GRAY_STAINED_GLASS_PANE(true), BLACK_STAINED_GLASS_PANE(true), ARROW(false),
    DIAMOND_SWORD(false), DIAMOND_PICKAXE(false), NETHERITE_SWORD(false), GOLD_INGOT(false), IRON_SWORD(false);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }
    public boolean isAir() { return this == AIR; }

    public static Material getMaterial(String name) {
        try { return valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }
}
