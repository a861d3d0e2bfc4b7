/* Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion. */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PlaceholderExpansion {
    public abstract @NotNull String getIdentifier();
    public abstract @NotNull String getAuthor();
    public abstract @NotNull String getVersion();

    public boolean persist() { return false; }

    /**
     * The stub calls this directly; PlaceholderAPI goes through onRequest, absent here.
     */
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) { return null; }

    public boolean register() { return PlaceholderAPI.registerExpansion(this); }
}
