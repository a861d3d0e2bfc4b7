/* Stand-in for Paper's org.bukkit.Server: only the name that the plug-in asks for. */
package org.bukkit;

public interface Server {
    String getName();
}
