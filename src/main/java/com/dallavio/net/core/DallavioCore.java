/*
 * Main class of the plug-in. onEnable reads config.yml and messages.yml, opens the database side,
 * sets up the hooks, creates every module (each one registers itself with the ModuleManager through
 * the BaseModule constructor) and enables them, registers the menu listener and starts the timer
 * that purges expired cooldowns. onDisable undoes it in reverse order.
 */
package com.dallavio.net.core;

import com.dallavio.net.database.DatabaseManager;
import com.dallavio.net.hooks.HookManager;
import com.dallavio.net.menu.MenuListener;
import com.dallavio.net.modules.announcements.AnnouncementsModule;
import com.dallavio.net.modules.chat.ChatModule;
import com.dallavio.net.modules.economy.EconomyModule;
import com.dallavio.net.modules.holograms.HologramsModule;
import com.dallavio.net.modules.homes.HomesModule;
import com.dallavio.net.modules.lobby.LobbyModule;
import com.dallavio.net.modules.modulemanager.ModuleManagerModule;
import com.dallavio.net.modules.rtp.RTPModule;
import com.dallavio.net.modules.tpa.TPAModule;
import com.dallavio.net.utils.CooldownManager;
import com.dallavio.net.utils.SchedulerUtil;
import com.dallavio.net.utils.TextUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Commands that reach onCommand accept only the reload argument, and tab completion offers only
 * that word.
 */
public class DallavioCore extends JavaPlugin {

    /**
     * Null until onEnable runs; it is set there before anything else is built, so getInstance
     * returns this plugin for the rest of start-up.
     */
    private static DallavioCore instance;

    private LocaleManager localeManager;
    private DatabaseManager databaseManager;
    private HookManager hookManager;
    private ModuleManager moduleManager;
    private MenuListener menuListener;
    /**
     * Starts empty and is replaced on every loadSettings, both at start-up and on reload.
     */
    private String prefix = "";

    /** Cooldown managers handed in by the modules; the timer purges their expired entries. */
    private final List<CooldownManager> cooldownManagers = new CopyOnWriteArrayList<>();
    /**
     * Stays null when onEnable stopped before the timer started, which is why onDisable checks it.
     */
    private BukkitTask cooldownPurgeTask;

    public static DallavioCore getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        // Writes the jar's config.yml only when none exists, so loadSettings below has a file to
        // read.
        saveDefaultConfig();
        // Must exist before loadSettings, which calls its reload.
        localeManager = new LocaleManager(this);
        loadSettings();

        // Connected before any module is created, so isMySQLEnabled already gives its final answer
        // when the modules enable; a failed connection leaves the modules on their YAML files.
        databaseManager = new DatabaseManager(this);
        databaseManager.connect();

        hookManager = new HookManager(this);
        hookManager.setupHooks();

        // Assigned before the first module is built, because the BaseModule constructor calls
        // getModuleManager().registerModule; a module created before this line would fail with a
        // NullPointerException.
        moduleManager = new ModuleManager(this);
        // Creation order is the enable order, and disableAll walks it in reverse, so Chat is
        // disabled first and ModuleManagerModule last.
        new ModuleManagerModule(this);
        new EconomyModule(this);
        new HomesModule(this);
        new TPAModule(this);
        new RTPModule(this);
        new AnnouncementsModule(this);
        new HologramsModule(this);
        new LobbyModule(this);
        new ChatModule(this);
        // A module whose onEnable throws is logged and skipped, and the rest still enable.
        moduleManager.enableAll();

        menuListener = new MenuListener();
        Bukkit.getPluginManager().registerEvents(menuListener, this);

        // Una vez por minuto se limpian los cooldowns vencidos.
        cooldownPurgeTask = SchedulerUtil.runSyncTimer(this,
                () -> cooldownManagers.forEach(CooldownManager::purgeExpired), 1200L, 1200L);
        // The count covers only modules whose onEnable succeeded.
        getLogger().info("DallavioCore activado con " + moduleManager.getEnabledCount() + " módulos.");
    }

    @Override
    public void onDisable() {
        // Each field is checked for null because onEnable may have stopped part way; the timer is
        // cancelled first so no purge runs during shutdown.
        if (cooldownPurgeTask != null) cooldownPurgeTask.cancel();
        if (menuListener != null) HandlerList.unregisterAll(menuListener);
        // Modules are disabled before the pool closes, so the database is still open while their
        // onDisable runs.
        if (moduleManager != null) moduleManager.disableAll();
        if (databaseManager != null) databaseManager.close();
        // Emptied so that a later enable starts without the managers from this run.
        cooldownManagers.clear();
    }

    /** config.yml and messages.yml are read again; the prefix has its colours translated. */
    private void loadSettings() {
        // Re-reads config.yml from disk, so edits made since start-up apply.
        reloadConfig();
        localeManager.reload();
        prefix = TextUtil.colorize(getConfig().getString("prefix", ""));
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Anything other than exactly one argument equal to reload, in any case, returns false,
        // and Bukkit then shows the command's usage.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) return false;
        if (!sender.hasPermission("dallavio.admin")) {
            sender.sendMessage(prefix + localeManager.get("general.no-permission"));
            return true;
        }
        // Settings and messages are re-read before the modules, so the modules reload against the
        // new prefix and messages.
        loadSettings();
        // Only modules that enabled successfully are reloaded.
        moduleManager.reloadAll();
        sender.sendMessage(prefix + localeManager.get("general.reloaded"));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // The suggestion appears while the first argument, lower-cased, is a prefix of reload:
        // "RE" becomes "re" and matches, an empty argument matches too, and "x" gives an empty
        // list.
        return args.length == 1 && "reload".startsWith(args[0].toLowerCase()) ? List.of("reload") : List.of();
    }

    /**
     * Managers added after the timer has started are still purged on its next run.
     */
    public void registerCooldownManager(CooldownManager manager) {
        cooldownManagers.add(manager);
    }

    public String getPrefix() { return prefix; }
    public LocaleManager getLocaleManager() { return localeManager; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public HookManager getHookManager() { return hookManager; }
    public ModuleManager getModuleManager() { return moduleManager; }
}
