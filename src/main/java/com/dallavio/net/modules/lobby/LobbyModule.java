/*
 * Runs a server module that keeps named spawn points, a PvP cuboid and each player's last position
 * in data/data_lobby.yml, and reads its behaviour from the module configuration. The commands
 * /lobby and /spawn go through iniciarTeleport, then an optional boss-bar countdown, then
 * encolarOEjecutar, and finally either an immediate teleport or a queue drained by a repeating
 * task. Event handlers share UUID-keyed maps with the AFK, queue and countdown timers: moving
 * cancels a countdown, falling below voidY sends the player to the lobby, and player hits,
 * respawns and joins are all checked against the loaded settings. onEnable must load the data file
 * before the known players, because both read the same YAML object.
 */
package com.dallavio.net.modules.lobby;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.modules.BaseModule;
import com.dallavio.net.utils.SchedulerUtil;
import com.dallavio.net.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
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
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves as command executor, tab completer and event listener, so every handler and
 * both timers read and write the same fields.
 */
public class LobbyModule extends BaseModule implements CommandExecutor, TabCompleter, Listener {

    /**
     * Per-world PvP policy. DISABLED blocks hits, ENABLED allows them, ZONE_ONLY requires both
     * players inside the saved cuboid, and REGION checks named regions, falling back to the cuboid
     * when the region hook is not active.
     */
    private enum PvpMode { DISABLED, ENABLED, ZONE_ONLY, REGION }

    /**
     * An unrecognised mode string becomes DISABLED at load time, and a world with no entry at all
     * is refused by isPvpAllowed, so PvP is off unless a world opts in.
     */
    private static class WorldPvpConfig {
        PvpMode mode = PvpMode.DISABLED;
        List<String> pvpRegions = new ArrayList<>();
    }

    /**
     * One pending teleport waiting for the queue task. The arrival message is sent after the
     * teleport, and only when it is non-null and non-empty.
     */
    private static class TeleportRequest {
        final Player player;
        final Location destination;
        final String mensajeLlegada;

        TeleportRequest(Player player, Location destination, String mensajeLlegada) {
            this.player = player;
            this.destination = destination;
            this.mensajeLlegada = mensajeLlegada;
        }
    }

    /**
     * The radii are measured from x = 0, z = 0 of the world, not from where the player died. With
     * 100 and 5000 the point falls in a ring between those distances.
     */
    private static class RandomRespawnConfig {
        int radioMinimo = 100;
        int radioMaximo = 5000;
    }

    /**
     * Keys in these maps are lower-cased world or spawn names, so every lookup must lower-case its
     * key first. worldToModo maps a world to a spawn key in spawns.
     */
    private final Map<String, WorldPvpConfig> pvpWorldConfig = new HashMap<>();
    private final Map<String, Location> spawns = new HashMap<>();
    private final Map<String, String> worldToModo = new HashMap<>();
    private final Map<String, RandomRespawnConfig> randomRespawnWorlds = new HashMap<>();

    /**
     * The three countdown maps share one lifecycle per player: iniciarTeleport fills all three and
     * cancelarCountdown empties all three. This is why onPlayerMove can treat a key in
     * countdownTasks as meaning a countdown is running.
     */
    private final Map<UUID, BukkitTask> countdownTasks = new ConcurrentHashMap<>();
    private final Map<UUID, BossBar> countdownBossBars = new ConcurrentHashMap<>();
    private final Map<UUID, Location> countdownStartPos = new ConcurrentHashMap<>();

    /**
     * Holds a player for two ticks after a void rescue, so the move handler does not fire a second
     * teleport and fall damage can be cancelled.
     */
    private final Set<UUID> voidTeleporting = ConcurrentHashMap.newKeySet();

    /**
     * Position at the last AFK check and the ticks spent without moving. Both are reset on join,
     * on movement and after a kick.
     */
    private final Map<UUID, Location> afkLastPos = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> afkCounter = new ConcurrentHashMap<>();

    /**
     * First corner of a PvP cuboid chosen with /setpvpzone pos1. It is consumed by pos2 and
     * dropped on quit.
     */
    private final Map<UUID, Location> pendingPos1 = new ConcurrentHashMap<>();

    /**
     * Every UUID that has joined before. It is persisted under known-players and decides whether a
     * join counts as a first visit.
     */
    private final Set<UUID> knownPlayers = ConcurrentHashMap.newKeySet();

    /**
     * In-memory cache of quit positions. On a miss, onPlayerJoin falls back to last-pos.<uuid> in
     * the data file.
     */
    private final Map<UUID, Location> lastPositions = new ConcurrentHashMap<>();

    /**
     * Concurrent collections, but the shown code fills and drains them on the main thread.
     * processingTeleport holds a UUID only for the length of one queued teleport call.
     */
    private final ConcurrentLinkedQueue<TeleportRequest> teleportQueue = new ConcurrentLinkedQueue<>();
    private final Set<UUID> processingTeleport = ConcurrentHashMap.newKeySet();

    /**
     * Inclusive cuboid bounds. When set through /setpvpzone pos2 each min is at most its max.
     * pvpZoneSet is the switch that every check reads first.
     */
    private String pvpZoneWorld = null;
    private double pvpMinX, pvpMinY, pvpMinZ;
    private double pvpMaxX, pvpMaxY, pvpMaxZ;
    private boolean pvpZoneSet = false;
    private Location pvpSpawnLocation = null;

    /**
     * A player whose Y drops below this value is rescued by onPlayerMove.
     */
    private int voidY = -64;
    private boolean voidTeleportEnabled = true;
    private List<String> voidDisabledWorlds = new ArrayList<>();

    /**
     * Counted in ticks: 300 * 20 = 6000 ticks is five minutes, the same value loadConfig derives
     * from its default of 5 minutes.
     */
    private int afkTimeoutTicks = 300 * 20;
    private boolean afkKickEnabled = true;
    private BukkitTask afkTask = null;

