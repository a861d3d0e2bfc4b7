/*
 * Manages floating holograms built from TextDisplay and ItemDisplay entities, stored in a YAML
 * data file and edited through the /holo command. The holograms map of HologramData is the saved
 * state. loadHolograms fills it from the file, and each command handler changes one entry, calls
 * spawnHologram to rebuild that hologram's entities, then calls saveHolograms to rewrite the whole
 * file. Spawned entities are tracked per hologram id in two maps, so they can be removed before a
 * rebuild and on hide, remove and disable. The entities are not persistent, so they are recreated
 * on enable, on reload and whenever a chunk holding a hologram loads.
 */
package com.dallavio.net.modules.holograms;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.modules.BaseModule;
import com.dallavio.net.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Color;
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
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * One object serves as module, command executor, tab completer and event listener, so all state
 * below is shared by the command handlers and the chunk-load handler.
 */
public class HologramsModule extends BaseModule implements CommandExecutor, TabCompleter, Listener {
    /**
     * Spawned text entities per hologram id. spawnHologram replaces an id's list as a whole, and
     * despawnHologram removes the id along with its entities.
     */
    private final Map<String, List<TextDisplay>> activeTextDisplays = new ConcurrentHashMap<>();
    /**
     * Spawned item entities per hologram id, kept in step with activeTextDisplays: both maps get
     * an id together in spawnHologram and lose it together in despawnHologram.
     */
    private final Map<String, List<ItemDisplay>> activeItemDisplays = new ConcurrentHashMap<>();
    /**
     * Hologram id to its data. This is the state written by saveHolograms, and each key is also
     * the YAML key under "holograms".
     */
    private final Map<String, HologramData> holograms = new ConcurrentHashMap<>();

    /**
     * Loaded by loadHolograms and reused by saveHolograms, so saving before the first load has no
     * config to write into.
     */
    private FileConfiguration dataConfig;
    private File dataFile;

    /**
     * Vertical step between lines at scale 1.0. spawnHologram multiplies it by the hologram's
     * scale.
     */
    private double defaultLineSpacing = 0.3;
    private int updateInterval = 100;
    /**
     * Starting lines for holograms made with /holo create, read from the module config.
     */
    private List<String> defaultLines = new ArrayList<>();

    /**
     * The two strings are the module name and description handed to BaseModule.
     */
    public HologramsModule(DallavioCore plugin) {
        super(plugin, "Holograms", "Sistema de hologramas con TextDisplay e ítems flotantes");
    }

