/* Stand-in for Paper's org.bukkit.Color: an ARGB value. */
package org.bukkit;

public record Color(int alpha, int red, int green, int blue) {
    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha, red, green, blue); }
}
