/*
 * Handles the /rtp command, teleporting a player to a random surface spot in a chosen world or
 * their current one. onCommand checks permission, cooldown and blocked worlds, then doRTP draws up
 * to maxAttempts random x/z pairs outside the minimum-radius square. tryNextCandidate walks those
 * pairs one at a time, loading each chunk asynchronously and testing the ground before it
 * teleports. The radii, cooldown, attempt count and blocked-world list are shared fields that
 * loadConfig refreshes on enable and on reload. The cooldown is set only once a teleport is
 * scheduled, so a failed search costs the player nothing.
 */
package com.dallavio.net.modules.rtp;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.modules.BaseModule;
import com.dallavio.net.utils.CooldownManager;
import com.dallavio.net.utils.SchedulerUtil;
import com.dallavio.net.utils.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RTPModule extends BaseModule implements CommandExecutor, TabCompleter {


    /**
     * Cooldowns are keyed by player UUID plus CD_TYPE; the same manager is handed to the plugin in
     * onEnable and cleared in onDisable.
     */
    private final CooldownManager cooldownManager = new CooldownManager();
    private static final String CD_TYPE = "rtp";

    /**
     * Defaults hold until loadConfig runs and stay if the module config is absent. With 50,000 and
     * 500,000, the excluded central square is 1% of the sampled area: (100,000)² / (1,000,000)² =
     * 0.01.
     */
    private int minRadius     = 50_000;
    private int maxRadius     = 500_000;
    private int cooldownSeconds = 20;
    /**
     * Upper bound on candidates rather than an exact count, because draws inside the minimum
     * square are dropped and not redrawn.
     */
    private int maxAttempts   = 50;
    private List<String> blockedWorlds = new ArrayList<>();

    /**
     * Floor materials that are rejected even when solid; they are checked against the block under
     * the landing spot.
     */
    private static final Set<Material> DANGEROUS = Set.of(
            Material.LAVA, Material.FIRE,
            Material.CACTUS, Material.SWEET_BERRY_BUSH,
            Material.MAGMA_BLOCK
    );

    public RTPModule(DallavioCore plugin) {
        super(plugin, "RTP", "Teleport aleatorio seguro");
    }


    @Override
    public void onEnable() {
        loadConfig();
        plugin.registerCooldownManager(cooldownManager);

        PluginCommand cmd = plugin.getCommand("rtp");
        if (cmd != null) {
            cmd.setExecutor(this);
            cmd.setTabCompleter(this);
        }
    }

    @Override
    public void onDisable() {
        cooldownManager.clearAll();
    }

    @Override
    public void reload() {
        loadConfig();
    }

    /**
     * A null config leaves the current values untouched. A missing blocked-worlds key yields an
     * empty list from getStringList, so no world is blocked.
     */
    private void loadConfig() {
        FileConfiguration c = getModuleConfig();
        if (c == null) return;
        minRadius       = c.getInt("min-radius", 50_000);
        maxRadius       = c.getInt("max-radius", 500_000);
        cooldownSeconds = c.getInt("cooldown", 20);
        maxAttempts     = c.getInt("max-attempts", 50);
        blockedWorlds   = c.getStringList("blocked-worlds");
    }


    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                             @NotNull String label, @NotNull String[] args) {

        // Console senders skip the permission and cooldown checks and must name the world
        // explicitly.
        if (!(sender instanceof Player player)) {
            // Consola: /rtp <mundo> [jugador]
            if (args.length < 1) {
                sender.sendMessage(plugin.getPrefix() + "Uso: /rtp <mundo> [jugador]");
                return true;
            }
            World world = Bukkit.getWorld(args[0]);
            if (world == null) {
                sender.sendMessage(plugin.getPrefix() + "Mundo '" + args[0] + "' no encontrado.");
                return true;
            }
            // The world name is lowercased before the lookup, so blocked-worlds entries only match
            // when they are written in lowercase.
            if (blockedWorlds.contains(world.getName().toLowerCase())) {
                sender.sendMessage(plugin.getPrefix() + "Ese mundo está bloqueado para RTP.");
                return true;
            }
            if (args.length >= 2) {
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(plugin.getPrefix() + "Jugador '" + args[1] + "' no está en línea.");
                    return true;
                }
                doRTP(target, world);
            } else {
                // Aplicar al primer jugador online (comportamiento por defecto)
                var online = Bukkit.getOnlinePlayers();
                if (online.isEmpty()) { sender.sendMessage(plugin.getPrefix() + "No hay jugadores en línea."); return true; }
                doRTP(online.iterator().next(), world);
            }
            return true;
        }

        if (!player.hasPermission("dallavio.rtp.use")) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
            return true;
        }

        // The bypass permission skips only this check; a successful teleport still sets the
        // cooldown.
        if (!player.hasPermission("dallavio.rtp.bypass") &&
                cooldownManager.isOnCooldown(player.getUniqueId(), CD_TYPE)) {
            long rem = cooldownManager.getRemainingSeconds(player.getUniqueId(), CD_TYPE);
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("rtp.cooldown",
                    "{time}", TextUtil.formatTime(rem)));
            return true;
        }

        // Jugador normal: /rtp en su mundo actual
        // Con permiso de mundo u operador: /rtp [mundo]
        World world;

        if (args.length > 0) {
            // Elegir otro mundo requiere permiso
            if (!player.isOp() && !player.hasPermission("dallavio.rtp.world")) {
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
                return true;
            }
            world = Bukkit.getWorld(args[0]);
            if (world == null) {
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("rtp.world-not-found", "{world}", args[0]));
                return true;
            }
        } else {
            // Jugador normal: RTP solo dentro de su mundo actual
            world = player.getWorld();
        }

        // Applies to both a chosen world and the player's current world, so a player standing in a
        // blocked world cannot use /rtp at all.
        if (blockedWorlds.contains(world.getName().toLowerCase())) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("rtp.blocked-world"));
            return true;
        }

        doRTP(player, world);
        return true;
    }


    /**
     * Candidates are drawn up front on the calling thread. An empty list, which happens when every
     * draw lands in the minimum square, ends the search at once.
     */
    private void doRTP(Player player, World world) {
        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("rtp.searching"));

        // Generar candidatos antes de saltar al thread async
        List<int[]> candidates = generateCandidates();
        if (candidates.isEmpty()) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("rtp.no-safe-location"));
            return;
        }

        // Intentar candidatos uno a uno: carga el chunk async y busca bloque seguro
        tryNextCandidate(player, world, candidates, 0);
    }

    private List<int[]> generateCandidates() {
        List<int[]> candidates = new ArrayList<>();
        Random r = new Random();
        for (int i = 0; i < maxAttempts; i++) {
            // Subtracting maxRadius from nextInt(2·maxRadius) gives a range from −maxRadius to
            // maxRadius−1. maxRadius must be positive and at most Integer.MAX_VALUE / 2, otherwise
            // the bound is zero or negative and nextInt throws.
            int x = r.nextInt(maxRadius * 2) - maxRadius;
            int z = r.nextInt(maxRadius * 2) - maxRadius;
            // A point is rejected only when both axes are inside minRadius, so the excluded zone
            // is a square. With minRadius 50,000, (10,000, 60,000) is kept and (10,000, 40,000) is
            // dropped.
            if (Math.abs(x) < minRadius && Math.abs(z) < minRadius) continue;
            candidates.add(new int[]{x, z});
        }
        return candidates;
    }

    /**
     * Advances through future callbacks: every failure path calls this method again with index +
     * 1, and running past the end of the list sends the rtp.no-safe-location message.
     */
    private void tryNextCandidate(Player player, World world, List<int[]> candidates, int index) {
        if (index >= candidates.size()) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("rtp.no-safe-location"));
            return;
        }

        int x = candidates.get(index)[0];
        int z = candidates.get(index)[1];
        // The arithmetic shift floors toward negative infinity, which matches chunk indexing: x =
        // 17 gives chunk 1, and x = −1 gives chunk −1 rather than 0.
        int chunkX = x >> 4, chunkZ = z >> 4;

        world.getChunkAtAsync(chunkX, chunkZ).thenAccept(chunk -> {
            try {
                // The column's top block becomes the floor and the player stands one block above
                // it; a top Y below 1 is treated as having no usable ground.
                int y = world.getHighestBlockYAt(x, z);
                if (y < 1) { tryNextCandidate(player, world, candidates, index + 1); return; }

                Location loc = new Location(world, x + 0.5, y + 1, z + 0.5);
                Block below = loc.getBlock().getRelative(0, -1, 0);

                // The floor must be solid, not in DANGEROUS and not liquid, and the feet block
                // must be air; otherwise the next candidate is tried.
                if (!below.getType().isSolid() || DANGEROUS.contains(below.getType())
                        || !loc.getBlock().getType().isAir() || below.isLiquid()) {
                    tryNextCandidate(player, world, candidates, index + 1);
                    return;
                }

                // Teleport and cooldown run together in the scheduled task, so the cooldown starts
                // only when a spot was actually found.
                SchedulerUtil.runAtLocation(plugin, loc, () -> {
                    player.teleport(loc);
                    cooldownManager.setCooldown(player.getUniqueId(), CD_TYPE, cooldownSeconds);
                });

            } catch (Exception e) {
                // Any exception during the block checks is treated like an unsuitable spot, so the
                // search moves on instead of stopping.
                tryNextCandidate(player, world, candidates, index + 1);
            }
        }).exceptionally(ex -> {
            // Reached when the chunk future itself fails, since exceptions in the checks are
            // already caught above; returning null just completes the stage.
            tryNextCandidate(player, world, candidates, index + 1);
            return null;
        });
    }


    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String alias, @NotNull String[] args) {
        // Jugador normal: sin args (solo /rtp). Operador: puede especificar mundo.
        boolean canUseWorld = !(sender instanceof Player p) || (p.isOp() || p.hasPermission("dallavio.rtp.world"));
        // Consoles always get world suggestions, and players get them only with op or the world
        // permission, matching onCommand. Blocked worlds are hidden and the typed prefix is
        // matched case-insensitively.
        if (args.length == 1 && canUseWorld) {
            return Bukkit.getWorlds().stream()
                    .map(WorldInfo::getName)
                    .filter(n -> !blockedWorlds.contains(n.toLowerCase()))
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // Consola: 2do arg es jugador
        if (args.length == 2 && !(sender instanceof Player)) {
            // Suggests online player names for the console's second argument, matched by
            // case-insensitive prefix.
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