    @Override
    public void onEnable() {
        // Settings come before loading and spawning because spawnHologram reads
        // defaultLineSpacing.
        loadModuleSettings();
        loadHolograms();
        spawnAll();
        // getCommand gives null when "holo" is not declared in the plugin description, and then
        // only the command wiring is skipped.
        PluginCommand cmd = plugin.getCommand("holo");
        if (cmd != null) {
            cmd.setExecutor(this);
            cmd.setTabCompleter(this);
        }
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void onDisable() {
        // The listener is unregistered first, so onChunkLoad stops spawning displays for this
        // module once shutdown begins.
        HandlerList.unregisterAll(this);
        // Display entities are removed here because they are rebuilt from the data file on the
        // next enable.
        despawnAll();
        saveHolograms();
    }

    @Override
    public void reload() {
        // despawnAll runs first because spawnAll only clears ids that are still in the reloaded
        // data. Displays of an id dropped from the file would otherwise remain in the world.
        despawnAll();
        loadModuleSettings();
        loadHolograms();
        spawnAll();
    }

    private void loadModuleSettings() {
        FileConfiguration config = getModuleConfig();
        // With no module config the current values are kept, which are the field defaults on first
        // load.
        if (config == null) return;

        defaultLineSpacing = config.getDouble("line-spacing", 0.3);
        updateInterval = config.getInt("update-interval", 100);
        // getStringList gives an empty list when the key is missing, and that case falls through
        // to the built-in default lines below.
        defaultLines = config.getStringList("default-lines");
        if (defaultLines.isEmpty()) {
            // Arrays.asList gives a fixed-size list. handleCreate copies it into a new ArrayList
            // before a hologram can edit its lines.
            defaultLines = Arrays.asList("&6Nuevo Holograma", "&7Edita con /holo edit");
        }
    }

    private void loadHolograms() {
        // Cleared so ids removed from the file since the last load do not survive a reload.
        holograms.clear();
        dataFile = new File(plugin.getDataFolder(), "data/data_holograms.yml");
        // A missing file is created empty. Failures are only logged, and loading goes on with
        // whatever loadConfiguration can read.
        if (!dataFile.exists()) {
            try {
                if (!dataFile.getParentFile().exists()) {
                    if (!dataFile.getParentFile().mkdirs()) {
                        plugin.getLogger().warning("[Hologramas] No se pudo crear la carpeta data/.");
                    }
                }
                if (!dataFile.createNewFile()) {
                    plugin.getLogger().warning("[Hologramas] No se pudo crear data_holograms.yml.");
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Error creando data_holograms.yml: " + e.getMessage());
            }
        }

        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection section = dataConfig.getConfigurationSection("holograms");
        // An empty or new file has no "holograms" section, and the module starts with no
        // holograms.
        if (section == null) {
            plugin.getLogger().info("Hologramas cargados: 0");
            return;
        }

        // getKeys(false) lists only the direct children, so each key is one hologram id.
        for (String key : section.getKeys(false)) {
            ConfigurationSection hs = section.getConfigurationSection(key);
            if (hs == null) continue;

            HologramData data = new HologramData();
            data.id = key;
            data.name = hs.getString("name", key);
            data.creator = hs.getString("creator", "Unknown");
            // Missing coordinates read as 0.0 and a missing line list as an empty list, so such a
            // hologram loads but spawns no entities.
            data.world = hs.getString("location.world", "world");
            data.x = hs.getDouble("location.x");
            data.y = hs.getDouble("location.y");
            data.z = hs.getDouble("location.z");
            data.createdAt = hs.getString("created-at", "");
            data.lines = hs.getStringList("lines");
            data.hidden = hs.getBoolean("hidden", false);
            // Scale is clamped to 0.1–10.0, the same range /holo scale accepts. A stored 25
            // becomes 10.0, and 0 becomes 0.1.
            data.scale = Math.max(0.1, Math.min(10.0, hs.getDouble("scale", 1.0)));
            holograms.put(key, data);
        }
        plugin.getLogger().info("Hologramas cargados: " + holograms.size());
    }

    private void saveHolograms() {
        // The section is cleared first because dataConfig still holds what was last loaded.
        // Without this, a removed hologram would be written back from the old section.
        dataConfig.set("holograms", null);
        for (Map.Entry<String, HologramData> entry : holograms.entrySet()) {
            HologramData d = entry.getValue();
            // The id is used as a YAML path segment, which is why create and copy refuse a name
            // containing ".": it would nest under extra sections.
            String p = "holograms." + d.id;
            dataConfig.set(p + ".name", d.name);
            dataConfig.set(p + ".creator", d.creator);
            dataConfig.set(p + ".location.world", d.world);
            dataConfig.set(p + ".location.x", d.x);
            dataConfig.set(p + ".location.y", d.y);
            dataConfig.set(p + ".location.z", d.z);
            dataConfig.set(p + ".created-at", d.createdAt);
            dataConfig.set(p + ".lines", d.lines);
            dataConfig.set(p + ".hidden", d.hidden);
            dataConfig.set(p + ".scale", d.scale);
        }

        try {
            // The whole file is rewritten on every change, and a failed write is only logged while
            // the in-memory state stays as edited.
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Error guardando data_holograms.yml: " + e.getMessage());
        }
    }

    private void spawnAll() {
        for (HologramData d : holograms.values()) {
            // Hidden holograms are skipped here, and spawnHologram would also return early for
            // them.
            if (!d.hidden) spawnHologram(d);
        }
    }

    private void despawnAll() {
        for (List<TextDisplay> list : activeTextDisplays.values()) {
            for (TextDisplay td : list) {
                // Entities already dead, for example gone with an unloaded chunk, are skipped and
                // only dropped from the map.
                if (td != null && !td.isDead()) td.remove();
            }
        }
        activeTextDisplays.clear();

        for (List<ItemDisplay> list : activeItemDisplays.values()) {
            for (ItemDisplay id : list) {
                if (id != null && !id.isDead()) id.remove();
            }
        }
        activeItemDisplays.clear();
    }

    /**
     * Rebuilds every display entity for one hologram from its data. Any existing entities for the
     * id are removed first, so calling it again after an edit, move or scale never leaves
     * duplicates behind. If the hologram is hidden or its world is not loaded, nothing is spawned
     * and the active maps keep no entry for the id.
     */
    private void spawnHologram(HologramData data) {
        // Runs before the world and hidden checks, so a hologram whose world is gone or that is
        // now hidden still loses its old entities.
        despawnHologram(data.id);
        World world = Bukkit.getWorld(data.world);
        if (world == null || data.hidden) return;

        List<TextDisplay> textDisplays = new ArrayList<>();
        List<ItemDisplay> itemDisplays = new ArrayList<>();

        // Spacing scales with the hologram. At the default 0.3 and scale 2.0 each text line steps
        // down 0.6, and an #ITEM line steps 0.72.
        double lineSpacing = defaultLineSpacing * data.scale;
        // The first line sits at data.y and later lines go downward. With lines "&6Title",
        // "#ITEM:DIAMOND", "&7x" at y=70 and scale 1, they land at 70, 69.7 and 69.34.
        double currentY = data.y;

        for (String rawLine : data.lines) {
            // Upper-casing is only for matching the prefixes case-insensitively, and text lines
            // keep their original spelling.
            String upper = rawLine.toUpperCase(Locale.ROOT);

            if (upper.startsWith("#ITEM:")) {
                // 6 is the length of "#ITEM:". The material name is upper-cased, so "#item:
                // diamond" looks up "DIAMOND".
                String matName = rawLine.substring(6).trim().toUpperCase(Locale.ROOT);
                ItemDisplay id = spawnItemDisplay(world, data.x, currentY, data.z, matName, data.scale, false);
                if (id != null) itemDisplays.add(id);
                // Full-size items take 1.2 times the normal step. Y moves even when the material
                // is unknown, so a bad item line leaves a gap.
                currentY -= lineSpacing * 1.2;

            } else if (upper.startsWith("#SMALLITEM:")) {
                // 11 is the length of "#SMALLITEM:". That prefix does not start with "#ITEM:", so
                // the branch order does not matter.
                String matName = rawLine.substring(11).trim().toUpperCase(Locale.ROOT);
                ItemDisplay id = spawnItemDisplay(world, data.x, currentY, data.z, matName, data.scale, true);
                if (id != null) itemDisplays.add(id);
                currentY -= lineSpacing;

            } else if (upper.equals("#EMPTY")) {
                currentY -= lineSpacing;

            } else {
                Location loc = new Location(world, data.x, currentY, data.z);
                // Any other line, including an empty string, becomes its own text entity with
                // colour codes converted by TextUtil.
                TextDisplay td = (TextDisplay) world.spawnEntity(loc, EntityType.TEXT_DISPLAY);
                td.setText(TextUtil.colorize(rawLine));
                // CENTER billboard turns the text to face each viewer on both axes.
                td.setBillboard(Display.Billboard.CENTER);
                td.setAlignment(TextDisplay.TextAlignment.CENTER);
                td.setSeeThrough(false);
                td.setShadowed(true);
                td.setDefaultBackground(false);
                // Alpha 0 gives a fully transparent background in place of the default one turned
                // off above.
                td.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
                float s = (float) data.scale;
                // Uniform scale on all three axes, with no translation or rotation.
                td.setTransformation(new Transformation(
                        new Vector3f(0, 0, 0),
                        new AxisAngle4f(0, 0, 0, 1),
                        new Vector3f(s, s, s),
                        new AxisAngle4f(0, 0, 0, 1)));
                // Non-persistent, so displays are not saved with the chunk. They exist only while
                // tracked here and are respawned from the data file on enable, reload and when
                // their chunk loads again, which avoids leftover copies after a restart.
                td.setPersistent(false);
                textDisplays.add(td);
                currentY -= lineSpacing;
            }
        }

        // Both lists are stored even when empty, so despawnHologram always finds the id after a
        // spawn.
        activeTextDisplays.put(data.id, textDisplays);
        activeItemDisplays.put(data.id, itemDisplays);
    }

    @Nullable
    private ItemDisplay spawnItemDisplay(World world, double x, double y, double z,
            String matName, double holoScale, boolean small) {
        // getMaterial needs the exact enum name, so a misspelled or legacy name returns null.
        Material mat = Material.getMaterial(matName);
        if (mat == null) {
            plugin.getLogger().warning("[Hologramas] Material desconocido: " + matName);
            return null;
        }

        Location loc = new Location(world, x, y, z);
        ItemDisplay display = (ItemDisplay) world.spawnEntity(loc, EntityType.ITEM_DISPLAY);
        display.setItemStack(new ItemStack(mat));
        // VERTICAL billboard turns the item only around the up axis, so it faces viewers while
        // staying upright.
        display.setBillboard(Display.Billboard.VERTICAL);
        display.setPersistent(false);

        // Items are drawn smaller than text at the same hologram scale: 0.6 for #ITEM and 0.25 for
        // #SMALLITEM, so scale 2.0 gives 1.2 and 0.5.
        float itemScale = (float) holoScale * (small ? 0.25f : 0.6f);
        display.setTransformation(new Transformation(
                new Vector3f(0, 0, 0),
                new AxisAngle4f(0, 0, 0, 1),
                new Vector3f(itemScale, itemScale, itemScale),
                new AxisAngle4f(0, 0, 0, 1)));

        return display;
    }

    private void despawnHologram(String id) {
        // remove() both fetches and unmaps the list, so a later spawn starts from an empty slot
        // for this id.
        List<TextDisplay> tds = activeTextDisplays.remove(id);
        if (tds != null) {
            for (TextDisplay td : tds) {
                if (td != null && !td.isDead()) td.remove();
            }
        }
        List<ItemDisplay> ids = activeItemDisplays.remove(id);
        if (ids != null) {
            for (ItemDisplay id2 : ids) {
                if (id2 != null && !id2.isDead()) id2.remove();
            }
        }
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // The server drops the non-persistent displays of a chunk that unloads, so the holograms
        // standing in a chunk that loads again are spawned anew (hidden ones stay despawned).
        for (HologramData d : holograms.values()) {
            // Block coordinates are floored, then shifted right by 4 to get the chunk index.
            // x=17.3 gives chunk 1, and x=-0.5 floors to -1 and gives chunk -1.
            if (d.world.equals(event.getWorld().getName()) && (int) Math.floor(d.x) >> 4 == event.getChunk().getX()
                    && (int) Math.floor(d.z) >> 4 == event.getChunk().getZ()) spawnHologram(d);
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Solo jugadores pueden usar el comando
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.players-only"));
            return true;
        }

        // A bare /holo shows the help menu, as an unknown subcommand does.
        if (args.length == 0) {
            sendHelpMenu(player);
            return true;
        }

        // Subcommands match case-insensitively. Each handler checks its own permission and
        // argument count.
        switch (args[0].toLowerCase()) {
            case "create":
                handleCreate(player, args);
                break;
            case "remove":
                handleRemove(player, args);
                break;
            case "edit":
                handleEdit(player, args);
                break;
            case "move":
                handleMove(player, args);
                break;
            case "moveto":
                handleMoveTo(player, args);
                break;
            case "tp":
                handleTp(player, args);
                break;
            case "hide":
                handleHide(player, args, true);
                break;
            case "unhide":
                handleHide(player, args, false);
                break;
            case "scale":
                handleScale(player, args);
                break;
            case "near":
                handleNear(player, args);
                break;
            case "copy":
                handleCopy(player, args);
                break;
            case "list":
                handleList(player);
                break;
            case "info":
                handleInfo(player, args);
                break;
            default:
                sendHelpMenu(player);
        }
        return true;
    }

    private void handleCreate(Player player, String[] args) {
        // Each handler checks its permission first, so a user without it gets the no-permission
        // message even with wrong arguments.
        if (!hasPerm(player, "create")) return;
        if (args.length < 2) {
            usage(player, "/holo create <nombre>");
            return;
        }
        // The name is used as the map key, the YAML key and the display name. A name already taken
        // is refused, so an existing hologram is never overwritten.
        String name = args[1];
        if (name.contains(".")) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.invalid-name"));
            return;
        }
        if (holograms.containsKey(name)) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.already-exists", "{name}", name));
            return;
        }

        HologramData data = new HologramData();
        data.id = name;
        data.name = name;
        data.creator = player.getName();
        data.world = player.getWorld().getName();
        data.x = player.getLocation().getX();
        // Placed 2 blocks above the player's feet, which sets the height of the first line.
        data.y = player.getLocation().getY() + 2;
        data.z = player.getLocation().getZ();
        data.createdAt = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Copied into a new list so edits to this hologram never change defaultLines or another
        // hologram's lines.
        data.lines = new ArrayList<>(defaultLines);
        data.hidden = false;
        data.scale = 1.0;
        holograms.put(name, data);
        // Spawned before saving, so the displays appear even if the file write fails.
        spawnHologram(data);
        saveHolograms();

        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.created", "{name}", name));
    }

