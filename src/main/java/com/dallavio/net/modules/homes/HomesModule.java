/*
 * Keeps each player's named home locations in memory, lets players create, rename, delete, list
 * and teleport to them, and stores them either in a MySQL table or in a YAML file. onEnable loads
 * every home into playerHomes and registers the commands and the move listener; command handlers
 * change the map and mirror each change to storage; onDisable writes the whole map back.
 * Teleports, from /home or from the paged HomesGUI menu, are delayed tasks tracked in
 * pendingTeleports, and onPlayerMove cancels one when the player leaves their block.
 */
package com.dallavio.net.modules.homes;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.menu.MenuUtil;
import com.dallavio.net.menu.DallavioMenu;
import com.dallavio.net.modules.BaseModule;
import com.dallavio.net.utils.SchedulerUtil;
import com.dallavio.net.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HomesModule extends BaseModule implements CommandExecutor, TabCompleter, Listener {

    /**
     * Player UUID to a map of home name to location. Names are matched exactly, so "Base" and
     * "base" are different homes. Concurrent maps are used because the MySQL loader fills this
     * from an async thread while commands read it on the main thread.
     */
    private final Map<UUID, Map<String, Location>> playerHomes = new ConcurrentHashMap<>();
    /**
     * At most one tracked delayed teleport per player; a new put replaces the entry and cancels the
     * task it held. The task removes its own entry when it fires, and onPlayerMove removes it when
     * it cancels the task.
     */
    private final Map<UUID, BukkitTask> pendingTeleports = new ConcurrentHashMap<>();
    
    /**
     * Delay before a teleport, in seconds. The default of 5 applies until loadConfig reads
     * "cooldown".
     */
    private int cooldownSeconds = 5;
    /**
     * Only set in YAML mode; it stays null under MySQL, which is why saveAllHomes and
     * deleteHomeAsync check it before use.
     */
    private FileConfiguration dataConfig;
    private File dataFile;

    public HomesModule(DallavioCore plugin) {
        super(plugin, "Homes", "Sistema de homes con GUI premium");
    }

    @Override
    public void onEnable() {
        // The cooldown is read before the homes are loaded and the commands registered, so the
        // first teleport already uses the configured delay.
        loadConfig();
        loadAllHomes();
        
        // Commands missing from the plugin descriptor come back null and are skipped. All five
        // share this one executor and completer, which branch on the command name.
        for (String command : new String[]{"sethome", "home", "homes", "delhome", "edithome"}) {
            PluginCommand cmd = plugin.getCommand(command);
            if (cmd != null) {
                cmd.setExecutor(this);
                cmd.setTabCompleter(this);
            }
        }

        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void onDisable() {
        // The listener is unregistered first, then homes are saved, then pending teleports are
        // cancelled, so no delayed teleport fires after shutdown.
        HandlerList.unregisterAll(this);
        saveAllHomes();
        pendingTeleports.values().forEach(BukkitTask::cancel);
    }

    @Override
    public void reload() {
        // Only the cooldown is refreshed; stored homes are not reloaded.
        loadConfig();
    }

    private void loadConfig() {
        FileConfiguration c = getModuleConfig();
        if (c != null) {
            // A missing key keeps the default of 5 seconds.
            this.cooldownSeconds = c.getInt("cooldown", 5);
        }
    }

    /**
     * Fills playerHomes from whichever store is active. The MySQL path runs on an async task, so
     * the map may still be filling when the first commands arrive. The YAML path runs inline,
     * creating the file and its data folder on first start.
     */
    private void loadAllHomes() {
        if (plugin.getDatabaseManager().isMySQLEnabled()) {
            SchedulerUtil.runAsync(plugin, () -> {
                try (Connection conn = plugin.getDatabaseManager().getConnection();
                     PreparedStatement stmt = conn.prepareStatement("SELECT * FROM ml_homes");
                     ResultSet rs = stmt.executeQuery()) {
                    // Each row is one home. A failure anywhere stops the loop, but the rows
                    // already read stay in the map.
                    while (rs.next()) {
                        UUID uuid = UUID.fromString(rs.getString("uuid"));
                        String name = rs.getString("home_name");
                        World w = Bukkit.getWorld(rs.getString("world"));
                        // Homes whose world is not currently loaded are skipped, not kept without
                        // a world.
                        if (w == null) continue;
                        Location loc = new Location(w, rs.getDouble("x"), rs.getDouble("y"), rs.getDouble("z"), rs.getFloat("yaw"), rs.getFloat("pitch"));
                        playerHomes.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).put(name, loc);
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Error cargando homes: " + e.getMessage());
                }
            });
        } else {
            // The YAML layout is <uuid>.<homeName>.{world,x,y,z,yaw,pitch}, the same paths
            // saveAllHomes writes.
            dataFile = new File(plugin.getDataFolder(), "data/data_homes.yml");
            if (!dataFile.exists()) {
                try {
                    if (!dataFile.getParentFile().exists()) {
                        if (!dataFile.getParentFile().mkdirs()) {
                            plugin.getLogger().warning("[Homes] No se pudo crear la carpeta data/.");
                        }
                    }
                    // createNewFile returns false if the file appeared in the meantime. Loading
                    // below still works on an empty or missing file.
                    if (!dataFile.createNewFile()) {
                        plugin.getLogger().warning("[Homes] No se pudo crear data_homes.yml.");
                    }
                } catch (IOException e) {
                    plugin.getLogger().warning("[Homes] Error creando data_homes.yml: " + e.getMessage());
                }
            }
            dataConfig = YamlConfiguration.loadConfiguration(dataFile);
            for (String uuidStr : dataConfig.getKeys(false)) {
                // A top-level key that is not a valid UUID throws here and is swallowed, so only
                // that player's entries are skipped.
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    ConfigurationSection section = dataConfig.getConfigurationSection(uuidStr);
                    if (section == null) continue;
                    for (String homeName : section.getKeys(false)) {
                        String worldName = section.getString(homeName + ".world");
                        // A home without a stored world name falls back to the world called
                        // "world". It is dropped if that world is not loaded.
                        World w = Bukkit.getWorld(worldName != null ? worldName : "world");
                        if (w == null) continue;
                        Location loc = new Location(w,
                            section.getDouble(homeName + ".x"), section.getDouble(homeName + ".y"),
                            section.getDouble(homeName + ".z"), (float) section.getDouble(homeName + ".yaw"),
                            (float) section.getDouble(homeName + ".pitch"));
                        playerHomes.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).put(homeName, loc);
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Writes every in-memory home back to storage in one pass at shutdown. MySQL gets one blocking
     * upsert per home: the same key updates the existing row's position. YAML has every path
     * overwritten and the file saved once. Deleted homes are not handled here; deleteHomeAsync has
     * already removed them from the store.
     */
    private void saveAllHomes() {
        if (plugin.getDatabaseManager().isMySQLEnabled()) {
            for (Map.Entry<UUID, Map<String, Location>> entry : playerHomes.entrySet()) {
                UUID uuid = entry.getKey();
                for (Map.Entry<String, Location> home : entry.getValue().entrySet()) {
                    Location l = home.getValue();
                    // A location whose world has gone is skipped, because its world name cannot be
                    // written.
                    if (l.getWorld() == null) continue;
                    plugin.getDatabaseManager().executeUpdate(
                            "INSERT INTO ml_homes (uuid, player_name, home_name, world, x, y, z, yaw, pitch) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                            "ON DUPLICATE KEY UPDATE world=?, x=?, y=?, z=?, yaw=?, pitch=?",
                            uuid.toString(), "", home.getKey(), l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch(),
                            l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
                }
            }
        } else if (dataConfig != null) {
            for (Map.Entry<UUID, Map<String, Location>> entry : playerHomes.entrySet()) {
                String uuidPath = entry.getKey().toString();
                for (Map.Entry<String, Location> home : entry.getValue().entrySet()) {
                    Location l = home.getValue();
                    if (l.getWorld() == null) continue;
                    String p = uuidPath + "." + home.getKey();
                    dataConfig.set(p + ".world", l.getWorld().getName());
                    dataConfig.set(p + ".x", l.getX());
                    dataConfig.set(p + ".y", l.getY());
                    dataConfig.set(p + ".z", l.getZ());
                    dataConfig.set(p + ".yaw", l.getYaw());
                    dataConfig.set(p + ".pitch", l.getPitch());
                }
            }
            // One save at the end writes the whole file, including entries that deleteHomeAsync
            // cleared earlier.
            try {
                dataConfig.save(dataFile);
            } catch (IOException e) {
                plugin.getLogger().warning("Error guardando homes: " + e.getMessage());
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Most move events come from players with no pending teleport, so those return before any
        // comparison.
        BukkitTask task = pendingTeleports.get(player.getUniqueId());
        if (task == null) return;

        // Only a change of block coordinates counts as movement. Turning the head, or moving from
        // x=10.2 to x=10.8 inside the same block, keeps the teleport pending.
        if (event.getFrom().getBlockX() != event.getTo().getBlockX() ||
            event.getFrom().getBlockY() != event.getTo().getBlockY() ||
            event.getFrom().getBlockZ() != event.getTo().getBlockZ()) {
            
            // Cancelling the task and removing its entry together keeps pendingTeleports holding
            // only live tasks.
            task.cancel();
            pendingTeleports.remove(player.getUniqueId());
            player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(TextUtil.colorize(plugin.getLocaleManager().get("homes.cancelled"))));
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Console and other non-player senders are rejected, because every branch needs a player
        // UUID and location.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.players-only"));
            return true;
        }

        // The general use permission is checked for every command first. sethome, delhome and
        // edithome then need their own permission as well.
        if (!player.hasPermission("dallavio.homes.use")) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
            return true;
        }

        // Command names are compared in lower case. A name matching no case falls through to the
        // final return true.
        switch (command.getName().toLowerCase()) {
            case "sethome" -> {
                if (!player.hasPermission("dallavio.homes.set")) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
                    return true;
                }
                if (args.length < 1) {
                    player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /sethome <nombre>"));
                    return true;
                }
                // In the YAML file a dot would split the name into nested sections.
                if (dataConfig != null && args[0].contains(".")) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.invalid-name"));
                    return true;
                }
                
                // Creates the player's map on first use, so the size check below works even for a
                // player with no homes yet.
                Map<String, Location> homes = playerHomes.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>());
                int limit = plugin.getHookManager().getHomesLimit(player);
                
                // Reusing an existing name is allowed even at the limit, since it overwrites. With
                // a limit of 3 and homes a, b and c, "/sethome b" moves b but "/sethome d" is
                // refused.
                if (homes.size() >= limit && !homes.containsKey(args[0])) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.limit-reached", "{limit}", String.valueOf(limit)));
                    return true;
                }

                homes.put(args[0], player.getLocation());
                // In YAML mode this does nothing; the new home reaches disk only when saveAllHomes
                // runs on disable.
                saveHomeAsync(player.getUniqueId(), player.getName(), args[0], player.getLocation());
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.set", "{name}", args[0]));
            }
            case "home" -> {
                if (args.length < 1) {
                    player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /home <nombre>"));
                    return true;
                }
                
                Map<String, Location> homes = playerHomes.get(player.getUniqueId());
                if (homes == null || !homes.containsKey(args[0])) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.not-found", "{name}", args[0]));
                    return true;
                }

                // The target is captured now, so a later change to this home does not change this
                // teleport's destination.
                Location target = homes.get(args[0]);
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(TextUtil.colorize(plugin.getLocaleManager().get("homes.stay-still"))));
                
                // The delay is in ticks at 20 per second, so a cooldown of 5 gives 100 ticks. The
                // task removes its own pending entry before teleporting.
                BukkitTask task = SchedulerUtil.runSyncLater(plugin, () -> {
                    pendingTeleports.remove(player.getUniqueId());
                    player.teleport(target);
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.teleported", "{name}", args[0]));
                }, cooldownSeconds * 20L);
                
                // Registering the task is what lets onPlayerMove cancel it if the player steps off
                // their block during the delay. A teleport still pending is cancelled.
                BukkitTask old = pendingTeleports.put(player.getUniqueId(), task);
                if (old != null) old.cancel();
            }
            case "homes" -> {
                // An unknown player gets an empty read-only map here instead of a new entry in
                // playerHomes.
                Map<String, Location> homes = playerHomes.getOrDefault(player.getUniqueId(), Collections.emptyMap());
                if (homes.isEmpty()) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.no-homes"));
                    return true;
                }
                openHomesGUI(player, homes);
            }
            case "delhome" -> {
                if (!player.hasPermission("dallavio.homes.delete")) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
                    return true;
                }
                if (args.length < 1) {
                    player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /delhome <nombre>"));
                    return true;
                }
                Map<String, Location> homes = playerHomes.get(player.getUniqueId());
                if (homes == null || !homes.containsKey(args[0])) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.not-found", "{name}", args[0]));
                    return true;
                }
                // The in-memory entry is removed before storage is updated, so the home stops
                // working at once even if the database call fails.
                homes.remove(args[0]);
                deleteHomeAsync(player.getUniqueId(), args[0]);
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.deleted", "{name}", args[0]));
            }
            case "edithome" -> {
                if (!player.hasPermission("dallavio.homes.edit")) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /edithome <nombre> <nuevo_nombre>"));
                    return true;
                }
                if (dataConfig != null && args[1].contains(".")) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.invalid-name"));
                    return true;
                }
                Map<String, Location> homes = playerHomes.get(player.getUniqueId());
                if (homes == null || !homes.containsKey(args[0])) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.not-found", "{name}", args[0]));
                    return true;
                }
                // If the new name already exists, put overwrites that home with this location. The
                // old key's row or YAML entry is then deleted, and the new name is stored.
                Location loc = homes.remove(args[0]);
                homes.put(args[1], loc);
                deleteHomeAsync(player.getUniqueId(), args[0]);
                // Under MySQL this upserts the new row. In YAML mode only the old entry is cleared
                // now, and the new name is written on disable.
                saveHomeAsync(player.getUniqueId(), player.getName(), args[1], loc);
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.renamed", "{old}", args[0], "{new}", args[1]));
            }
        }
        return true;
    }

    /**
     * Upserts one home asynchronously under MySQL only. The caller has already changed
     * playerHomes, so that map is the source of truth until the write lands.
     */
    private void saveHomeAsync(UUID uuid, String playerName, String homeName, Location loc) {
        if (plugin.getDatabaseManager().isMySQLEnabled()) {
            plugin.getDatabaseManager().executeUpdateAsync(
                "INSERT INTO ml_homes (uuid, player_name, home_name, world, x, y, z, yaw, pitch) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE world=?, x=?, y=?, z=?, yaw=?, pitch=?",
                uuid.toString(), playerName, homeName, loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch(),
                loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        }
    }

    /**
     * Removes one home from whichever store is active, keyed by UUID and home name.
     */
    private void deleteHomeAsync(UUID uuid, String homeName) {
        if (plugin.getDatabaseManager().isMySQLEnabled()) {
            plugin.getDatabaseManager().executeUpdateAsync(
                "DELETE FROM ml_homes WHERE uuid = ? AND home_name = ?",
                uuid.toString(), homeName);
        } else if (dataConfig != null) {
            // YAML entries are only written on save, so removed homes must be cleared here
            dataConfig.set(uuid.toString() + "." + homeName, null);
        }
    }

    private void openHomesGUI(Player player, Map<String, Location> homes) {
        // Each call builds a new menu with its own page counter and home list.
        HomesGUI gui = new HomesGUI(player, homes);
        player.openInventory(gui.getInventory());
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        if (!(sender instanceof Player player)) return Collections.emptyList();
        
        String cmd = command.getName().toLowerCase();
        if (args.length == 1 && (cmd.equals("home") || cmd.equals("delhome") || cmd.equals("edithome"))) {
            Map<String, Location> homes = playerHomes.getOrDefault(player.getUniqueId(), Collections.emptyMap());
            return homes.keySet().stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * A paged chest menu of one player's homes. build draws the current page, and handleClick
     * either turns the page or starts the same delayed, cancellable teleport that /home uses.
     */
    private class HomesGUI implements DallavioMenu {
        private final Inventory inventory;
        /**
         * A list taken when the menu opens. Homes added or removed later do not appear until the
         * menu is reopened, and paging indexes into this fixed order.
         */
        private final List<Map.Entry<String, Location>> homesList;
        private int page = 0;

        public HomesGUI(Player player, Map<String, Location> homes) {
            // 54 slots form six rows of nine, so slot 45 is the bottom-left corner and slot 53 the
            // bottom-right; these hold the page buttons.
            this.inventory = Bukkit.createInventory(this, 54, TextUtil.colorize("&8Homes de " + player.getName()));
            this.homesList = new ArrayList<>(homes.entrySet());
            build();
        }

        /**
         * Clears and redraws the whole inventory for the current page: border, one bed per home in
         * the content slots, then the two page buttons.
         */
        private void build() {
            inventory.clear();
            MenuUtil.fillBorder(inventory);
            int[] slots = MenuUtil.getContentSlots();
            // Pages are consecutive blocks of the list, as many homes per page as there are
            // content slots.
            int start = page * slots.length;
            
            // Stops at whichever runs out first, the slots or the remaining homes, so the last
            // page can be partly empty.
            for (int i = 0; i < slots.length && start + i < homesList.size(); i++) {
                Map.Entry<String, Location> entry = homesList.get(start + i);
                Location l = entry.getValue();
                inventory.setItem(slots[i], MenuUtil.createItem(Material.RED_BED, "&6" + entry.getKey(),
                        "&7Mundo: &f" + (l.getWorld() != null ? l.getWorld().getName() : "unknown"),
                        "&7Posición: &f" + (int)l.getX() + ", " + (int)l.getY() + ", " + (int)l.getZ(),
                        "",
                        "&aClick izquierdo para teleportarte"));
            }

            // Rounds up so a partial last page still counts. With, say, 10 content slots, 25 homes
            // give ceil(2.5) = 3 pages. Math.max keeps the display at least 1 when the list is
            // empty.
            int maxPages = (int) Math.ceil((double) homesList.size() / slots.length);
            inventory.setItem(45, MenuUtil.createPageItem(page > 0, false, page + 1, Math.max(1, maxPages)));
            // The next button is active only while homes remain beyond this page; the same test
            // guards slot 53 in handleClick.
            inventory.setItem(53, MenuUtil.createPageItem(start + slots.length < homesList.size(), true, page + 1, Math.max(1, maxPages)));
        }

        @Override
        public void handleClick(InventoryClickEvent event) {
            int slot = event.getRawSlot();
            Player player = (Player) event.getWhoClicked();
            
            // Page buttons are handled first. A click on an inactive button falls through, and its
            // slot is not a content slot, so nothing happens.
            if (slot == 45 && page > 0) {
                page--;
                build();
                return;
            }
            if (slot == 53 && (page + 1) * MenuUtil.getContentSlots().length < homesList.size()) {
                page++;
                build();
                return;
            }

            int[] slots = MenuUtil.getContentSlots();
            int index = -1;
            // Converts the raw slot into a position among the content slots. Clicks on the border
            // or outside the menu leave index at -1.
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == slot) {
                    index = i;
                    break;
                }
            }
            if (index == -1) return;
            
            // Maps the slot back to the list. On page 1, the fourth content slot is index 3, so
            // realIndex is slots.length + 3.
            int realIndex = (page * slots.length) + index;
            // Guards empty slots on a partly filled last page.
            if (realIndex >= homesList.size()) return;
            
            Location target = homesList.get(realIndex).getValue();
            String homeName = homesList.get(realIndex).getKey();
            
            // The menu is closed before the delay starts.
            player.closeInventory();
            player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(TextUtil.colorize(plugin.getLocaleManager().get("homes.stay-still"))));
            
            BukkitTask task = SchedulerUtil.runSyncLater(plugin, () -> {
                pendingTeleports.remove(player.getUniqueId());
                player.teleport(target);
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("homes.teleported", "{name}", homeName));
            }, cooldownSeconds * 20L);
            
            // Putting the task replaces and cancels any entry the player already had, the same way
            // /home does.
            BukkitTask old = pendingTeleports.put(player.getUniqueId(), task);
            if (old != null) old.cancel();
        }

        @NotNull
        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
