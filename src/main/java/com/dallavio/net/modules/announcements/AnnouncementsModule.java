/*
 * Provides two staff commands for broadcasting. The first fires named announcements loaded from
 * the module config's predefined section, each with its own cooldown and viewer permission. The
 * second sends free text in a chosen style. loadConfig fills the fields, then
 * startAutoAnnouncements schedules a repeating sync task that cycles through the auto messages.
 * Enable, reload and disable share the single autoTask handle, and reload cancels it before
 * restarting so only one timer runs. Cooldown timestamps live in memory only and survive reload,
 * since loadConfig never clears them.
 */
package com.dallavio.net.modules.announcements;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.modules.BaseModule;
import com.dallavio.net.utils.SchedulerUtil;
import com.dallavio.net.utils.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnnouncementsModule extends BaseModule implements CommandExecutor, TabCompleter {

    /**
     * Keyed by the exact config key, so lookups from /ads are case-sensitive; cleared and rebuilt
     * on every loadConfig.
     */
    private final Map<String, AnnouncementData> announcements = new HashMap<>();
    /**
     * Last send time in epoch milliseconds per announcement name; entries are never removed, so a
     * running cooldown carries across reload.
     */
    private final Map<String, Long> cooldowns = new ConcurrentHashMap<>();
    private boolean autoEnabled = false;
    /**
     * Seconds between automatic broadcasts; converted to ticks at 20 per second when the timer is
     * scheduled.
     */
    private int autoInterval = 300;
    private BukkitTask autoTask = null;
    private List<String> autoMessages = new ArrayList<>();
    /**
     * Ever-increasing counter used modulo the message count, so it keeps cycling even if the list
     * length changes on reload.
     */
    private int autoIndex = 0;

    public AnnouncementsModule(DallavioCore plugin) {
        super(plugin, "Announcements", "Sistema de anuncios manuales y automáticos");
    }

    @Override
    public void onEnable() {
        loadConfig();
        PluginCommand adsCmd = plugin.getCommand("ads");
        // A command missing from the plugin descriptor yields null here and is left without an
        // executor.
        if (adsCmd != null) { adsCmd.setExecutor(this); adsCmd.setTabCompleter(this); }
        PluginCommand annCmd = plugin.getCommand("annunce");
        if (annCmd != null) { annCmd.setExecutor(this); annCmd.setTabCompleter(this); }
        startAutoAnnouncements();
    }

    @Override
    public void onDisable() {
        // Nulling the handle keeps a later cancel from touching a task that is already stopped.
        if (autoTask != null) { autoTask.cancel(); autoTask = null; }
    }

    @Override
    public void reload() {
        // Cancel first so the timer started below is the only one running.
        if (autoTask != null) { autoTask.cancel(); autoTask = null; }
        loadConfig();
        startAutoAnnouncements();
    }

    private void loadConfig() {
        FileConfiguration c = getModuleConfig();
        // With no module config, every field keeps its prior value, including predefined
        // announcements from an earlier load.
        if (c == null) return;
        autoEnabled = c.getBoolean("auto.enabled", false);
        autoInterval = c.getInt("auto.interval", 300);
        // An absent path gives an empty list, which makes startAutoAnnouncements skip scheduling.
        autoMessages = c.getStringList("auto.messages");

        announcements.clear();
        ConfigurationSection section = c.getConfigurationSection("predefined");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                AnnouncementData ad = new AnnouncementData();
                ad.name = key;
                // A missing type defaults to chat, which sendAnnouncement handles in its default
                // branch.
                ad.type = section.getString(key + ".type", "chat");
                ad.message = section.getString(key + ".message", "");
                ad.cooldown = section.getInt(key + ".cooldown", 0);
                // Null means no permission filter: every online player receives the announcement.
                ad.permission = section.getString(key + ".permission", null);
                announcements.put(key, ad);
            }
        }
    }

    private void startAutoAnnouncements() {
        // No task is created here, so autoTask stays null and the cancel paths do nothing.
        if (!autoEnabled || autoMessages.isEmpty()) return;
        autoTask = SchedulerUtil.runSyncTimer(plugin, () -> {
            if (autoMessages.isEmpty()) return;
            // Returning before the increment means the same message is retried on the next tick
            // when players are present.
            if (Bukkit.getOnlinePlayers().isEmpty()) return;
            // With three messages, autoIndex 0, 1, 2, 3 picks entries 0, 1, 2, 0.
            String msg = autoMessages.get(autoIndex % autoMessages.size());
            Bukkit.broadcastMessage(plugin.getPrefix() + TextUtil.colorize(msg));
            autoIndex++;
        }, autoInterval * 20L, autoInterval * 20L);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Both commands share this executor; the registered command name, not the alias typed,
        // selects the branch.
        String cmd = command.getName().toLowerCase();

        if (cmd.equals("ads")) {
            if (!sender.hasPermission("dallavio.announcements.ads")) {
                sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission")); return true;
            }
            if (args.length < 1) { sender.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /ads <nombre>")); return true; }
            AnnouncementData ad = announcements.get(args[0]);
            if (ad == null) { sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("announcements.not-found", "{name}", args[0])); return true; }
            Long lastSent = cooldowns.get(ad.name);
            if (lastSent != null && ad.cooldown > 0) {
                // Cooldown is in seconds, and elapsed time is truncated to whole seconds. Example:
                // cooldown 60, sent 25900 ms ago, gives 60 - 25 = 35 seconds remaining.
                long rem = ad.cooldown - (System.currentTimeMillis() - lastSent) / 1000;
                if (rem > 0) {
                    sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("announcements.cooldown", "{time}", TextUtil.formatTime(rem)));
                    return true;
                }
            }
            sendAnnouncement(ad);
            // Recorded only after a send, once per announcement for everyone rather than per
            // sender.
            cooldowns.put(ad.name, System.currentTimeMillis());
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("announcements.sent", "{name}", ad.name));
        }

        else if (cmd.equals("annunce")) {
            if (!sender.hasPermission("dallavio.announcements.send")) {
                sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission")); return true;
            }
            if (args.length < 2) { sender.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /annunce <subtitle|global|chat|network> <mensaje>")); return true; }
            String type = args[0].toLowerCase();
            // Every argument after the type is rejoined with single spaces, so repeated spacing in
            // the typed text is lost.
            String msg = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            switch (type) {
                case "subtitle":
                    // Empty title with the text as subtitle; the timings are fade in 10, stay 70
                    // and fade out 20 ticks.
                    for (Player p : Bukkit.getOnlinePlayers()) p.sendTitle("", TextUtil.colorize(msg), 10, 70, 20);
                    break;
                case "global":
                    Bukkit.broadcastMessage(plugin.getPrefix() + TextUtil.colorize(msg));
                    break;
                case "chat":
                    // Unlike global, no prefix is added.
                    Bukkit.broadcastMessage(TextUtil.colorize(msg));
                    break;
                case "network":
                    // Network needs this extra permission on top of the send permission checked
                    // above.
                    if (!sender.hasPermission("dallavio.announcements.network")) {
                        sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission")); return true;
                    }
                    Bukkit.broadcastMessage(plugin.getPrefix() + TextUtil.colorize("&c[RED] &f" + msg));
                    // The row is written only when MySQL is enabled; parameters bind in the order
                    // type, message, sender name, server name.
                    if (plugin.getDatabaseManager().isMySQLEnabled()) {
                        plugin.getDatabaseManager().executeUpdateAsync(
                                "INSERT INTO ml_network_messages (type, message, sender, server) VALUES (?, ?, ?, ?)",
                                "announcement", msg, sender.getName(), Bukkit.getServer().getName());
                    }
                    break;
                default:
                    // An unknown type returns before any broadcast and before the confirmation
                    // message.
                    sender.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cTipos: subtitle, global, chat, network")); return true;
            }
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("announcements.sent-manual"));
        }
        return true;
    }

    private void sendAnnouncement(AnnouncementData ad) {
        // Colour codes are translated once and reused for every recipient.
        String msg = TextUtil.colorize(ad.message);
        switch (ad.type) {
            case "subtitle":
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (ad.permission != null && !p.hasPermission(ad.permission)) continue;
                    p.sendTitle("", msg, 10, 70, 20);
                }
                break;
            case "global":
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (ad.permission != null && !p.hasPermission(ad.permission)) continue;
                    p.sendMessage(plugin.getPrefix() + msg);
                }
                break;
            // Covers chat and any other type, sending the same prefixed message as global.
            default:
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (ad.permission != null && !p.hasPermission(ad.permission)) continue;
                    p.sendMessage(plugin.getPrefix() + msg);
                }
                break;
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        if (command.getName().equalsIgnoreCase("ads") && args.length == 1) {
            // The prefix match ignores case, but suggestions keep the config key's original case.
            return announcements.keySet().stream().filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        }
        if (command.getName().equalsIgnoreCase("annunce") && args.length == 1) {
            return Arrays.asList("subtitle", "global", "chat", "network").stream().filter(s -> s.startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        }
        // Returns an empty list rather than null, so Bukkit offers no default player-name
        // suggestions.
        return Collections.emptyList();
    }

    /**
     * Plain holder filled by loadConfig; cooldown is in seconds and permission may be null.
     */
    static class AnnouncementData {
        String name, type, message, permission;
        int cooldown;
    }
}