    private void handleRemove(Player player, String[] args) {
        if (!hasPerm(player, "remove")) return;
        if (args.length < 2) {
            usage(player, "/holo remove <nombre>");
            return;
        }
        String name = args[1];
        if (!holograms.containsKey(name)) {
            notFound(player, name);
            return;
        }
        // Entities are removed before the data entry, while the id is still known to both maps.
        despawnHologram(name);
        holograms.remove(name);
        saveHolograms();
        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.removed", "{name}", name));
    }

    private void handleEdit(Player player, String[] args) {
        if (!hasPerm(player, "edit")) return;
        // At least four arguments are required, so args[3] always exists in every action below.
        // setline and insertline also need a fifth for the content.
        if (args.length < 4) {
            usage(player, "/holo edit <nombre> <setline|addline|removeline|insertline> ...");
            return;
        }

        String name = args[1];
        HologramData data = holograms.get(name);
        if (data == null) {
            notFound(player, name);
            return;
        }

        switch (args[2].toLowerCase()) {
            case "setline":
                if (args.length < 5) {
                    usage(player, "/holo edit <nombre> setline <num> <contenido>");
                    return;
                }
                int lineNum;
                try {
                    // Users give 1-based line numbers, turned here into list indices. "2" selects
                    // index 1.
                    lineNum = Integer.parseInt(args[3]) - 1;
                } catch (NumberFormatException e) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.invalid-number"));
                    return;
                }
                if (lineNum < 0 || lineNum >= data.lines.size()) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.line-out-of-range", "{max}", String.valueOf(data.lines.size())));
                    return;
                }
                // Everything after the line number is rejoined with single spaces. "/holo edit a
                // setline 2 &aHola mundo" sets index 1 to "&aHola mundo".
                data.lines.set(lineNum, String.join(" ", Arrays.copyOfRange(args, 4, args.length)));
                break;

