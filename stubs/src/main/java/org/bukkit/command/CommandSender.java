/* Stand-in for Paper's org.bukkit.command.CommandSender. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String node);
    String getName();
    boolean isOp();
}
