/* Stand-in for Paper's org.bukkit.command.PluginCommand: hands a typed command to its executor and a tab
 * request to its completer; prints the usage when the executor returns false. */
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private final String permission;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, List<String> aliases, String usage, String permission, Plugin owner) {
        super(name, aliases, usage);
        this.permission = permission;
        this.owner = owner;
        if (owner instanceof CommandExecutor e) this.executor = e;
        if (owner instanceof TabCompleter t) this.completer = t;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public void execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
            return;
        }
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            // Sends the usage as one message; Paper sends it line by line, split at newlines.
            if (getUsage() != null) sender.sendMessage(getUsage().replace("<command>", label));
        }
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // No completer gives null here; Paper then offers online player names.
        return completer == null ? null : completer.onTabComplete(sender, this, alias, args);
    }
}