            case "addline":
                // The text starts at args[3], since addline takes no number.
                data.lines.add(String.join(" ", Arrays.copyOfRange(args, 3, args.length)));
                break;

            case "removeline":
                int removeLine;
                try {
                    removeLine = Integer.parseInt(args[3]) - 1;
                } catch (NumberFormatException e) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.invalid-number"));
                    return;
                }
                if (removeLine < 0 || removeLine >= data.lines.size()) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.line-out-of-range", "{max}", String.valueOf(data.lines.size())));
                    return;
                }
                // remove(int) removes by index, because removeLine is a primitive int.
                data.lines.remove(removeLine);
                break;

            case "insertline":
                if (args.length < 5) {
                    usage(player, "/holo edit <nombre> insertline <num> <contenido>");
                    return;
                }
                int insertAt;
                try {
                    insertAt = Integer.parseInt(args[3]) - 1;
                } catch (NumberFormatException e) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.invalid-number"));
                    return;
                }
                // Out-of-range positions are clamped, not refused. With 3 lines, "10" becomes
                // index 3 and appends, while "0" becomes index 0 and inserts first.
                insertAt = Math.max(0, Math.min(data.lines.size(), insertAt));
                data.lines.add(insertAt, String.join(" ", Arrays.copyOfRange(args, 4, args.length)));
                break;

            default:
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.invalid-actions"));
                return;
        }

        // Reached only when an action changed the lines. Every error path above returns before the
        // rebuild and save.
        spawnHologram(data);
        saveHolograms();
        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.edited", "{name}", name));
    }

    private void handleMove(Player player, String[] args) {
        if (!hasPerm(player, "move")) return;
        if (args.length < 5) {
            usage(player, "/holo move <nombre> <x> <y> <z>  (usa ~ para relativo, ej: ~0 ~1 ~0)");
            return;
        }

        HologramData data = holograms.get(args[1]);
        if (data == null) {
            notFound(player, args[1]);
            return;
        }

        // All three are parsed before any is applied, so one bad coordinate leaves the position
        // unchanged.
        double x, y, z;
        try {
            // Each axis is resolved on its own. From (10, 64, 5), "~ ~1 100" gives (10, 65, 100).
            x = resolverCoordenada(args[2], data.x);
            y = resolverCoordenada(args[3], data.y);
            z = resolverCoordenada(args[4], data.z);
        } catch (NumberFormatException e) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.invalid-coords"));
            return;
        }
        data.x = x;
        data.y = y;
        data.z = z;

        spawnHologram(data);
        saveHolograms();
        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.moved", "{name}", data.name));
    }

    // Resolver coordenadas relativas con ~
    private double resolverCoordenada(String input, double actual) {
        // "~" alone keeps the current value. "~-1.5" from 64 gives 62.5, and text that is not a
        // number throws NumberFormatException to handleMove.
        if (input.startsWith("~")) {
            String rest = input.substring(1);
            if (rest.isEmpty()) return actual;
            return actual + Double.parseDouble(rest);
        }
        return Double.parseDouble(input);
    }

    private void handleMoveTo(Player player, String[] args) {
        // Shares the "move" permission with handleMove.
        if (!hasPerm(player, "move")) return;
        if (args.length < 2) {
            usage(player, "/holo moveto <nombre>");
            return;
        }

        HologramData data = holograms.get(args[1]);
        if (data == null) {
            notFound(player, args[1]);
            return;
        }

        // Unlike handleMove, this can change the world, and the height is 2 blocks above the
        // player as in create.
        data.world = player.getWorld().getName();
        data.x = player.getLocation().getX();
        data.y = player.getLocation().getY() + 2;
        data.z = player.getLocation().getZ();

        spawnHologram(data);
        saveHolograms();
        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.moved", "{name}", data.name));
    }

    private void handleTp(Player player, String[] args) {
        if (!hasPerm(player, "tp")) return;
        if (args.length < 2) {
            usage(player, "/holo tp <nombre>");
            return;
        }

        HologramData data = holograms.get(args[1]);
        if (data == null) {
            notFound(player, args[1]);
            return;
        }

        World world = Bukkit.getWorld(data.world);
        if (world == null) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.world-not-found"));
            return;
        }

        // Goes to the stored hologram point itself, which is the height of its first line.
        player.teleport(new Location(world, data.x, data.y, data.z));
        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.teleported", "{name}", data.name));
    }

    private void handleHide(Player player, String[] args, boolean hide) {
        // One permission covers both hide and unhide.
        if (!hasPerm(player, "hide")) return;
        if (args.length < 2) {
            usage(player, "/holo " + (hide ? "hide" : "unhide") + " <nombre>");
            return;
        }

        HologramData data = holograms.get(args[1]);
        if (data == null) {
            notFound(player, args[1]);
            return;
        }

        // The flag is saved even when unhiding finds the world unloaded. The hologram then spawns
        // on a later chunk load, enable or reload.
        data.hidden = hide;
        if (hide) despawnHologram(data.id);
        else spawnHologram(data);

        saveHolograms();
        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get(
                hide ? "holograms.hidden" : "holograms.unhidden", "{name}", data.name));
    }

    private void handleScale(Player player, String[] args) {
        if (!hasPerm(player, "scale")) return;
        if (args.length < 3) {
            usage(player, "/holo scale <nombre> <0.1-10.0>");
            return;
        }

        HologramData data = holograms.get(args[1]);
        if (data == null) {
            notFound(player, args[1]);
            return;
        }

        double newScale;
        try {
            newScale = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.invalid-scale"));
            return;
        }

        // Both bounds are inclusive, so 0.1 and 10.0 are accepted. This matches the clamp applied
        // when loading.
        if (newScale < 0.1 || newScale > 10.0) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.scale-out-of-range"));
            return;
        }

        // Captured before overwriting, only for the before-and-after message below.
        double oldScale = data.scale;
        data.scale = newScale;
        // Rebuilds all entities, so both the text size and the line spacing follow the new scale.
        spawnHologram(data);
        saveHolograms();

        // An exact comparison, so only 1.0 itself is labelled normal.
        String sizeLabel = newScale < 1.0 ? "&7(Pequeño)" : newScale == 1.0 ? "&7(Normal)" : "&7(Grande)";
        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.scaled",
                "{name}", data.name, "{scale}", String.format("%.1f", newScale)));
        player.sendMessage(plugin.getPrefix() + TextUtil.colorize(
                "&7Escala: &f" + String.format("%.1f", oldScale) + " &7-> &e" +
                        String.format("%.1f", newScale) + " " + sizeLabel));
    }

    private void handleNear(Player player, String[] args) {
        if (!hasPerm(player, "create")) return;

        // The default radius is 10 blocks. An explicit radius must be between 1 and 200 inclusive.
        double radio = 10.0;
        if (args.length >= 2) {
            try {
                radio = Double.parseDouble(args[1]);
                if (radio < 1 || radio > 200) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.near-invalid-range"));
                    return;
                }
            } catch (NumberFormatException e) {
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.near-invalid-radio"));
                return;
            }
        }

        List<HologramData> cercanos = new ArrayList<>();
        for (HologramData d : holograms.values()) {
            // Holograms in other worlds are skipped, since their coordinates are not comparable.
            if (!d.world.equals(player.getWorld().getName())) continue;
            double dx = d.x - player.getLocation().getX();
            double dy = d.y - player.getLocation().getY();
            double dz = d.z - player.getLocation().getZ();
            double distancia = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distancia <= radio) cercanos.add(d);
        }

        if (cercanos.isEmpty()) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get(
                    "holograms.near-empty", "{radio}", String.valueOf((int) radio)));
            return;
        }

        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get(
                "holograms.near-header", "{count}", String.valueOf(cercanos.size()),
                "{radio}", String.valueOf((int) radio)));

        for (HologramData d : cercanos) {
            double dx = d.x - player.getLocation().getX();
            double dy = d.y - player.getLocation().getY();
            double dz = d.z - player.getLocation().getZ();
            // The listed distance is truncated toward zero, so 5.9 shows as 5 blocks. Hidden
            // holograms are listed too, marked by status.
            int dist = (int) Math.sqrt(dx * dx + dy * dy + dz * dz);
            String status = d.hidden ? "&c[Oculto]" : "&a[Visible]";
            player.sendMessage(TextUtil.colorize(
                    "  &e" + d.name + " " + status + " &7- &f" + dist + "b &7(" +
                            (int) d.x + "," + (int) d.y + "," + (int) d.z + ")"));
        }
    }

    private void handleCopy(Player player, String[] args) {
        if (!hasPerm(player, "create")) return;
        if (args.length < 3) {
            usage(player, "/holo copy <nombre> <nuevo_nombre>");
            return;
        }

        HologramData original = holograms.get(args[1]);
        if (original == null) {
            notFound(player, args[1]);
            return;
        }

        String nuevoNombre = args[2];
        // Same rule as create, because the new name becomes a YAML path segment.
        if (nuevoNombre.contains(".")) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.invalid-name"));
            return;
        }
        if (holograms.containsKey(nuevoNombre)) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.already-exists", "{name}", nuevoNombre));
            return;
        }

        HologramData copia = new HologramData();
        copia.id = nuevoNombre;
        copia.name = nuevoNombre;
        copia.creator = player.getName();
        // The copy is placed at the player, not at the original's spot, and its creator and date
        // are those of the copying player.
        copia.world = player.getWorld().getName();
        copia.x = player.getLocation().getX();
        copia.y = player.getLocation().getY() + 2;
        copia.z = player.getLocation().getZ();
        copia.createdAt = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Lines are copied into a new list so later edits to either hologram stay separate. Scale
        // is kept, and hidden is reset to false.
        copia.lines = new ArrayList<>(original.lines);
        copia.hidden = false;
        copia.scale = original.scale;

        holograms.put(nuevoNombre, copia);
        spawnHologram(copia);
        saveHolograms();

        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.copy-success",
                "{original}", original.name, "{nuevo}", nuevoNombre));
    }

    private void handleList(Player player) {
        if (!hasPerm(player, "create")) return;
        // Holograms are listed in the map's iteration order, which is not sorted.
        if (holograms.isEmpty()) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.list-empty"));
            return;
        }

        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.list-header", "{count}", String.valueOf(holograms.size())));
        for (HologramData d : holograms.values()) {
            String status = d.hidden ? "&c[Oculto]" : "&a[Visible]";
            // The scale tag is shown only when the scale is not exactly 1.0.
            String scale = d.scale != 1.0 ? " &e[x" + String.format("%.1f", d.scale) + "]" : "";
            player.sendMessage(TextUtil.colorize("  &e" + d.name + " " + status + scale + " &7- " + d.world + " "
                    + (int) d.x + "," + (int) d.y + "," + (int) d.z));
        }
    }

    private void handleInfo(Player player, String[] args) {
        if (!hasPerm(player, "create")) return;
        if (args.length < 2) {
            usage(player, "/holo info <nombre>");
            return;
        }

        HologramData data = holograms.get(args[1]);
        if (data == null) {
            notFound(player, args[1]);
            return;
        }

        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.info-header", "{name}", data.name));
        player.sendMessage(TextUtil.colorize("  &eID: &f" + data.id));
        player.sendMessage(TextUtil.colorize("  &eCreador: &f" + data.creator));
        player.sendMessage(TextUtil.colorize("  &eFecha: &f" + data.createdAt));
        // Coordenadas con 2 decimales
        player.sendMessage(TextUtil.colorize("  &ePosición: &f" + data.world + " " + String.format("%.2f, %.2f, %.2f", data.x, data.y, data.z)));
        player.sendMessage(TextUtil.colorize("  &eEscala: &f" + String.format("%.1f", data.scale)));
        player.sendMessage(TextUtil.colorize("  &eVisible: " + (data.hidden ? "&cNo" : "&aSí")));
        player.sendMessage(TextUtil.colorize("  &eLineas (" + data.lines.size() + "):"));

        // Numbers start at 1 to match the line numbers taken by /holo edit.
        for (int i = 0; i < data.lines.size(); i++) {
            String lineRaw = data.lines.get(i);
            String tag = detectLineType(lineRaw);
            player.sendMessage(TextUtil.colorize("    &7" + (i + 1) + ". " + tag + "&f" + lineRaw));
        }
    }

    /**
     * Uses the same case-insensitive prefix rules as spawnHologram, so the tag shown matches how
     * the line is rendered. Both must change together.
     */
    private String detectLineType(String line) {
        String u = line.toUpperCase(Locale.ROOT);
        if (u.startsWith("#ITEM:")) return "&b[ITEM] ";
        if (u.startsWith("#SMALLITEM:")) return "&3[SMALLITEM] ";
        if (u.equals("#EMPTY")) return "&8[EMPTY] ";
        return "&7";
    }

    private void sendHelpMenu(Player player) {
        player.sendMessage(TextUtil.colorize("&8&m                                          "));
        player.sendMessage(TextUtil.colorize("  &6&lHologramas &7- Comandos"));
        player.sendMessage(TextUtil.colorize("  &e/holo create <nombre>                  &7Crear"));
        player.sendMessage(TextUtil.colorize("  &e/holo remove <nombre>                  &7Eliminar"));
        player.sendMessage(TextUtil.colorize("  &e/holo edit <nombre> <accion> ...       &7Editar líneas"));
        player.sendMessage(TextUtil.colorize("  &e/holo move <nombre> <x> <y> <z>       &7Mover"));
        player.sendMessage(TextUtil.colorize("  &e/holo moveto <nombre>                  &7Mover a ti"));
        player.sendMessage(TextUtil.colorize("  &e/holo tp <nombre>                      &7Teleportarte"));
        player.sendMessage(TextUtil.colorize("  &e/holo hide/unhide <nombre>             &7Ocultar/Mostrar"));
        player.sendMessage(TextUtil.colorize("  &e/holo near [radio]                     &7Ver hologramas cercanos"));
        player.sendMessage(TextUtil.colorize("  &e/holo copy <nombre> <nuevo>            &7Duplicar holograma"));
        player.sendMessage(TextUtil.colorize("  &e/holo list                             &7Listar todos"));
        player.sendMessage(TextUtil.colorize("  &e/holo info <nombre>                    &7Ver detalles"));
        player.sendMessage(TextUtil.colorize("  &e/holo scale <nombre> <0.1-10.0>       &7Escalar holograma"));
        player.sendMessage(TextUtil.colorize(""));
        player.sendMessage(TextUtil.colorize("  &7Tipos de línea especiales:"));
        player.sendMessage(TextUtil.colorize("  &b  #ITEM:DIAMOND_SWORD              &7Ítem flotante"));
        player.sendMessage(TextUtil.colorize("  &3  #SMALLITEM:DIAMOND_SWORD          &7Ítem pequeño"));
        player.sendMessage(TextUtil.colorize("  &7  #EMPTY                            &7Línea en blanco"));
        player.sendMessage(TextUtil.colorize("  &7  Coordenadas relativas en /move:   &e~1 ~-1 ~0"));
        player.sendMessage(TextUtil.colorize("&8&m                                          "));
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            completions.addAll(Arrays.asList("create", "remove", "edit", "move", "moveto", "tp", "hide", "unhide", "scale", "near", "copy", "list", "info"));

        } else if (args.length == 2 && !args[0].equalsIgnoreCase("near")) {
            String sub = args[0].toLowerCase();
            // Every subcommand except create, list and near (radius below) completes with existing
            // hologram ids.
            if (!sub.equals("create") && !sub.equals("list")) completions.addAll(holograms.keySet());

        } else if (args.length == 3 && args[0].equalsIgnoreCase("edit")) {
            completions.addAll(Arrays.asList("setline", "addline", "removeline", "insertline"));

        } else if (args.length == 4 && args[0].equalsIgnoreCase("edit")) {
            String action = args[2].toLowerCase();
            if (action.equals("setline") || action.equals("removeline") || action.equals("insertline")) {
                HologramData data = holograms.get(args[1]);
                // Offers every valid 1-based line number, from 1 to the line count, for a hologram
                // that exists.
                if (data != null) for (int i = 1; i <= data.lines.size(); i++) completions.add(String.valueOf(i));
            } else if (action.equals("addline")) {
                completions.addAll(Arrays.asList(
                        "#ITEM:DIAMOND_SWORD", "#ITEM:DIAMOND_PICKAXE", "#ITEM:NETHERITE_SWORD",
                        "#SMALLITEM:DIAMOND_SWORD", "#SMALLITEM:GOLD_INGOT"));
            }

        } else if (args.length == 3 && args[0].equalsIgnoreCase("scale")) {
            completions.addAll(Arrays.asList("0.5", "0.75", "1.0", "1.5", "2.0", "3.0", "5.0"));

        } else if (args.length == 2 && args[0].equalsIgnoreCase("near")) {
            completions.addAll(Arrays.asList("5", "10", "20", "50"));

        } else if (args.length == 3 && args[0].equalsIgnoreCase("copy")) {
            // A placeholder hint, not a value to use.
            completions.add("<nuevo_nombre>");

        } else if (args.length == 5 && args[0].equalsIgnoreCase("edit") && args[2].equalsIgnoreCase("setline")) {
            completions.addAll(Arrays.asList("#ITEM:", "#SMALLITEM:"));
        }

        // Filters by the current, possibly empty, argument. An empty argument keeps every
        // suggestion.
        String prefix = args[args.length - 1].toLowerCase();
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(prefix))
                .collect(Collectors.toList());
    }

    /**
     * Checks the node "dallavio.holograms." followed by the subcommand and tells the player when
     * it is missing, so callers only need to return on false.
     */
    private boolean hasPerm(Player p, String sub) {
        if (!p.hasPermission("dallavio.holograms." + sub)) {
            p.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
            return false;
        }
        return true;
    }

    private void usage(Player p, String u) {
        p.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: " + u));
    }

    private void notFound(Player p, String n) {
        p.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("holograms.not-found", "{name}", n));
    }

    /**
     * Plain data for one hologram, filled from the file or by create and copy. Its fields are read
     * directly by spawning and by every handler.
     */
    public static class HologramData {
        /**
         * Map key and YAML key. It is never changed after creation.
         */
        public String id;
        public String name;
        public String creator;
        /**
         * World stored by name and looked up at spawn and teleport time, so a world that is not
         * loaded just stops spawning.
         */
        public String world;
        public String createdAt;
        /**
         * Position of the first line. Later lines are placed below it.
         */
        public double x, y, z;
        /**
         * Kept between 0.1 and 10.0 by the load clamp and the scale command.
         */
        public double scale = 1.0;
        /**
         * Raw lines with colour codes and optional #ITEM:, #SMALLITEM: or #EMPTY markers, rendered
         * top to bottom.
         */
        public List<String> lines = new ArrayList<>();
        public boolean hidden = false;
    }
}