    private boolean countdownEnabled = true;
    /**
     * Length of the countdown in seconds. It is turned into ticks (seconds * 20) when a countdown
     * starts.
     */
    private int countdownSeconds = 3;
    private BarColor countdownBarColor = BarColor.YELLOW;
    private BarStyle countdownBarStyle = BarStyle.SOLID;
    private String mensajeCancelado = "&cTeleport cancelado porque te moviste.";
    private String mensajeEspera = "&eTeleportando en &6{segundos} &esegundo(s)...";

    private boolean queueEnabled = true;
    /**
     * Up to maxSimultaneos requests are handled each time the queue task runs, and it runs every
     * ticksEntreUno ticks. With 3 and 10 that is 2 runs per second, so at most 6 teleports per
     * second.
     */
    private int maxSimultaneos = 3;
    private int ticksEntreUno = 10;
    private BukkitTask queueTask = null;

    private boolean spawnEventoEnabled = true;
    @SuppressWarnings("unused")
    private String mensajeEvento = "&6¡Hay un evento activo! Teleportando a la zona del evento.";

    private boolean randomRespawnEnabled = true;
    private boolean evitarPeligros = true;
    private int intentosMaximos = 10;

    private boolean spawnsPorModoEnabled = true;

    private FileConfiguration dataConfig;
    private File dataFile;

    public LobbyModule(DallavioCore plugin) {
        super(plugin, "Lobby", "Lobby, spawn, zona PvP, respawn aleatorio y AFK kick");
    }

    @Override
    public void onEnable() {
        // The order matters: settings come first so the timers start with the configured
        // intervals, and loadLocations creates dataConfig before loadKnownPlayers reads from it.
        loadConfig();
        loadLocations();
        loadKnownPlayers();
        startAfkTask();
        startQueueTask();

        registerCmd("lobby");
        registerCmd("spawn");
        registerCmd("setspawn");
        registerCmd("setpvpzone");
        registerCmd("setpvpspawn");
        registerCmd("afkkick");

        // Registering this instance activates every @EventHandler method below.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void onDisable() {
        // Listeners go first so no handler runs while the timers stop. Both save calls then write
        // the same file, the second one adding the known-player list.
        HandlerList.unregisterAll(this);
        stopAfkTask();
        stopQueueTask();
        cancelAllCountdowns();
        saveLocations();
        saveKnownPlayers();
    }

    @Override
    public void reload() {
        stopAfkTask();
        stopQueueTask();
        cancelAllCountdowns();
        loadConfig();
        loadLocations();
        startAfkTask();
        startQueueTask();
    }

    /**
     * A command missing from the plugin description returns null and is skipped without error.
     */
    private void registerCmd(String name) {
        PluginCommand cmd = plugin.getCommand(name);
        if (cmd != null) {
            cmd.setExecutor(this);
            cmd.setTabCompleter(this);
        }
    }

    private void loadConfig() {
        FileConfiguration c = getModuleConfig();
        // Without a module configuration the method returns here, and every field keeps its
        // current or default value.
        if (c == null) return;

        voidY = c.getInt("void-y-level", -64);
        voidTeleportEnabled = c.getBoolean("void-teleport.enabled", true);
        // World names are compared later in lower case, so entries in this list only match when
        // written in lower case.
        voidDisabledWorlds = c.getStringList("void-teleport.disabled-worlds");

        afkKickEnabled = c.getBoolean("afk-kick.enabled", true);
        int afkMinutes = c.getInt("afk-kick.timeout-minutes", 5);
        // Minutes to ticks: 5 * 60 * 20 = 6000.
        afkTimeoutTicks = afkMinutes * 60 * 20;

        countdownEnabled = c.getBoolean("teleport-countdown.enabled", true);
        countdownSeconds = c.getInt("teleport-countdown.segundos", 3);
        mensajeCancelado = c.getString("teleport-countdown.mensaje-cancelado", mensajeCancelado);
        mensajeEspera = c.getString("teleport-countdown.mensaje-espera", mensajeEspera);
        // The name is upper-cased before valueOf, so "red" works. An unknown name falls back to
        // YELLOW, and the next line falls back to SOLID in the same way.
        try { countdownBarColor = BarColor.valueOf(c.getString("teleport-countdown.bossbar.color", "YELLOW").toUpperCase()); }
        catch (IllegalArgumentException e) { countdownBarColor = BarColor.YELLOW; }
        try { countdownBarStyle = BarStyle.valueOf(c.getString("teleport-countdown.bossbar.estilo", "SOLID").toUpperCase()); }
        catch (IllegalArgumentException e) { countdownBarStyle = BarStyle.SOLID; }

        queueEnabled = c.getBoolean("teleport-queue.enabled", true);
        maxSimultaneos = c.getInt("teleport-queue.max-simultaneos", 3);
        ticksEntreUno = c.getInt("teleport-queue.ticks-entre-cada-uno", 10);

        spawnsPorModoEnabled = c.getBoolean("spawns-por-modo.enabled", true);
        // Maps are cleared before refilling, so a world removed from the configuration stops
        // applying after reload.
        worldToModo.clear();
        ConfigurationSection mundosSection = c.getConfigurationSection("spawns-por-modo.mundos");
        if (mundosSection != null) {
            for (String worldName : mundosSection.getKeys(false)) {
                // Both sides are lower-cased. The value is used directly as a key into spawns,
                // which also holds lower-case keys.
                worldToModo.put(worldName.toLowerCase(), mundosSection.getString(worldName, "").toLowerCase());
            }
        }

        spawnEventoEnabled = c.getBoolean("spawn-evento.enabled", true);
        mensajeEvento = c.getString("spawn-evento.mensaje", mensajeEvento);

        randomRespawnEnabled = c.getBoolean("respawn-aleatorio.enabled", true);
        evitarPeligros = c.getBoolean("respawn-aleatorio.evitar-peligros", true);
        intentosMaximos = c.getInt("respawn-aleatorio.intentos-maximos", 10);
        randomRespawnWorlds.clear();
        ConfigurationSection respawnSection = c.getConfigurationSection("respawn-aleatorio.mundos");
        if (respawnSection != null) {
            for (String worldName : respawnSection.getKeys(false)) {
                ConfigurationSection ws = respawnSection.getConfigurationSection(worldName);
                // A world entry that is a plain value rather than a section is skipped. Missing
                // radii default to 100 and 5000.
                if (ws == null) continue;
                RandomRespawnConfig rrc = new RandomRespawnConfig();
                rrc.radioMinimo = ws.getInt("radio-minimo", 100);
                rrc.radioMaximo = ws.getInt("radio-maximo", 5000);
                randomRespawnWorlds.put(worldName.toLowerCase(), rrc);
            }
        }

        pvpWorldConfig.clear();
        ConfigurationSection pvpSection = c.getConfigurationSection("pvp-worlds");
        if (pvpSection != null) {
            for (String worldName : pvpSection.getKeys(false)) {
                ConfigurationSection ws = pvpSection.getConfigurationSection(worldName);
                if (ws == null) continue;
                WorldPvpConfig cfg = new WorldPvpConfig();
                // Locale.ROOT keeps the upper-casing independent of the server locale before the
                // enum lookup.
                String modeStr = ws.getString("mode", "DISABLED").toUpperCase(Locale.ROOT);
                try { cfg.mode = PvpMode.valueOf(modeStr); } catch (IllegalArgumentException e) { cfg.mode = PvpMode.DISABLED; }
                cfg.pvpRegions = ws.getStringList("pvp-regions");
                pvpWorldConfig.put(worldName.toLowerCase(Locale.ROOT), cfg);
            }
        }
    }

