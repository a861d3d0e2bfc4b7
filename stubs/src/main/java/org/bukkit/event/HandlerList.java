/* Stand-in for Paper's org.bukkit.event.HandlerList. */
package org.bukkit.event;

import org.bukkit.Bukkit;

public final class HandlerList {
    private HandlerList() {}

    /**
     * Paper clears every HandlerList instead.
     */
    public static void unregisterAll(Listener listener) { Bukkit.getPluginManager().unregisterEvents(listener); }
}
