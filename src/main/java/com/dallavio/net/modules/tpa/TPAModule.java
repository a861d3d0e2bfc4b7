/*
 * Implements request-based teleports. /tpa stores a pending request on the target, who accepts or
 * denies it; after an accept the requester waits through a warmup and is then moved to the target.
 * Four concurrent collections hold the shared state: pending requests keyed by target, warmup
 * tasks keyed by requester, auto-accept toggles, and per-player ban lists. The move listener
 * cancels a warmup when the requester changes block, and the quit listener removes the leaving
 * player's entries. Timeouts and warmups run as delayed tasks counted in ticks, while the config
 * gives them in seconds.
 */
package com.dallavio.net.modules.tpa;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.modules.BaseModule;
import com.dallavio.net.utils.SchedulerUtil;
import com.dallavio.net.utils.TextUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TPAModule extends BaseModule implements CommandExecutor, TabCompleter, Listener {

    /**
     * Maps target UUID to requester UUID. A target therefore holds at most one request, and a
     * newer /tpa to the same target replaces the older one.
     */
    private final Map<UUID, UUID>             pendingRequests  = new ConcurrentHashMap<>();
    /**
     * Maps the moving player's UUID to their scheduled warmup task. onMove and onQuit cancel
     * through this map, and the task removes its own entry when it fires.
     */
    private final Map<UUID, BukkitTask>       pendingTeleports = new ConcurrentHashMap<>();
    /**
     * Players in this set skip the request step: an incoming /tpa starts the warmup at once.
     * /tpahere toggles membership.
     */
    private final Set<UUID>                   autoAccept        = ConcurrentHashMap.newKeySet();
    /**
     * Maps a player to the UUIDs that may not send that player /tpa; /tpaban creates entries
     * lazily.
     */
    private final Map<UUID, Set<UUID>>        banned           = new ConcurrentHashMap<>();
    /**
     * Maps target UUID to the timer of the latest request sent to that target; a newer request
     * cancels the older timer, so it cannot expire the newer request early.
     */
    private final Map<UUID, BukkitTask>       requestTimeouts  = new ConcurrentHashMap<>();

    // Config
    private int    warmup         = 5;
    /**
     * Both warmup and requestTimeout are in seconds and are multiplied by 20 when scheduled: a
     * warmup of 5 gives 100 ticks, and a requestTimeout of 60 gives 1,200.
     */
    private int    requestTimeout = 60;
    /**
     * Sound and particle names are resolved with valueOf when used. An unknown name throws and the
     * exception is swallowed there, so a bad config value only silences that effect.
     */
    private String warmupSound    = "BLOCK_CHORUS_FLOWER_GROW";
    private String teleportSound  = "ENTITY_ENDERMAN_TELEPORT";
    private String particleType   = "PORTAL";

    public TPAModule(DallavioCore plugin) {
        super(plugin, "TPA", "Sistema de solicitudes de teleport");
    }


    @Override
    public void onEnable() {
        loadConfig();
        // Every command is routed to this one executor and split by command name in onCommand.
        for (String c : List.of("tpa", "tpaaccept", "tpadeny", "tpahere", "tpaban", "tpaunban")) {
            PluginCommand cmd = plugin.getCommand(c);
            if (cmd != null) { cmd.setExecutor(this); cmd.setTabCompleter(this); }
        }
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void onDisable() {
        // Cancels every warmup still waiting and drops pending requests; ban lists and auto-accept
        // toggles stay in memory.
        HandlerList.unregisterAll(this);
        pendingTeleports.values().forEach(BukkitTask::cancel);
        pendingRequests.clear();
    }

    @Override
    public void reload() { loadConfig(); }

    private void loadConfig() {
        FileConfiguration c = getModuleConfig();
        if (c == null) return;
        warmup         = c.getInt("warmup", 5);
        requestTimeout = c.getInt("request-timeout", 60);
        warmupSound    = c.getString("sounds.warmup", "BLOCK_CHORUS_FLOWER_GROW");
        teleportSound  = c.getString("sounds.teleport", "ENTITY_ENDERMAN_TELEPORT");
        particleType   = c.getString("particles.type", "PORTAL");
    }


    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        // Removes a request addressed to the quitter by key, and any request the quitter sent by
        // value, so no pending request involving the quitter remains.
        pendingRequests.remove(uuid);
        pendingRequests.values().removeIf(v -> v.equals(uuid));
        // Only the quitter's own warmup is cancelled. A warmup heading toward the quitter keeps
        // running and stops at its isOnline check.
        BukkitTask t = pendingTeleports.remove(uuid);
        if (t != null) t.cancel();
        // Bans and auto-accept are cleared on quit, so they last only for the player's session.
        banned.remove(uuid);
        autoAccept.remove(uuid);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        BukkitTask task = pendingTeleports.get(e.getPlayer().getUniqueId());
        if (task == null) return;
        if (e.getTo() == null) return;
        // Compares block coordinates, so turning the head or moving within one block keeps the
        // warmup. Moving x from 10.2 to 10.8 stays in block 10; moving from 10.9 to 11.1 cancels.
        if (e.getFrom().getBlockX() != e.getTo().getBlockX()
                || e.getFrom().getBlockY() != e.getTo().getBlockY()
                || e.getFrom().getBlockZ() != e.getTo().getBlockZ()) {
            task.cancel();
            pendingTeleports.remove(e.getPlayer().getUniqueId());
            e.getPlayer().sendActionBar(TextUtil.colorize(
                    plugin.getLocaleManager().get("tpa.cancelled")));
        }
    }


    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                             @NotNull String label, @NotNull String[] args) {

        // Every subcommand needs a player sender and the single dallavio.tpa.use permission.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.players-only"));
            return true;
        }

        if (!player.hasPermission("dallavio.tpa.use")) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
            return true;
        }

        switch (command.getName().toLowerCase()) {
            case "tpa" -> {
                if (args.length < 1) {
                    player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /tpa <jugador>"));
                    return true;
                }
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager()
                            .get("general.player-not-found", "{player}", args[0]));
                    return true;
                }
                if (target.equals(player)) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("tpa.self"));
                    return true;
                }
                // Verificar ban
                Set<UUID> bs = banned.getOrDefault(target.getUniqueId(), Collections.emptySet());
                // Reads the target's ban set, so a ban stops others from requesting to come to the
                // player who issued it.
                if (bs.contains(player.getUniqueId())) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager()
                            .get("tpa.banned", "{player}", target.getName()));
                    return true;
                }

                // Auto-accept
                if (autoAccept.contains(target.getUniqueId())) {
                    // Auto-accept bypasses the pending request and the timeout and starts the
                    // requester's warmup directly.
                    startWarmup(player, target);
                    return true;
                }

                // Overwrites any earlier request to this target; the earlier requester gets no
                // notice.
                pendingRequests.put(target.getUniqueId(), player.getUniqueId());
                player.sendMessage(plugin.getPrefix()
                        + plugin.getLocaleManager().get("tpa.sent", "{player}", target.getName()));
                sendTpaRequest(target, player);

                // Expires the request after requestTimeout seconds. Removing with both key and
                // value only succeeds if this exact pair is still pending, so an accepted, denied
                // or replaced request gets no expiry messages; the timer of an earlier request to
                // this target is cancelled.
                BukkitTask oldTimer = requestTimeouts.put(target.getUniqueId(), SchedulerUtil.runSyncLater(plugin, () -> {
                    if (pendingRequests.remove(target.getUniqueId(), player.getUniqueId())) {
                        if (player.isOnline())
                            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("tpa.expired"));
                        if (target.isOnline())
                            target.sendMessage(plugin.getPrefix() + plugin.getLocaleManager()
                                    .get("tpa.expired-target", "{player}", player.getName()));
                    }
                }, requestTimeout * 20L));
                if (oldTimer != null) oldTimer.cancel();
            }

            case "tpaaccept" -> {
                // Removing before the online check consumes the request even when the requester
                // has left, so a second accept finds nothing.
                UUID rid = pendingRequests.remove(player.getUniqueId());
                if (rid == null) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("tpa.no-pending"));
                    return true;
                }
                Player req = Bukkit.getPlayer(rid);
                if (req == null) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("tpa.player-offline"));
                    return true;
                }
                player.sendMessage(plugin.getPrefix()
                        + plugin.getLocaleManager().get("tpa.accepted", "{player}", req.getName()));
                // The requester is moved to the accepting player, not the other way round.
                startWarmup(req, player);
            }

            case "tpadeny" -> {
                // Deny also consumes the request; the requester is told only if still online.
                UUID rid = pendingRequests.remove(player.getUniqueId());
                if (rid == null) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("tpa.no-pending"));
                    return true;
                }
                Player req = Bukkit.getPlayer(rid);
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("tpa.denied"));
                if (req != null) req.sendMessage(plugin.getPrefix()
                        + plugin.getLocaleManager().get("tpa.denied-by", "{player}", player.getName()));
            }

            case "tpahere" -> {
                // wasOn holds the old state, so true means auto-accept was on and is now switched
                // off.
                boolean wasOn = autoAccept.contains(player.getUniqueId());
                if (wasOn) autoAccept.remove(player.getUniqueId());
                else   autoAccept.add(player.getUniqueId());
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager()
                        .get(wasOn ? "tpa.autoaccept-off" : "tpa.autoaccept-on"));
            }

            case "tpaban" -> {
                if (args.length < 1) {
                    player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /tpaban <jugador>"));
                    return true;
                }
                // Bans need the named player to be online, because the name is resolved through
                // Bukkit.getPlayer; the same applies to unbans.
                Player tgt = Bukkit.getPlayer(args[0]);
                if (tgt == null) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager()
                            .get("general.player-not-found", "{player}", args[0]));
                    return true;
                }
                // Creates a concurrent set on the first ban; adding a player who is already banned
                // changes nothing.
                banned.computeIfAbsent(player.getUniqueId(), k -> ConcurrentHashMap.newKeySet())
                        .add(tgt.getUniqueId());
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager()
                        .get("tpa.player-banned", "{player}", tgt.getName()));
            }

            case "tpaunban" -> {
                if (args.length < 1) {
                    player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /tpaunban <jugador>"));
                    return true;
                }
                Player tgt = Bukkit.getPlayer(args[0]);
                if (tgt == null) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager()
                            .get("general.player-not-found", "{player}", args[0]));
                    return true;
                }
                // With no ban set, or a player not in it, nothing changes, but the unbanned
                // message is still sent.
                Set<UUID> s = banned.get(player.getUniqueId());
                if (s != null) s.remove(tgt.getUniqueId());
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager()
                        .get("tpa.player-unbanned", "{player}", tgt.getName()));
            }

            // Unmatched command names do nothing. Every path returns true, so Bukkit never prints
            // the command usage.
            default -> {}
        }
        return true;
    }


    /**
     * Sends a plain line, then one component holding two clickable buttons. The buttons run
     * /tpaaccept and /tpadeny with no arguments, which act on the clicker's single pending
     * request.
     */
    private void sendTpaRequest(Player target, Player requester) {
        target.sendMessage(plugin.getPrefix()
                + TextUtil.colorize("&e" + requester.getName() + " &7quiere teleportarse a ti."));

        LegacyComponentSerializer lcs = LegacyComponentSerializer.legacyAmpersand();

        Component accept = lcs.deserialize("&r[&a&lAceptar&r]")
                .clickEvent(ClickEvent.runCommand("/tpaaccept"))
                .hoverEvent(HoverEvent.showText(lcs.deserialize("&aClick para aceptar la solicitud")));

        Component sep = lcs.deserialize(" &ro ");

        Component deny = lcs.deserialize("&r[&c&lDenegar&r]")
                .clickEvent(ClickEvent.runCommand("/tpadeny"))
                .hoverEvent(HoverEvent.showText(lcs.deserialize("&cClick para denegar la solicitud")));

        target.sendMessage(accept.append(sep).append(deny));
    }


    /**
     * req is the player who moves and target is the destination; the action bar shows the warmup
     * length in seconds.
     */
    private void startWarmup(Player req, Player target) {
        req.sendActionBar(TextUtil.colorize(
                plugin.getLocaleManager().get("tpa.warmup-bar", "{time}", String.valueOf(warmup))));
        try {
            // Caught so an invalid warmupSound name does not stop the warmup from being scheduled.
            req.playSound(req.getLocation(), Sound.valueOf(warmupSound), 1f, 1f);
        } catch (Exception ignored) {}

        // The task removes its own map entry first, so the entry is cleared even when the task
        // returns early because either player left.
        BukkitTask task = SchedulerUtil.runSyncLater(plugin, () -> {
            pendingTeleports.remove(req.getUniqueId());
            if (!req.isOnline() || !target.isOnline()) return;
            // Particles spawn at the starting point before the teleport and again at the arrival
            // point after it.
            try { req.getWorld().spawnParticle(Particle.valueOf(particleType),
                    req.getLocation(), 60, 0.5, 1, 0.5, 0.1); } catch (Exception ignored) {}
            req.teleport(target);
            try {
                req.getWorld().spawnParticle(Particle.valueOf(particleType),
                        req.getLocation(), 60, 0.5, 1, 0.5, 0.1);
                req.playSound(req.getLocation(), Sound.valueOf(teleportSound), 1f, 1f);
            } catch (Exception ignored) {}
            req.sendMessage(plugin.getPrefix()
                    + plugin.getLocaleManager().get("tpa.teleported", "{player}", target.getName()));
        }, warmup * 20L);

        // Stored after scheduling so that onMove and onQuit can find and cancel the task during
        // the delay. A warmup still pending for the same player is cancelled.
        BukkitTask old = pendingTeleports.put(req.getUniqueId(), task);
        if (old != null) old.cancel();
    }


    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String alias, @NotNull String[] args) {
        String c = cmd.getName().toLowerCase();
        // Only tpa, tpaban and tpaunban take a player name. Online names are matched by
        // case-insensitive prefix, and other commands get no suggestions.
        if (args.length == 1 && (c.equals("tpa") || c.equals("tpaban") || c.equals("tpaunban"))) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