    private void loadLocations() {
        // When the file is missing, its folder and an empty file are created. Any failure is only
        // logged, and loading continues with whatever loadConfiguration returns.
        dataFile = new File(plugin.getDataFolder(), "data/data_lobby.yml");
        if (!dataFile.exists()) {
            try {
                if (!dataFile.getParentFile().exists()) if (!dataFile.getParentFile().mkdirs()) plugin.getLogger().warning("[Lobby] No se pudo crear la carpeta data/.");
                if (!dataFile.createNewFile()) plugin.getLogger().warning("[Lobby] No se pudo crear data_lobby.yml.");
            } catch (IOException e) { plugin.getLogger().warning("[Lobby] Error creando data_lobby.yml: " + e.getMessage()); }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        // Spawns are read fresh from the file. An entry whose world is not loaded yields null in
        // loadLocationFromYML and is left out of the map.
        spawns.clear();
        ConfigurationSection spawnsSection = dataConfig.getConfigurationSection("spawns");
        if (spawnsSection != null) {
            for (String key : spawnsSection.getKeys(false)) {
                Location loc = loadLocationFromYML("spawns." + key);
                if (loc != null) spawns.put(key.toLowerCase(), loc);
            }
        }

        pvpSpawnLocation = loadLocationFromYML("pvpspawn");
        loadPvpZoneFromYML();
    }

    private void saveLocations() {
        // Does nothing until loadLocations has created dataConfig. Entries already in the file but
        // no longer in the map are left in place.
        if (dataConfig == null) return;
        for (Map.Entry<String, Location> entry : spawns.entrySet()) {
            saveLocationToYML("spawns." + entry.getKey(), entry.getValue());
        }
        if (pvpSpawnLocation != null) saveLocationToYML("pvpspawn", pvpSpawnLocation);
        if (pvpZoneSet) savePvpZoneToYML();
        else dataConfig.set("pvpzone", null);
        // Spawns, the PvP spawn and the zone are written into the loaded configuration before this
        // single save. A cleared zone is removed from the file, so it does not come back on the
        // next load.
        try { dataConfig.save(dataFile); } catch (IOException e) { plugin.getLogger().warning("[Lobby] Error guardando data_lobby.yml: " + e.getMessage()); }
    }

    private Location loadLocationFromYML(String path) {
        // A missing world name falls back to "world". If that world is not loaded, the result is
        // null rather than a Location with no world.
        if (dataConfig == null || !dataConfig.contains(path)) return null;
        String worldName = dataConfig.getString(path + ".world");
        World w = Bukkit.getWorld(worldName != null ? worldName : "world");
        if (w == null) return null;
        return new Location(w, dataConfig.getDouble(path + ".x"), dataConfig.getDouble(path + ".y"),
                dataConfig.getDouble(path + ".z"), (float) dataConfig.getDouble(path + ".yaw"),
                (float) dataConfig.getDouble(path + ".pitch"));
    }

    private void saveLocationToYML(String path, Location loc) {
        // Locations without a world are not written. Yaw and pitch are stored as doubles and cast
        // back to float when loaded.
        if (loc == null || loc.getWorld() == null) return;
        dataConfig.set(path + ".world", loc.getWorld().getName());
        dataConfig.set(path + ".x", loc.getX());
        dataConfig.set(path + ".y", loc.getY());
        dataConfig.set(path + ".z", loc.getZ());
        dataConfig.set(path + ".yaw", (double) loc.getYaw());
        dataConfig.set(path + ".pitch", (double) loc.getPitch());
    }

    private void loadPvpZoneFromYML() {
        if (dataConfig == null || !dataConfig.contains("pvpzone")) return;
        pvpZoneWorld = dataConfig.getString("pvpzone.world");
        pvpMinX = dataConfig.getDouble("pvpzone.minX"); pvpMinY = dataConfig.getDouble("pvpzone.minY"); pvpMinZ = dataConfig.getDouble("pvpzone.minZ");
        pvpMaxX = dataConfig.getDouble("pvpzone.maxX"); pvpMaxY = dataConfig.getDouble("pvpzone.maxY"); pvpMaxZ = dataConfig.getDouble("pvpzone.maxZ");
        // The zone counts as set only when a non-empty world name was stored. The bounds are read
        // whatever their values.
        pvpZoneSet = pvpZoneWorld != null && !pvpZoneWorld.isEmpty();
    }

    private void savePvpZoneToYML() {
        if (dataConfig == null) return;
        dataConfig.set("pvpzone.world", pvpZoneWorld); dataConfig.set("pvpzone.minX", pvpMinX); dataConfig.set("pvpzone.minY", pvpMinY); dataConfig.set("pvpzone.minZ", pvpMinZ);
        dataConfig.set("pvpzone.maxX", pvpMaxX); dataConfig.set("pvpzone.maxY", pvpMaxY); dataConfig.set("pvpzone.maxZ", pvpMaxZ);
    }

    private void loadKnownPlayers() {
        if (dataConfig == null) return;
        List<String> uuids = dataConfig.getStringList("known-players");
        for (String u : uuids) {
            // Malformed UUID strings are skipped one by one, so a single bad entry does not stop
            // the rest from loading. The set is not cleared first.
            try { knownPlayers.add(UUID.fromString(u)); } catch (Exception ignored) {}
        }
    }

    private void saveKnownPlayers() {
        if (dataConfig == null) return;
        List<String> list = new ArrayList<>();
        for (UUID u : knownPlayers) list.add(u.toString());
        dataConfig.set("known-players", list);
        try { dataConfig.save(dataFile); } catch (IOException e) { plugin.getLogger().warning("[Lobby] Error guardando known-players: " + e.getMessage()); }
    }

    private void markPlayerKnown(Player player) {
        knownPlayers.add(player.getUniqueId());
        // Each first join rewrites the whole data file, through saveKnownPlayers.
        saveKnownPlayers();
    }

    private void saveLastPosition(Player player) {
        Location loc = player.getLocation();
        // The copy keeps the cached position fixed after the player object moves on. The file copy
        // survives a restart, and write errors are ignored.
        lastPositions.put(player.getUniqueId(), loc.clone());
        if (dataConfig != null) {
            saveLocationToYML("last-pos." + player.getUniqueId(), loc);
            try { dataConfig.save(dataFile); } catch (IOException ignored) {}
        }
    }

    private void startAfkTask() {
        if (!afkKickEnabled) return;
        // Runs once per second (20 ticks) after a one-second delay, which is why each pass adds 20
        // to the counter.
        afkTask = SchedulerUtil.runSyncTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.hasPermission("dallavio.lobby.afk.bypass")) continue;
                UUID uuid = player.getUniqueId();
                Location cur = player.getLocation();
                Location last = afkLastPos.get(uuid);
                // The first sighting only stores a baseline, so counting starts on the next pass.
                if (last == null) { afkLastPos.put(uuid, cur.clone()); afkCounter.put(uuid, 0); continue; }
                // Movement of more than 0.05 blocks on any axis counts as activity. Turning the
                // view alone does not change X, Y or Z.
                boolean moved = Math.abs(cur.getX() - last.getX()) > 0.05 || Math.abs(cur.getY() - last.getY()) > 0.05 || Math.abs(cur.getZ() - last.getZ()) > 0.05;
                if (moved) { afkLastPos.put(uuid, cur.clone()); afkCounter.put(uuid, 0); continue; }
                int ticks = afkCounter.getOrDefault(uuid, 0) + 20; afkCounter.put(uuid, ticks);
                // The warning fires only when the counter equals exactly 600 ticks (30 seconds)
                // before the timeout. With 6000 ticks it is sent at 5400, that is after 270 idle
                // seconds.
                if (ticks == afkTimeoutTicks - 600) player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&eEstás AFK. Serás enviado al lobby en &c30 segundos &esi no te mueves."));
                // Both entries are removed before acting, so after a lobby teleport the next pass
                // sets a new baseline and counting starts over.
                if (ticks >= afkTimeoutTicks) { afkCounter.remove(uuid); afkLastPos.remove(uuid); ejecutarAfkKick(player); }
            }
        }, 20L, 20L);
    }

    private void stopAfkTask() {
        // Clearing the counters means that re-enabling starts every player from a fresh baseline.
        if (afkTask != null) { afkTask.cancel(); afkTask = null; } afkCounter.clear(); afkLastPos.clear();
    }

    private void ejecutarAfkKick(Player player) {
        Location lobby = spawns.get("lobby");
        // A player is sent to the lobby when it exists. Otherwise they are disconnected with the
        // locale text, parsed as section-sign legacy colour codes.
        if (lobby != null) { player.teleport(lobby); player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.afk-kicked")); }
        else player.kick(LegacyComponentSerializer.legacySection().deserialize(plugin.getLocaleManager().get("lobby.afk-kick-message")));
    }

    private void startQueueTask() {
        if (!queueEnabled) return;
        queueTask = SchedulerUtil.runSyncTimer(plugin, () -> {
            if (teleportQueue.isEmpty()) return;
            int procesados = 0;
            // Offline requests are dropped without counting toward maxSimultaneos, so they do not
            // use up a slot in the run.
            while (!teleportQueue.isEmpty() && procesados < maxSimultaneos) {
                TeleportRequest req = teleportQueue.poll();
                if (req == null) break;
                if (!req.player.isOnline()) continue;
                processingTeleport.add(req.player.getUniqueId());
                req.player.teleport(req.destination);
                if (req.mensajeLlegada != null && !req.mensajeLlegada.isEmpty()) req.player.sendMessage(plugin.getPrefix() + TextUtil.colorize(req.mensajeLlegada));
                processingTeleport.remove(req.player.getUniqueId());
                procesados++;
            }
        }, ticksEntreUno, ticksEntreUno);
    }

    private void stopQueueTask() {
        // Requests still waiting are discarded together with the task.
        if (queueTask != null) { queueTask.cancel(); queueTask = null; } teleportQueue.clear();
    }

    private void cancelAllCountdowns() {
        for (Map.Entry<UUID, BukkitTask> entry : countdownTasks.entrySet()) { entry.getValue().cancel(); }
        countdownTasks.clear();
        // Bars are emptied and hidden so no player keeps a stale countdown on screen. No message
        // is sent.
        for (BossBar bar : countdownBossBars.values()) { bar.removeAll(); bar.setVisible(false); }
        countdownBossBars.clear();
        countdownStartPos.clear();
    }

    private void iniciarTeleport(Player player, Location destination, String mensajeLlegada) {
        // Any earlier countdown is cancelled first, so a player has at most one running.
        cancelarCountdown(player);
        // When countdowns are off, or the player holds the bypass permission, the request goes
        // straight to the queue step.
        if (!countdownEnabled || player.hasPermission("dallavio.spawn.bypass-countdown")) {
            encolarOEjecutar(player, destination, mensajeLlegada); return;
        }
        // The starting point is the reference used by onPlayerMove to detect walking away.
        countdownStartPos.put(player.getUniqueId(), player.getLocation().clone());
        BossBar bar = Bukkit.createBossBar(TextUtil.colorize("&eTeleportando en &6" + countdownSeconds + " &esegundo(s)..."), countdownBarColor, countdownBarStyle);
        bar.addPlayer(player); bar.setProgress(1.0); countdownBossBars.put(player.getUniqueId(), bar);
        player.sendMessage(plugin.getPrefix() + TextUtil.colorize(mensajeEspera.replace("{segundos}", String.valueOf(countdownSeconds))));
        // The one-element array lets the timer lambda change its tick count. With 3 seconds,
        // totalTicks is 60.
        final int[] tick = {0}; final int totalTicks = countdownSeconds * 20;
        BukkitTask task = SchedulerUtil.runSyncTimer(plugin, () -> {
            if (!player.isOnline()) { cancelarCountdown(player); return; }
            tick[0]++;
            // At tick 30 of 60 the bar shows 0.5. With 0 seconds, totalTicks is 0, the division
            // gives infinity and the clamp keeps progress at 0.
            double progress = 1.0 - ((double) tick[0] / totalTicks);
            bar.setProgress(Math.max(0, progress));
            // The title changes only on whole seconds: tick 20 gives 3 - 1 = 2, tick 40 gives 1,
            // and tick 60 gives 0, which is skipped because the teleport fires then.
            int segundosRestantes = countdownSeconds - (tick[0] / 20);
            if (tick[0] % 20 == 0 && segundosRestantes > 0) bar.setTitle(TextUtil.colorize("&eTeleportando en &6" + segundosRestantes + " &esegundo(s)..."));
            // cancelarCountdown stops this task and removes the bar before the hand-off, so the
            // body does not run again. With 0 seconds this happens on the first tick.
            if (tick[0] >= totalTicks) { cancelarCountdown(player); encolarOEjecutar(player, destination, mensajeLlegada); }
        }, 1L, 1L);
        countdownTasks.put(player.getUniqueId(), task);
    }

    private void cancelarCountdown(Player player) {
        UUID uuid = player.getUniqueId();
        // Each removal is null-checked, so calling this with no countdown running is harmless.
        BukkitTask task = countdownTasks.remove(uuid); if (task != null) task.cancel();
        BossBar bar = countdownBossBars.remove(uuid); if (bar != null) { bar.removeAll(); bar.setVisible(false); }
        countdownStartPos.remove(uuid);
    }

    private void encolarOEjecutar(Player player, Location destination, String mensajeLlegada) {
        // With the queue disabled, or with the bypass permission, the player is teleported and
        // messaged in the same tick. Otherwise the request waits for the queue task.
        if (!queueEnabled || player.hasPermission("dallavio.spawn.bypass-queue")) {
            player.teleport(destination);
            if (mensajeLlegada != null && !mensajeLlegada.isEmpty()) player.sendMessage(plugin.getPrefix() + TextUtil.colorize(mensajeLlegada));
            return;
        }
        teleportQueue.add(new TeleportRequest(player, destination, mensajeLlegada));
    }

    /**
     * Returns the first match of: an active event location, the spawn mapped to the player's
     * world, the "spawn" entry, and finally the world's own spawn. The result is therefore never
     * null.
     */
    private Location resolverSpawn(Player player) {
        if (spawnEventoEnabled) {
            Location eventoLoc = getEventoActivoLocation(player);
            if (eventoLoc != null) { player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.evento-spawn")); return eventoLoc; }
        }
        if (spawnsPorModoEnabled) {
            String worldName = player.getWorld().getName().toLowerCase();
            String modo = worldToModo.get(worldName);
            // For example, world "BedWars" becomes "bedwars". If that maps to "bw",
            // spawns.get("bw") is used, and when "bw" has no spawn the lookup falls through.
            if (modo != null) { Location modoSpawn = spawns.get(modo); if (modoSpawn != null) return modoSpawn; }
        }
        Location global = spawns.get("spawn");
        return global != null ? global : player.getWorld().getSpawnLocation();
    }

    /**
     * Follows a reflective chain of public no-argument methods: static getInstance,
     * getEventosManager, getEventoActivo, getUbicacion. A missing plugin, missing method, thrown
     * exception, null link or non-Location result all give null.
     */
    private Location getEventoActivoLocation(Player player) {
        try {
            Plugin extrasPlugin = Bukkit.getPluginManager().getPlugin("DallavioExtras");
            if (extrasPlugin == null || !extrasPlugin.isEnabled()) return null;
            Class<? extends Plugin> extrasClass = extrasPlugin.getClass();
            Method getInstance = extrasClass.getMethod("getInstance");
            // The receiver is null because getInstance is called as a static method.
            Object instance = getInstance.invoke(null);
            Method getEventosManager = instance.getClass().getMethod("getEventosManager");
            Object eventosManager = getEventosManager.invoke(instance);
            if (eventosManager == null) return null;
            Method getEventoActivo = eventosManager.getClass().getMethod("getEventoActivo");
            Object eventoActivo = getEventoActivo.invoke(eventosManager);
            if (eventoActivo == null) return null;
            Method getUbicacion = eventoActivo.getClass().getMethod("getUbicacion");
            Object loc = getUbicacion.invoke(eventoActivo);
            if (!(loc instanceof Location location)) return null;
            return location;
        } catch (Exception e) { return null; }
    }

    private Location calcularRespawnAleatorio(World world, RandomRespawnConfig cfg) {
        Random random = new Random();
        // With intentosMaximos at zero or below the loop never runs and null is returned. The
        // respawn handler then keeps the server's default location.
        for (int i = 0; i < intentosMaximos; i++) {
            double angulo = random.nextDouble() * 2 * Math.PI;
            // Radius is uniform between min and max. With 100 and 5000 and a random 0.5, it is 100
            // + 0.5 * 4900 = 2550.
            double radio = cfg.radioMinimo + random.nextDouble() * (cfg.radioMaximo - cfg.radioMinimo);
            // The int cast truncates toward zero, so -1234.7 becomes -1234. Y is one above the
            // highest block, so the feet sit on top of the surface.
            int x = (int) (radio * Math.cos(angulo)); int z = (int) (radio * Math.sin(angulo)); int y = world.getHighestBlockYAt(x, z) + 1;
            // Candidates at or beyond the world's height limits are discarded and count as a used
            // attempt.
            if (y <= world.getMinHeight() || y >= world.getMaxHeight()) continue;
            // Adding 0.5 centres the player on the block.
            Location candidate = new Location(world, x + 0.5, y, z + 0.5);
            if (!evitarPeligros) return candidate;
            if (!esPeligroso(candidate)) return candidate;
        }
        return null;
    }

    private boolean esPeligroso(Location loc) {
        if (loc.getWorld() == null) return true;
        Material feetBlock = loc.getBlock().getType();
        Material headBlock = loc.clone().add(0, 1, 0).getBlock().getType();
        Material floorBlock = loc.clone().subtract(0, 1, 0).getBlock().getType();
        if (feetBlock == Material.LAVA || headBlock == Material.LAVA) return true;
        // Water at the feet is refused when it is more than 5 blocks below the highest block of
        // that column.
        if (feetBlock == Material.WATER && loc.getY() < loc.getWorld().getHighestBlockYAt(loc.getBlockX(), loc.getBlockZ()) - 5) return true;
        // Feet and head must both be air or water, and the block underneath must be solid ground:
        // not air, lava or water.
        if (feetBlock != Material.AIR && feetBlock != Material.WATER) return true;
        if (headBlock != Material.AIR && headBlock != Material.WATER) return true;
        if (floorBlock == Material.AIR || floorBlock == Material.LAVA || floorBlock == Material.WATER) return true;
        return false;
    }

    private boolean isPvpAllowed(Player attacker, Player victim) {
        // Only the attacker's world selects the policy. The victim's world is used only through
        // the position checks.
        String worldName = attacker.getWorld().getName().toLowerCase(Locale.ROOT);
        WorldPvpConfig cfg = pvpWorldConfig.get(worldName);
        if (cfg == null) return false;
        return switch (cfg.mode) {
            case DISABLED -> false;
            case ENABLED -> true;
            // Both players must be inside the cuboid. A hit from outside into the zone, or from
            // inside out of it, is refused.
            case ZONE_ONLY -> pvpZoneSet && isInPvpCube(attacker.getLocation()) && isInPvpCube(victim.getLocation());
            case REGION -> {
                if (cfg.pvpRegions.isEmpty()) yield false;
                // With the region hook, each player must stand in at least one listed region.
                // Without it, the cuboid test below decides.
                if (plugin.getHookManager().isWorldGuardHooked()) yield isInAnyPvpRegion(attacker, cfg.pvpRegions) && isInAnyPvpRegion(victim, cfg.pvpRegions);
                yield pvpZoneSet && isInPvpCube(attacker.getLocation()) && isInPvpCube(victim.getLocation());
            }
        };
    }

    private boolean isInAnyPvpRegion(Player player, List<String> regions) {
        // Any exception from the hook counts as not being in a region, which denies the hit.
        try { return plugin.getHookManager().isInRegion(player, regions); }
        catch (Exception e) { return false; }
    }

    private boolean isInPvpCube(Location loc) {
        if (!pvpZoneSet || pvpZoneWorld == null || loc.getWorld() == null) return false;
        // The world name comparison is case-sensitive and uses the name stored when the zone was
        // set. All six bounds are inclusive.
        if (!loc.getWorld().getName().equals(pvpZoneWorld)) return false;
        double x = loc.getX(), y = loc.getY(), z = loc.getZ();
        return x >= pvpMinX && x <= pvpMaxX && y >= pvpMinY && y <= pvpMaxY && z >= pvpMinZ && z <= pvpMaxZ;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Joining resets the AFK state, so time spent offline never counts toward a kick.
        afkLastPos.put(uuid, player.getLocation().clone());
        afkCounter.put(uuid, 0);
        // A first visit is recorded, which writes the file at once, before the delayed lobby
        // teleport. Nothing moves a new player if no lobby is set.
        if (!knownPlayers.contains(uuid)) {
            markPlayerKnown(player);
            // Both delayed teleports wait 5 ticks and are skipped if the player has already left.
            SchedulerUtil.runSyncLater(plugin, () -> {
                if (!player.isOnline()) return;
                Location lobby = spawns.get("lobby");
                if (lobby != null) { player.teleport(lobby); player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.welcome-first")); }
            }, 5L);
        } else {
            Location last = lastPositions.get(uuid);
            // On a cache miss the position is read from the file and cached. A saved world that is
            // no longer loaded yields no teleport.
            if (last == null && dataConfig != null) { Location dataLoc = loadLocationFromYML("last-pos." + uuid); if (dataLoc != null) lastPositions.put(uuid, dataLoc); last = lastPositions.get(uuid); }
            if (last != null) {
                Location finalLast = last;
                SchedulerUtil.runSyncLater(plugin, () -> { if (player.isOnline()) player.teleport(finalLast); }, 5L);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // MONITOR runs this after other handlers. Saving the position writes the data file on
        // every quit. Queued requests stay in the queue but are skipped as offline.
        saveLastPosition(player);
        cancelarCountdown(player);
        afkLastPos.remove(uuid); afkCounter.remove(uuid); pendingPos1.remove(uuid);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Only horizontal movement beyond 0.15 blocks cancels the countdown, so jumping or falling
        // in place does not. The position is read from the player rather than from the event.
        if (countdownTasks.containsKey(uuid)) {
            Location start = countdownStartPos.get(uuid);
            Location current = player.getLocation();
            if (start != null) {
                boolean movio = Math.abs(current.getX() - start.getX()) > 0.15 || Math.abs(current.getZ() - start.getZ()) > 0.15;
                // The return means the void check is skipped for the move event that cancelled the
                // countdown.
                if (movio) { cancelarCountdown(player); player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.countdown-cancelled")); return; }
            }
        }
        if (!voidTeleportEnabled) return;
        if (voidDisabledWorlds.contains(player.getWorld().getName().toLowerCase())) return;
        // Prevents a second rescue while the first teleport is still settling.
        if (voidTeleporting.contains(uuid)) return;
        if (player.getLocation().getY() < voidY) {
            // Destination order is lobby, then "spawn", then the spawn of the current world.
            Location dest = spawns.getOrDefault("lobby", spawns.getOrDefault("spawn", player.getWorld().getSpawnLocation()));
            // Fall distance is reset both before and after the teleport, so the distance built up
            // while falling does not carry to the landing.
            voidTeleporting.add(uuid); player.setFallDistance(0f); player.teleport(dest); player.setFallDistance(0f);
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.void-teleport"));
            // The guard lasts 2 ticks, and during that window onFallDamage cancels fall damage.
            SchedulerUtil.runSyncLater(plugin, () -> voidTeleporting.remove(uuid), 2L);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onFallDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        // Only fall damage, and only during the two-tick window after a void rescue, is cancelled.
        if (voidTeleporting.contains(player.getUniqueId())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPvpDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        if (!(event.getDamager() instanceof Player attacker)) return;
        // The bypass depends on the attacker's permission only.
        if (attacker.hasPermission("dallavio.pvp.bypass")) return;
        if (!isPvpAllowed(attacker, victim)) {
            event.setCancelled(true);
            attacker.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.pvp-denied"));
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        if (!randomRespawnEnabled) return;
        Player player = event.getPlayer();
        String worldName = player.getWorld().getName().toLowerCase();
        RandomRespawnConfig cfg = randomRespawnWorlds.get(worldName);
        if (cfg == null) return;
        Location randomLoc = calcularRespawnAleatorio(player.getWorld(), cfg);
        // The event keeps its default respawn location unless a safe point is found within the
        // allowed attempts.
        if (randomLoc != null) event.setRespawnLocation(randomLoc);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Every command requires a player sender. Each branch returns true, so the server never
        // prints the usage text.
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.players-only")); return true; }
        switch (command.getName().toLowerCase()) {
            case "lobby" -> {
                if (!player.hasPermission("dallavio.lobby.use")) { noPerm(player); return true; }
                Location lobby = spawns.get("lobby");
                if (lobby == null) { player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.not-set")); return true; }
                iniciarTeleport(player, lobby, plugin.getLocaleManager().get("lobby.teleported"));
            }
            case "spawn" -> {
                if (!player.hasPermission("dallavio.spawn.use")) { noPerm(player); return true; }
                Location destino = resolverSpawn(player);
                iniciarTeleport(player, destino, plugin.getLocaleManager().get("lobby.spawn-teleported"));
            }
            case "setspawn" -> {
                if (!player.hasPermission("dallavio.spawn.set")) { noPerm(player); return true; }
                // With no argument the key is "spawn". Keys are lower-cased to match lookups such
                // as resolverSpawn.
                String tipo = args.length > 0 ? args[0].toLowerCase() : "spawn";
                // The clone keeps the stored point fixed. saveLocations then writes every spawn,
                // the PvP spawn and the zone.
                spawns.put(tipo, player.getLocation().clone());
                saveLocations();
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.spawn-set-modo",
                        "{modo}", tipo, "{location}", formatLoc(player.getLocation())));
            }
            case "setpvpzone" -> {
                if (!player.hasPermission("dallavio.pvp.admin")) { noPerm(player); return true; }
                if (args.length == 0) { player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /setpvpzone <pos1|pos2|clear>")); return true; }
                switch (args[0].toLowerCase()) {
                    // The first corner is kept in memory per player until pos2, and is lost on
                    // quit.
                    case "pos1" -> { pendingPos1.put(player.getUniqueId(), player.getLocation().clone());
                        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.pvpzone-pos1", "{location}", formatLoc(player.getLocation()))); }
                    case "pos2" -> {
                        // remove() uses up the first corner even when an error follows, so pos1
                        // must be set again after a failure.
                        Location pos1 = pendingPos1.remove(player.getUniqueId());
                        if (pos1 == null) { player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.pvpzone-error-pos1")); return true; }
                        if (!pos1.getWorld().getName().equals(player.getWorld().getName())) { player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.pvpzone-error-world")); return true; }
                        Location pos2 = player.getLocation();
                        pvpZoneWorld = pos1.getWorld().getName();
                        // The corners are normalised per axis. pos1 (10, 64, -5) and pos2 (-3, 70,
                        // 8) give min (-3, 64, -5) and max (10, 70, 8).
                        pvpMinX = Math.min(pos1.getX(), pos2.getX()); pvpMinY = Math.min(pos1.getY(), pos2.getY()); pvpMinZ = Math.min(pos1.getZ(), pos2.getZ());
                        pvpMaxX = Math.max(pos1.getX(), pos2.getX()); pvpMaxY = Math.max(pos1.getY(), pos2.getY()); pvpMaxZ = Math.max(pos1.getZ(), pos2.getZ());
                        pvpZoneSet = true; saveLocations();
                        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.pvpzone-defined", "{world}", pvpZoneWorld));
                    }
                    // Setting the flag to false makes saveLocations delete the pvpzone section
                    // from the file.
                    case "clear" -> { pvpZoneSet = false; pvpZoneWorld = null; saveLocations();
                        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.pvpzone-cleared")); }
                    default -> player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.pvpzone-options"));
                }
            }
            case "setpvpspawn" -> {
                if (!player.hasPermission("dallavio.pvp.admin")) { noPerm(player); return true; }
                pvpSpawnLocation = player.getLocation().clone(); saveLocations();
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.pvpspawn-set", "{location}", formatLoc(pvpSpawnLocation)));
            }
            case "afkkick" -> {
                if (!player.hasPermission("dallavio.lobby.afk.admin")) { noPerm(player); return true; }
                if (args.length == 0) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.afk-header"));
                    player.sendMessage(TextUtil.colorize("  &eEstado: " + (afkKickEnabled ? "&aActivo" : "&cInactivo")));
                    // Integer division shows whole minutes: 6000 / 1200 = 5.
                    player.sendMessage(TextUtil.colorize("  &eTiempo: &f" + (afkTimeoutTicks / 1200) + " minuto(s)"));
                    player.sendMessage(TextUtil.colorize("  &7Usa: &e/afkkick toggle &7| &e/afkkick time <minutos>"));
                    return true;
                }
                switch (args[0].toLowerCase()) {
                    // The toggle only changes the running state in memory and does not write it to
                    // the configuration, so reload restores the configured value.
                    case "toggle" -> { afkKickEnabled = !afkKickEnabled; if (afkKickEnabled) startAfkTask(); else stopAfkTask();
                        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get(afkKickEnabled ? "lobby.afk-toggle-on" : "lobby.afk-toggle-off")); }
                    case "time" -> { if (args.length < 2) { player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /afkkick time <minutos>")); return true; }
                        // Values outside 1–60 are refused. The new timeout is read by the running
                        // task on its next pass but is not saved, so reload restores the
                        // configured value.
                        try { int mins = Integer.parseInt(args[1]); if (mins < 1 || mins > 60) { player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.afk-invalid-range")); return true; }
                            afkTimeoutTicks = mins * 60 * 20; player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.afk-time-set", "{minutos}", String.valueOf(mins)));
                        } catch (NumberFormatException e) { player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.afk-invalid-number")); } }
                    default -> player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("lobby.afk-options"));
                }
            }
        }
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        switch (cmd.getName().toLowerCase()) {
            // World names are offered alongside existing spawn keys. Duplicates are removed by
            // distinct() below.
            case "setspawn" -> { if (args.length == 1) { completions.add("lobby"); completions.add("spawn"); completions.addAll(spawns.keySet()); Bukkit.getWorlds().forEach(w -> completions.add(w.getName())); } }
            case "setpvpzone" -> { if (args.length == 1) completions.addAll(Arrays.asList("pos1", "pos2", "clear")); }
            case "afkkick" -> { if (args.length == 1) completions.addAll(Arrays.asList("toggle", "time")); else if (args.length == 2 && args[0].equalsIgnoreCase("time")) completions.addAll(Arrays.asList("1", "2", "3", "5", "10", "15", "30")); }
        }
        // Suggestions are filtered case-insensitively by what has been typed for the last
        // argument.
        String prefix = args[args.length - 1].toLowerCase();
        return completions.stream().distinct().filter(s -> s.toLowerCase().startsWith(prefix)).collect(Collectors.toList());
    }

    private void noPerm(Player p) { p.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission")); }
    /**
     * Prints the world name and coordinates to one decimal, or a fixed word when the location has
     * no world.
     */
    private String formatLoc(Location loc) {
        if (loc.getWorld() == null) return "desconocida";
        return String.format("%s %.1f %.1f %.1f", loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ());
    }

    public Location getLobbyLocation() { return spawns.get("lobby"); }
    public Location getSpawnLocation() { return spawns.get("spawn"); }
    /**
     * Lower-cases the argument to match the stored keys. The key must be non-null.
     */
    public Location getSpawn(String modo) { return spawns.get(modo.toLowerCase()); }
    public Location getPvpSpawnLocation() { return pvpSpawnLocation; }
    public boolean isPvpZoneSet() { return pvpZoneSet; }
    /**
     * Tests the cuboid only and ignores the per-world PvP mode.
     */
    public boolean isPlayerInPvpZone(Player p) { return isInPvpCube(p.getLocation()); }
}
