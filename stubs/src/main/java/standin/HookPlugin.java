/* Stand-in for the plug-ins DallavioCore hooks into (Vault, PlaceholderAPI, LuckPerms, WorldGuard): present
 * by name only; their APIs are the stand-in types beside it. */
package standin;

import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

record HookPlugin(String getName) implements Plugin {
    @Override public boolean isEnabled() { return true; }
    @Override public Logger getLogger() { return Logger.getLogger(getName); }
}
