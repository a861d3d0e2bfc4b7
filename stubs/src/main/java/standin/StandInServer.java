/* The stand-in server: not Paper, and no Minecraft. It does what a server does for a plug-in and no more:
 * loads the plug-in jar (or classes folder) named on the command line by its plugin.yml, enables it, then
 * reads console lines (see README) and prints what players see.
 * Usage: java -jar standin-server-all.jar <plugin jar|classes dir> [Vault] [PlaceholderAPI] [LuckPerms] [WorldGuard] */
package standin;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    private final File root;
    private final PrintStream out;
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private final YamlConfiguration playerData;
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("[console] " + strip(message)); }
        @Override public boolean hasPermission(String node) { return true; }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean isOp() { return true; }
    };

    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
        PlaceholderAPI.unregisterAll();
        worlds.put("world", new World("world", Material.GRASS_BLOCK));
        worlds.put("world_nether", new World("world_nether", Material.STONE));
        playerData = YamlConfiguration.loadConfiguration(new File(root, "players.yml"));
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: java -jar standin-server-all.jar <plugin jar|classes dir> [Vault] [PlaceholderAPI] [LuckPerms] [WorldGuard]");
            return;
        }
        StandInServer server = new StandInServer(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        server.start(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!server.dispatch(line)) return;
        }
        server.stop();
    }

    // ==================== Start and stop ====================

    public void start(File plugin, String... hooks) throws Exception {
        for (String hook : hooks) {
            if (hook.equalsIgnoreCase("LuckPerms")) LuckPermsStandIn.install();
            pluginManager.addPlugin(new HookPlugin(hook));
            print("[Server] Loaded stand-in plug-in " + hook);
        }
        loadPlugin(plugin);
        print("[Server] Done. Type a console line, or stop.");
    }

    private void loadPlugin(File path) throws Exception {
        YamlConfiguration yml;
        if (path.isDirectory()) {
            yml = YamlConfiguration.loadConfiguration(new File(path, "plugin.yml"));
        } else {
            try (JarFile jar = new JarFile(path);
                 Reader r = new InputStreamReader(jar.getInputStream(jar.getEntry("plugin.yml")), StandardCharsets.UTF_8)) {
                yml = YamlConfiguration.loadConfiguration(r);
            }
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        ClassLoader loader = new URLClassLoader(new URL[]{path.toURI().toURL()}, getClass().getClassLoader());
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()), logger(description.getName()));

        ConfigurationSection cmds = yml.getConfigurationSection("commands");
        if (cmds != null) for (String name : cmds.getKeys(false)) {
            commands.put(name.toLowerCase(), new PluginCommand(name, cmds.getStringList(name + ".aliases"),
                    cmds.getString(name + ".usage"), cmds.getString(name + ".permission"), plugin));
        }
        // Permission nodes hold dots, so they are read from the raw map rather than by path.
        if (yml.toMap().get("permissions") instanceof Map<?, ?> perms) perms.forEach((node, v) -> pluginManager.declarePermission(
                String.valueOf(node), v instanceof Map<?, ?> m && m.get("default") != null ? String.valueOf(m.get("default")) : "op"));

        pluginManager.addPlugin(plugin);
        loaded.add(plugin);
        print("[Server] Enabling " + description.getName() + " v" + description.getVersion());
        // Each plug-in is enabled right after it loads; Paper first loads every plug-in in its
        // plugins folder, ordered by their depend lists, and enables them afterwards.
        plugin.setEnabled(true);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getLogger("standin." + name);
        logger.setUseParentHandlers(false);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                print("[" + name + "] " + (r.getLevel().intValue() >= Level.WARNING.intValue() ? "WARN: " : "") + r.getMessage());
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    public void stop() {
        print("[Server] Stopping");
        for (Player p : new ArrayList<>(getOnlinePlayers())) quit(p);
        for (JavaPlugin p : loaded) p.setEnabled(false);
        scheduler.cancelTasks();
        savePlayers();
    }

    // ==================== Console ====================

    /** Runs one console line; false once the server stops. */
    public boolean dispatch(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty()) return true;
        try {
            switch (a[0].toLowerCase()) {
                case "stop" -> { stop(); return false; }
                case "join" -> join(a[1]);
                case "quit" -> quit(online(a[1]));
                case "op", "deop" -> { known(a[1]).setOp(a[0].equalsIgnoreCase("op")); print("[Server] " + a[0] + " " + a[1]); }
                case "perm" -> {
                    known(a[1]).setPermission(a[2], a.length < 4 || Boolean.parseBoolean(a[3]));
                    print("[Server] " + a[1] + " " + a[2] + " = " + (a.length < 4 || Boolean.parseBoolean(a[3])));
                }
                case "tick" -> { int n = a.length > 1 ? Integer.parseInt(a[1]) : 1; for (int i = 0; i < n; i++) scheduler.tick(); }
                case "move" -> move(online(a[1]), a);
                case "where" -> print("[Server] " + a[1] + " is at " + online(a[1]).getLocation());
                case "tab" -> tab(line.substring(line.indexOf('/') + 1), a[1]);
                case "console" -> command(console, line.substring(line.indexOf('/') + 1));
                case "world" -> {
                    worlds.put(a[1], new World(a[1], a.length > 2 ? Material.valueOf(a[2].toUpperCase()) : Material.GRASS_BLOCK));
                    print("[Server] World " + a[1] + " created");
                }
                case "setblock" -> {
                    getWorld(a[1]).setType(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), Material.valueOf(a[5].toUpperCase()));
                    print("[Server] Block set");
                }
                case "hand" -> {
                    online(a[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(a[2].toUpperCase())));
                    print("[Server] " + a[1] + " holds " + a[2].toUpperCase());
                }
                case "death" -> death(online(a[1]), a.length > 2 ? a[2] : "other");
                case "damage" -> damage(online(a[1]), online(a[2]));
                case "fall" -> {
                    EntityDamageEvent e = pluginManager.callEvent(new EntityDamageEvent(online(a[1]), EntityDamageEvent.DamageCause.FALL));
                    print("[damage] fall " + a[1] + ": " + (e.isCancelled() ? "cancelled" : "taken"));
                }
                case "respawn" -> respawn(online(a[1]));
                case "inv" -> inventory(online(a[1]));
                case "click" -> click(online(a[1]), Integer.parseInt(a[2]));
                case "entities" -> entities(getWorld(a[1]));
                case "chunk" -> {
                    World w = getWorld(a[2]);
                    int x = Integer.parseInt(a[3]), z = Integer.parseInt(a[4]);
                    if (a[1].equalsIgnoreCase("unload")) w.unloadChunk(x, z);
                    else pluginManager.callEvent(new ChunkLoadEvent(new Chunk(w, x, z)));
                    print("[Server] Chunk " + x + " " + z + " of " + w.getName() + " " + a[1].toLowerCase() + "ed");
                }
                case "vault" -> vault(a);
                case "papi" -> print("[papi] " + PlaceholderAPI.setPlaceholders(online(a[1]), rest(line, 2)));
                case "lp" -> luckPerms(a, rest(line, 3));
                case "region" -> {
                    double[] p = Arrays.stream(a, 3, 9).mapToDouble(Double::parseDouble).toArray();
                    WorldGuard.getInstance().getPlatform().getRegionContainer()
                            .define(new ProtectedRegion(a[1], a[2], Arrays.copyOfRange(p, 0, 3), Arrays.copyOfRange(p, 3, 6)));
                    print("[Server] Region " + a[1] + " defined");
                }
                case "commands" -> sendCommands(online(a[1]));
                default -> {
                    if (line.contains("/")) command(online(a[0]), line.substring(line.indexOf('/') + 1));
                    else print("[Server] Unknown console line: " + line);
                }
            }
        } catch (RuntimeException e) {
            print("[Server] Error: " + e);
        }
        return true;
    }

    private void command(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        PluginCommand cmd = findCommand(parts[0]);
        if (cmd == null) { sender.sendMessage("Unknown command. Type \"/help\" for help."); return; }
        cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void tab(String commandLine, String who) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand cmd = findCommand(parts[0]);
        CommandSender sender = who.equalsIgnoreCase("console") ? console : online(who);
        List<String> result = cmd == null ? null : cmd.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        // When there is no command or the completer gives null, every online name is listed
        // unfiltered and unsorted; Bukkit keeps only names starting with the last word typed,
        // sorted.
        if (result == null) result = getOnlinePlayers().stream().map(Player::getName).toList();
        print("[tab] " + (result.isEmpty() ? "(none)" : String.join(", ", result)));
    }

    private PluginCommand findCommand(String label) {
        String l = label.toLowerCase();
        // Any prefix before the colon is dropped, so other:name finds name too; Bukkit accepts
        // only the owning plug-in's lowercased name as prefix.
        if (l.contains(":")) l = l.substring(l.indexOf(':') + 1);
        for (PluginCommand c : commands.values()) {
            if (c.getName().equalsIgnoreCase(l) || c.getAliases().stream().anyMatch(l::equalsIgnoreCase)) return c;
        }
        return null;
    }

    /**
     * Paper's getPluginCommand takes only a name and resolves it through the command map, aliases
     * included; here only the lowercased plugin.yml name matches, and only for the given owner.
     */
    public PluginCommand getPluginCommand(Plugin owner, String name) {
        PluginCommand c = commands.get(name.toLowerCase());
        return c != null && c.getPlugin() == owner ? c : null;
    }

    // ==================== Players ====================

    private Player known(String name) {
        Player p = players.get(name.toLowerCase());
        if (p != null) return p;
        p = new Player(this, name, worlds.get("world").getSpawnLocation());
        String path = p.getUniqueId().toString();
        if (playerData.contains(path)) {
            World w = getWorld(playerData.getString(path + ".world", "world"));
            if (w != null) p.setLocationQuietly(new Location(w, playerData.getDouble(path + ".x"), playerData.getDouble(path + ".y"), playerData.getDouble(path + ".z")));
            p.setOp(playerData.getBoolean(path + ".op", false));
            p.setPlayedBefore(true);
        }
        players.put(name.toLowerCase(), p);
        return p;
    }

    private Player online(String name) {
        Player p = players.get(name.toLowerCase());
        if (p == null || !p.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    public void join(String name) {
        Player p = known(name);
        if (p.isOnline()) { print("[Server] " + name + " is already online"); return; }
        p.setOnline(true);
        print("[Server] " + p.getName() + " joined at " + p.getLocation());
        pluginManager.callEvent(new PlayerJoinEvent(p));
        sendCommands(p);
    }

    public void quit(Player p) {
        if (!p.isOnline()) return;
        pluginManager.callEvent(new PlayerQuitEvent(p));
        p.setOnline(false);
        p.setPlayedBefore(true);
        p.closeInventory();
        print("[Server] " + p.getName() + " left");
        savePlayers();
    }

    /**
     * Place and op flag go to one players.yml that known reads back, whereas Paper keeps positions
     * in each world's player data and ops in ops.json.
     */
    private void savePlayers() {
        for (Player p : players.values()) {
            if (!p.hasPlayedBefore() && !p.isOnline()) continue;
            String path = p.getUniqueId().toString();
            Location l = p.getLocation();
            playerData.set(path + ".name", p.getName());
            playerData.set(path + ".world", l.getWorld().getName());
            playerData.set(path + ".x", l.getX());
            playerData.set(path + ".y", l.getY());
            playerData.set(path + ".z", l.getZ());
            playerData.set(path + ".op", p.isOp());
        }
        try { playerData.save(new File(root, "players.yml")); } catch (Exception e) { print("[Server] WARN: " + e); }
    }

    private void sendCommands(Player p) {
        TreeSet<String> names = new TreeSet<>();
        // Every command and alias is sent, bare and with the plug-in prefix, whatever the player's
        // permissions; Paper leaves out the commands a player may not use.
        for (PluginCommand c : commands.values()) {
            String ns = c.getPlugin().getName().toLowerCase(Locale.ROOT) + ":";
            names.add(c.getName()); names.add(ns + c.getName());
            for (String alias : c.getAliases()) { names.add(alias); names.add(ns + alias); }
        }
        p.print("commands: " + String.join(", ", p.getHandle().sendCommands(names)));
    }

    private void move(Player p, String[] a) {
        World w = a.length > 5 ? getWorld(a[5]) : p.getWorld();
        if (w == null) throw new IllegalArgumentException("no world " + a[5]);
        Location from = p.getLocation();
        Location to = new Location(w, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), from.getYaw(), from.getPitch());
        // The player stands at the new place while the event runs (the client has moved), and goes back when it is cancelled.
        p.setLocationQuietly(to);
        print("[Server] " + p.getName() + " moved to " + to);
        PlayerMoveEvent e = pluginManager.callEvent(new PlayerMoveEvent(p, from, to));
        if (e.isCancelled()) p.teleport(from);
    }

    private void death(Player victim, String by) {
        Player killer = players.containsKey(by.toLowerCase()) ? online(by) : null;
        EntityDamageEvent.DamageCause cause = killer != null ? EntityDamageEvent.DamageCause.ENTITY_ATTACK
                : by.equalsIgnoreCase("fall") ? EntityDamageEvent.DamageCause.FALL : EntityDamageEvent.DamageCause.CUSTOM;
        victim.setKiller(killer);
        victim.setLastDamageCause(killer != null ? new EntityDamageByEntityEvent(killer, victim, cause) : new EntityDamageEvent(victim, cause));
        PlayerDeathEvent e = pluginManager.callEvent(new PlayerDeathEvent(victim, victim.getName() + " died"));
        if (e.getDeathMessage() != null) broadcastMessage(e.getDeathMessage());
    }

    private void damage(Player attacker, Player victim) {
        EntityDamageByEntityEvent e = pluginManager.callEvent(
                new EntityDamageByEntityEvent(attacker, victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK));
        print("[damage] " + attacker.getName() + " -> " + victim.getName() + ": " + (e.isCancelled() ? "cancelled" : "hit"));
    }

    private void respawn(Player p) {
        PlayerRespawnEvent e = pluginManager.callEvent(new PlayerRespawnEvent(p, p.getWorld().getSpawnLocation()));
        p.setKiller(null);
        p.teleport(e.getRespawnLocation());
    }

    private void inventory(Player p) {
        Inventory inv = p.getOpenInventory();
        if (inv == null) { p.print("no menu open"); return; }
        p.print("menu: " + strip(inv.getTitle()));
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null) continue;
            String name = item.getItemMeta().getDisplayName();
            List<String> lore = item.getItemMeta().getLore();
            print("  slot " + i + ": " + item.getType() + (name != null ? " '" + strip(name) + "'" : "")
                    + (lore.isEmpty() ? "" : " [" + strip(String.join(" / ", lore)) + "]"));
        }
    }

    private void click(Player p, int slot) {
        Inventory inv = p.getOpenInventory();
        if (inv == null) { p.print("no menu open"); return; }
        InventoryClickEvent e = pluginManager.callEvent(new InventoryClickEvent(inv, slot, p));
        ItemStack item = slot >= 0 && slot < inv.getSize() ? inv.getItem(slot) : null;
        if (e.isCancelled()) p.print("click " + slot + ": cancelled");
        else if (item != null) { inv.setItem(slot, null); p.print("took " + item.getType() + " from slot " + slot); }
    }

    private void entities(World w) {
        print("[entities] " + w.getName() + ": " + w.getEntities().size());
        for (Entity e : w.getEntities()) {
            String what = e instanceof TextDisplay t ? "text='" + strip(t.getText()) + "'"
                    : e instanceof ItemDisplay i && i.getItemStack() != null ? "item=" + i.getItemStack().getType() : "";
            String scale = e instanceof Display d && d.getTransformation() != null
                    ? String.format(Locale.ROOT, " scale=%.2f", d.getTransformation().getScale().x) : "";
            print("  " + e.getType() + " " + e.getLocation() + " " + what + scale);
        }
    }

    private void vault(String[] a) {
        var reg = servicesManager.getRegistration(Economy.class);
        if (reg == null) { print("[vault] no Economy registered"); return; }
        Economy eco = reg.getProvider();
        boolean byPlayer = a[2].startsWith("player:");
        String name = byPlayer ? a[2].substring(7) : a[2];
        OfflinePlayer op = byPlayer ? getOfflinePlayer(name) : null;
        double amount = a.length > 3 ? Double.parseDouble(a[3]) : 0;
        String result = switch (a[1].toLowerCase()) {
            case "balance" -> String.valueOf(byPlayer ? eco.getBalance(op) : eco.getBalance(name));
            case "has" -> String.valueOf(byPlayer ? eco.has(op, amount) : eco.has(name, amount));
            case "withdraw" -> response(byPlayer ? eco.withdrawPlayer(op, amount) : eco.withdrawPlayer(name, amount));
            case "deposit" -> response(byPlayer ? eco.depositPlayer(op, amount) : eco.depositPlayer(name, amount));
            default -> "unknown call " + a[1];
        };
        print("[vault] " + eco.getName() + " " + a[1] + " " + a[2] + (a.length > 3 ? " " + a[3] : "") + " -> " + result);
    }

    private static String response(EconomyResponse r) {
        return r.type + " amount=" + r.amount + " balance=" + r.balance + (r.errorMessage != null ? " error=" + r.errorMessage : "");
    }

    /** The text of a console line after its first n words. */
    private static String rest(String line, int n) {
        String[] parts = line.trim().split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private void luckPerms(String[] a, String value) {
        if (pluginManager.getPlugin("LuckPerms") == null) { print("[lp] LuckPerms is not loaded"); return; }
        UUID id = known(a[1]).getUniqueId();
        if (a[2].equalsIgnoreCase("prefix")) LuckPermsStandIn.PREFIXES.put(id, value);
        else LuckPermsStandIn.GROUPS.put(id, value);
        print("[lp] " + a[1] + " " + a[2] + " = " + value);
    }

    // ==================== Server ====================

    public void print(String line) {
        lines.add(line);
        synchronized (out) { out.println(line); }
    }

    public List<String> getLines() { return lines; }

    public static String strip(String s) { return s == null ? "null" : s.replaceAll("§[0-9a-fk-orA-FK-ORxX]", ""); }

    @Override public String getName() { return "StandIn"; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    /**
     * Fixed at 20 here; Paper reads the limit from its server settings.
     */
    public int getMaxPlayers() { return 20; }
    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** An exact name first, then the online name it starts, as Bukkit.getPlayer does. */
    public Player getPlayer(String name) {
        Player best = null;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
            if (p.getName().toLowerCase().startsWith(name.toLowerCase()) && (best == null || p.getName().length() < best.getName().length())) best = p;
        }
        return best;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        // An unknown UUID gives null here, while Bukkit's getOfflinePlayer(UUID) always returns an
        // OfflinePlayer, even for someone who never joined.
        return null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = players.get(name.toLowerCase());
        if (p == null && playerData.contains(Player.offlineId(name).toString())) p = known(name);
        return p != null ? p : new Player(this, name, worlds.get("world").getSpawnLocation());
    }

    public int broadcastMessage(String message) {
        // The message is printed once to the console log rather than sent to each player, and the
        // count is of all online players; Bukkit returns how many recipients it reached.
        print("[broadcast] " + strip(message));
        return getOnlinePlayers().size();
    }
}
