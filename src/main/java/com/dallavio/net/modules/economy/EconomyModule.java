/*
 * Keeps each player's cash, bank balance, transfer flag and daily streak in UUID-keyed concurrent
 * maps, loaded on join and written to either a MySQL table or a single YAML file, depending on the
 * database manager's setting. The public API, the salary timer and the death handler all read and
 * change only these maps. Storage is touched only by the load, quit-save and periodic-save paths.
 * A pending quit save marks the player so that a quick rejoin keeps the cached values instead of
 * reading stale storage, and a second set stops two MySQL loads for one player from overlapping.
 * Enabling reads the config, loads online players and registers listeners, commands, the Vault
 * provider and timers; disabling undoes these and then saves everything once more.
 */
package com.dallavio.net.modules.economy;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.modules.BaseModule;
import com.dallavio.net.modules.chat.ChatModule;
import com.dallavio.net.utils.SchedulerUtil;
import com.dallavio.net.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.scheduler.BukkitTask;

/**
 * Módulo de Economía completo con persistencia MySQL/YML, Vault API,
 * formato de números, impuesto de muerte, salario y transferencias.
 */
public class EconomyModule extends BaseModule implements Listener {

    // ==================== Cache ====================
    private final Map<UUID, Double> cashCache = new ConcurrentHashMap<>();
    /**
     * setCash and setBank keep balances at 0 or above. Saves iterate the cash map's keys, so a
     * player is stored only if they have a cash entry; the other maps fall back to 0, true, 0 and
     * 0 when an entry is missing.
     */
    private final Map<UUID, Double> bankCache = new ConcurrentHashMap<>();
    private final Map<UUID, Boolean> transferToggle = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> dailyStreak = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastDaily = new ConcurrentHashMap<>();
    /**
     * Holds UUIDs that have a MySQL load in flight; when add returns false, a second load request
     * for the same player does nothing.
     */
    private final Set<UUID> loadingPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Holds UUIDs whose quit save is queued or running. Each is added on the event thread before
     * the async save is queued and removed after it.
     */
    private final Set<UUID> savingPlayers = ConcurrentHashMap.newKeySet();

    // ==================== Vault ====================
    private VaultEconomyProvider vaultProvider = null;

    // ==================== Tareas ====================
    private BukkitTask autoSaveTask = null;
    /**
     * Stays null when the salary is off or the interval is 0 or less, which is why onDisable
     * checks it before cancelling.
     */
    private BukkitTask salaryTask = null;

    // ==================== Configuración ====================
    private double startingCash = 100.0;
    private double startingBank = 0.0;
    private double salaryAmount = 50.0;
    private boolean salaryEnabled = true;
    private long salaryIntervalMinutes = 60L;
    /**
     * A value of 0 or less, such as the default -1, means cash has no cap. Only cash is ever
     * capped; bank balances are only floored at 0.
     */
    private double maxBalance = -1.0;

    // ==================== Death Penalty ====================
    private double deathPenaltyNormal = 2.0;
    private double deathPenaltyKilled = 3.0;
    private boolean deathPenaltyEnabled = true;
    /**
     * This is a percent of the victim's penalty, not of the victim's cash.
     */
    private double killerRewardPercent = 50.0;

    // ==================== Formato ====================
    private boolean formatEnabled = true;
    /**
     * These letters are passed to TextUtil.formatNumber as the thousand, million and billion
     * suffixes.
     */
    private String kLetter = "K", mLetter = "M", bLetter = "B";

    // ==================== Persistencia YML ====================
    private FileConfiguration dataConfig;
    /**
     * Both YAML fields stay null in MySQL mode, and the YAML load and save paths return early on a
     * null document.
     */
    private File dataFile;

    public EconomyModule(DallavioCore plugin) {
        super(plugin, "Economy", "Sistema de economía con Cash y Banco");
    }

    @Override
    public void onEnable() {
        loadConfig();
        loadData();

        // Registrar eventos
        Bukkit.getPluginManager().registerEvents(this, plugin);

        // Registrar comandos
        EconomyCommands commands = new EconomyCommands(this);
        // One EconomyCommands instance serves all seven commands as both executor and tab
        // completer.
        registerCommand("eco", commands);
        registerCommand("money", commands);
        registerCommand("balance", commands);
        registerCommand("pay", commands);
        registerCommand("bank", commands);
        registerCommand("deposite", commands);
        registerCommand("transfer", commands);

        // Integración con Vault
        if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
            // Registering at Highest priority makes this provider preferred over Economy providers
            // registered at lower priorities.
            vaultProvider = new VaultEconomyProvider(this);
            Bukkit.getServicesManager().register(
                    Economy.class, vaultProvider, plugin, ServicePriority.Highest);
            plugin.getLogger().info("[Economy] Registrado como proveedor de Vault Economy.");
        } else {
            plugin.getLogger().warning("[Economy] Vault no encontrado — integración con Vault desactivada.");
        }

        // Auto-guardado cada 5 minutos
        autoSaveTask = SchedulerUtil.runAsyncTimer(plugin, this::saveAllData, 6000L, 6000L);

        // Salario periódico
        if (salaryEnabled && salaryIntervalMinutes > 0) {
            // Converts minutes to ticks: 60 minutes gives 60 × 60 × 20 = 72,000 ticks between
            // payouts.
            long intervalTicks = salaryIntervalMinutes * 60L * 20L;
            // The lambda reads salaryAmount and maxBalance on each run, so values changed by
            // reload apply at the next payout.
            salaryTask = SchedulerUtil.runSyncTimer(plugin, () -> {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Players at or above the cap get nothing and no message. A player below it is
                    // paid, and setCash caps the result: with a cap of 1000 and cash of 980, a
                    // salary of 50 leaves 1000.
                    if (maxBalance > 0 && getCash(p.getUniqueId()) >= maxBalance) continue;
                    addCash(p, salaryAmount);
                    p.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get(
                            "economy.salary", "{amount}", formatMoney(salaryAmount)));
                }
            }, intervalTicks, intervalTicks);
        }
    }

    @Override
    public void onDisable() {
        // Unregistering the listeners first stops join, quit and death events from changing the
        // caches during the final save.
        HandlerList.unregisterAll(this);

        if (autoSaveTask != null) { autoSaveTask.cancel(); autoSaveTask = null; }
        if (salaryTask != null) { salaryTask.cancel(); salaryTask = null; }

        if (vaultProvider != null) {
            // The provider is unregistered only if onEnable registered it, which happens only when
            // Vault was present.
            Bukkit.getServicesManager().unregister(Economy.class, vaultProvider);
        }

        // This runs on the caller's thread and waits for the lock if an auto-save is in progress.
        saveAllData(); // Guardado síncrono final
    }

    @Override
    public void reload() {
        // Only settings are re-read; the timers and the Vault registration made in onEnable stay
        // as they were.
        loadConfig();
    }

    // ==================== Configuración ====================

    private void loadConfig() {
        FileConfiguration config = getModuleConfig();
        // Without a module config, the current values stay in use; on the first enable, these are
        // the field defaults.
        if (config == null) return;

        startingCash = config.getDouble("starting-cash", 100.0);
        startingBank = config.getDouble("starting-bank", 0.0);
        salaryAmount = config.getDouble("salary.amount", 50.0);
        salaryEnabled = config.getBoolean("salary.enabled", true);
        salaryIntervalMinutes = config.getLong("salary.interval-minutes", 60L);
        maxBalance = config.getDouble("max-balance", -1.0);
        deathPenaltyNormal = config.getDouble("death-penalty.percent-normal", 2.0);
        deathPenaltyKilled = config.getDouble("death-penalty.percent-killed", 3.0);
        deathPenaltyEnabled = config.getBoolean("death-penalty.enabled", true);
        killerRewardPercent = config.getDouble("death-penalty.killer-reward-percent", 50.0);
        formatEnabled = config.getBoolean("format.enabled", true);
        kLetter = config.getString("format.k", "K");
        mLetter = config.getString("format.m", "M");
        bLetter = config.getString("format.b", "B");
    }

    // ==================== Datos ====================

    private void loadData() {
        // Only players who are already online are loaded here, which covers enabling the module
        // while players are on the server. Players who join later are loaded through onPlayerJoin.
        if (plugin.getDatabaseManager().isMySQLEnabled()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                loadPlayerData(player.getUniqueId(), player.getName());
            }
        } else {
            dataFile = new File(plugin.getDataFolder(), "data/data_economy.yml");
            if (!dataFile.exists()) {
                try {
                    // A failure to create the file is only logged, and loading continues.
                    dataFile.getParentFile().mkdirs();
                    dataFile.createNewFile();
                } catch (IOException e) {
                    plugin.getLogger().warning("Error creando data_economy.yml: " + e.getMessage());
                }
            }
            dataConfig = YamlConfiguration.loadConfiguration(dataFile);
            for (Player player : Bukkit.getOnlinePlayers()) {
                loadPlayerDataYML(player.getUniqueId());
            }
        }
    }

    public void loadPlayerData(UUID uuid, String name) {
        // While a quit save is still on its way, the table or file is behind the caches, which
        // still hold this player's values; those are kept rather than read back stale.
        if (savingPlayers.contains(uuid)) return;
        if (plugin.getDatabaseManager().isMySQLEnabled()) {
            // If a load for this UUID is already running, this call returns without starting
            // another.
            if (!loadingPlayers.add(uuid)) return;
            SchedulerUtil.runAsync(plugin, () -> {
                try (Connection conn = plugin.getDatabaseManager().getConnection();
                     PreparedStatement stmt = conn.prepareStatement(
                             "SELECT cash, bank, transfer_enabled, daily_streak, last_daily FROM ml_economy WHERE uuid = ?")) {
                    stmt.setString(1, uuid.toString());
                    // This runs on a worker thread and writes its results straight into the
                    // concurrent maps.
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        cashCache.put(uuid, rs.getDouble("cash"));
                        bankCache.put(uuid, rs.getDouble("bank"));
                        transferToggle.put(uuid, rs.getBoolean("transfer_enabled"));
                        dailyStreak.put(uuid, rs.getInt("daily_streak"));
                        lastDaily.put(uuid, rs.getLong("last_daily"));
                    } else {
                        // A UUID with no row gets the starting values and an insert, so later
                        // UPDATE-based saves have a row to change.
                        createPlayerData(uuid, name);
                    }
                    rs.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Error cargando economía de " + name + ": " + e.getMessage());
                } finally {
                    // The mark is cleared in finally, so a failed query does not block later loads
                    // for this player.
                    loadingPlayers.remove(uuid);
                }
            });
        } else {
            loadPlayerDataYML(uuid);
            // A player with no entry in the YAML file starts with the configured starting values.
            // These reach the file only at the next save.
            if (!cashCache.containsKey(uuid)) {
                cashCache.put(uuid, startingCash);
                bankCache.put(uuid, startingBank);
                transferToggle.put(uuid, true);
                dailyStreak.put(uuid, 0);
                lastDaily.put(uuid, 0L);
            }
        }
    }

    // Synchronized with saveAllData, which the auto-save and quit run off the main thread, so the
    // YAML document is never read while it is being written.
    private synchronized void loadPlayerDataYML(UUID uuid) {
        // Returns without touching the caches in MySQL mode, or before loadData has created the
        // document.
        if (dataConfig == null) return;
        String path = uuid.toString();
        if (dataConfig.contains(path)) {
            cashCache.put(uuid, dataConfig.getDouble(path + ".cash", startingCash));
            bankCache.put(uuid, dataConfig.getDouble(path + ".bank", startingBank));
            transferToggle.put(uuid, dataConfig.getBoolean(path + ".transfer", true));
            dailyStreak.put(uuid, dataConfig.getInt(path + ".daily-streak", 0));
            lastDaily.put(uuid, dataConfig.getLong(path + ".last-daily", 0L));
        }
    }

    private void createPlayerData(UUID uuid, String name) {
        cashCache.put(uuid, startingCash);
        bankCache.put(uuid, startingBank);
        transferToggle.put(uuid, true);
        dailyStreak.put(uuid, 0);
        lastDaily.put(uuid, 0L);

        if (plugin.getDatabaseManager().isMySQLEnabled()) {
            // ON DUPLICATE KEY UPDATE only refreshes the name when the row already exists, so
            // existing balances are not reset.
            plugin.getDatabaseManager().executeUpdateAsync(
                    "INSERT INTO ml_economy (uuid, player_name, cash, bank, transfer_enabled) VALUES (?, ?, ?, ?, 1) ON DUPLICATE KEY UPDATE player_name = ?",
                    uuid.toString(), name, startingCash, startingBank, name);
        }
    }

    public synchronized void saveAllData() {
        if (plugin.getDatabaseManager().isMySQLEnabled()) {
            // Each cached player gets one UPDATE. A UUID without a row is not written, because
            // rows are created only by the insert in createPlayerData.
            for (Map.Entry<UUID, Double> entry : cashCache.entrySet()) {
                UUID uuid = entry.getKey();
                plugin.getDatabaseManager().executeUpdate(
                        "UPDATE ml_economy SET cash = ?, bank = ?, transfer_enabled = ?, daily_streak = ?, last_daily = ? WHERE uuid = ?",
                        entry.getValue(),
                        bankCache.getOrDefault(uuid, 0.0),
                        transferToggle.getOrDefault(uuid, true) ? 1 : 0,
                        dailyStreak.getOrDefault(uuid, 0),
                        lastDaily.getOrDefault(uuid, 0L),
                        uuid.toString());
            }
        } else {
            // All cached players are first set into the in-memory document, and then the whole
            // file is saved once.
            if (dataConfig == null) return;
            for (Map.Entry<UUID, Double> entry : cashCache.entrySet()) {
                UUID uuid = entry.getKey();
                String path = uuid.toString();
                dataConfig.set(path + ".cash", entry.getValue());
                dataConfig.set(path + ".bank", bankCache.getOrDefault(uuid, 0.0));
                dataConfig.set(path + ".transfer", transferToggle.getOrDefault(uuid, true));
                dataConfig.set(path + ".daily-streak", dailyStreak.getOrDefault(uuid, 0));
                dataConfig.set(path + ".last-daily", lastDaily.getOrDefault(uuid, 0L));
            }
            try {
                dataConfig.save(dataFile);
            } catch (IOException e) {
                plugin.getLogger().warning("Error guardando data_economy.yml: " + e.getMessage());
            }
        }
    }

    // ==================== Eventos ====================

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        loadPlayerData(player.getUniqueId(), player.getName());
        // Salario al entrar si intervalo es 0
        if (salaryEnabled && salaryIntervalMinutes == 0) {
            SchedulerUtil.runSyncLater(plugin, () -> {
                addCash(player, salaryAmount);
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get(
                        "economy.salary", "{amount}", formatMoney(salaryAmount)));
            }, 40L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // The mark is set before the async task is queued, so a rejoin that arrives before the
        // save ends finds it and keeps the cached values.
        savingPlayers.add(uuid);
        SchedulerUtil.runAsync(plugin, () -> {
            savePlayerData(uuid);
            // The mark is removed only after the write, so loads stay blocked for the whole save.
            savingPlayers.remove(uuid);
        });
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // El mensaje de muerte vanilla se anula y se muestra uno personalizado
        event.setDeathMessage(null); // Anular mensaje de muerte vanilla

        // The vanilla message is cleared above even when no Chat module is found, and the penalty
        // below runs in either case.
        ChatModule chatModule = (ChatModule) plugin.getModuleManager().getModule("Chat");
        if (chatModule != null) {
            EntityDamageEvent lastDamage = victim.getLastDamageCause();
            String causeType;
            // A killer who is the victim counts as no killer. For example, a player shot by
            // another player gives "killed", and fall damage with no player killer gives "fall".
            if (killer != null && !killer.equals(victim)) {
                causeType = "killed";
            } else if (lastDamage != null && lastDamage.getCause() == EntityDamageEvent.DamageCause.FALL) {
                causeType = "fall";
            } else {
                causeType = "other";
            }

            String weaponName = "";
            if (killer != null) {
                // Uses the killer's main-hand item at the moment of death: DIAMOND_SWORD becomes
                // "Diamond sword", and an empty hand gives "Manos".
                ItemStack item = killer.getInventory().getItemInMainHand();
                weaponName = (item.getType() == Material.AIR) ? "Manos" :
                        capitalizeFirst(item.getType().name().replace("_", " ").toLowerCase());
            }

            chatModule.broadcastDeathMessage(causeType, victim.getName(),
                    killer != null ? killer.getName() : "", weaponName);
        }

        // Penalización de muerte
        if (!deathPenaltyEnabled) return;

        double cash = getCash(victim);
        // Nothing is taken and no message is sent when the victim has no cash.
        if (cash <= 0) return;

        if (killer != null && !killer.equals(victim)) {
            // Muerto por otro jugador
            double penalty = cash * (deathPenaltyKilled / 100.0);
            removeCash(victim, penalty);
            victim.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get(
                    "economy.death-penalty", "{amount}", formatMoney(penalty)));

            // Recompensa al asesino
            if (killerRewardPercent > 0) {
                double reward = penalty * (killerRewardPercent / 100.0);
                addCash(killer, reward);
                killer.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get(
                        "economy.kill-reward", "{amount}", formatMoney(reward),
                        "{victim}", victim.getName()));
            }
        } else {
            // Muerte normal (lava, caída, etc.)
            double penalty = cash * (deathPenaltyNormal / 100.0);
            removeCash(victim, penalty);
            victim.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get(
                    "economy.death-penalty", "{amount}", formatMoney(penalty)));
        }
    }

    private void savePlayerData(UUID uuid) {
        if (plugin.getDatabaseManager().isMySQLEnabled()) {
            // Writes only this player's row, and like saveAllData it changes nothing if the row
            // does not exist.
            plugin.getDatabaseManager().executeUpdate(
                    "UPDATE ml_economy SET cash = ?, bank = ?, transfer_enabled = ?, daily_streak = ?, last_daily = ? WHERE uuid = ?",
                    cashCache.getOrDefault(uuid, 0.0),
                    bankCache.getOrDefault(uuid, 0.0),
                    transferToggle.getOrDefault(uuid, true) ? 1 : 0,
                    dailyStreak.getOrDefault(uuid, 0),
                    lastDaily.getOrDefault(uuid, 0L),
                    uuid.toString());
        } else {
            // In YAML mode the whole file is written, this player's entry included.
            saveAllData();
        }
    }

    // ==================== API Pública ====================

    // --- Cash ---
    public double getCash(Player player) { return cashCache.getOrDefault(player.getUniqueId(), 0.0); }
    public double getBank(Player player) { return bankCache.getOrDefault(player.getUniqueId(), 0.0); }

    /**
     * Caps at maxBalance only when it is above 0, then floors at 0: with a cap of 1000, an amount
     * of 1500 becomes 1000 and -5 becomes 0.
     */
    public void setCash(Player player, double amount) {
        double capped = (maxBalance > 0) ? Math.min(amount, maxBalance) : amount;
        cashCache.put(player.getUniqueId(), Math.max(0.0, capped));
    }

    /**
     * Bank balances are floored at 0 but never capped.
     */
    public void setBank(Player player, double amount) { bankCache.put(player.getUniqueId(), Math.max(0.0, amount)); }
    public void addCash(Player player, double amount) { setCash(player, getCash(player) + amount); }
    /**
     * Removing more than the balance leaves 0 rather than a negative value; no check is made that
     * the full amount was there.
     */
    public void removeCash(Player player, double amount) { setCash(player, getCash(player) - amount); }
    public void addBank(Player player, double amount) { setBank(player, getBank(player) + amount); }
    public void removeBank(Player player, double amount) { setBank(player, getBank(player) - amount); }
    /**
     * The comparison is inclusive, so cash equal to the amount passes.
     */
    public boolean hasCash(Player player, double amount) { return getCash(player) >= amount; }

    // --- UUID overloads ---
    public double getCash(UUID uuid) { return cashCache.getOrDefault(uuid, 0.0); }
    public double getBank(UUID uuid) { return bankCache.getOrDefault(uuid, 0.0); }

    /**
     * Applies the same cap and floor as the Player overload, for callers that hold only a UUID.
     */
    public void setCash(UUID uuid, double amount) {
        double capped = (maxBalance > 0) ? Math.min(amount, maxBalance) : amount;
        cashCache.put(uuid, Math.max(0.0, capped));
    }

    public void setBank(UUID uuid, double amount) { bankCache.put(uuid, Math.max(0.0, amount)); }
    public void addCash(UUID uuid, double amount) { setCash(uuid, getCash(uuid) + amount); }
    public void removeCash(UUID uuid, double amount) { setCash(uuid, getCash(uuid) - amount); }
    public void addBank(UUID uuid, double amount) { setBank(uuid, getBank(uuid) + amount); }
    public void removeBank(UUID uuid, double amount) { setBank(uuid, getBank(uuid) - amount); }
    public boolean hasCash(UUID uuid, double amount) { return getCash(uuid) >= amount; }

    // --- Bank ---
    public boolean hasBank(Player player, double amount) { return getBank(player) >= amount; }
    public boolean hasBank(UUID uuid, double amount) { return getBank(uuid) >= amount; }

    public boolean withdrawBank(Player player, double amount) {
        // Fails without any change when the bank holds less than the amount. Otherwise the bank is
        // debited before cash is credited.
        if (!hasBank(player, amount)) return false;
        removeBank(player, amount);
        addCash(player, amount);
        return true;
    }

    public boolean withdrawBank(UUID uuid, double amount) {
        if (!hasBank(uuid, amount)) return false;
        removeBank(uuid, amount);
        addCash(uuid, amount);
        return true;
    }

    // --- Transfer Toggle ---
    public boolean isTransferEnabled(Player player) { return transferToggle.getOrDefault(player.getUniqueId(), true); }
    /**
     * A player with no stored flag counts as enabled, so the first toggle turns transfers off.
     */
    public void toggleTransfer(Player player) {
        UUID uuid = player.getUniqueId();
        transferToggle.put(uuid, !transferToggle.getOrDefault(uuid, true));
    }

    // --- Formato ---
    public String formatMoney(double amount) {
        // With formatting off, the amount is shown with two decimals in the default locale;
        // otherwise TextUtil applies the configured suffixes.
        if (!formatEnabled) return String.format("%.2f", amount);
        return TextUtil.formatNumber(amount, kLetter, mLetter, bLetter);
    }

    // --- Helper ---
    private void registerCommand(String name, EconomyCommands commands) {
        // Bukkit returns null for commands the plugin does not declare, and those are skipped
        // without a message.
        PluginCommand cmd = plugin.getCommand(name);
        if (cmd != null) {
            cmd.setExecutor(commands);
            cmd.setTabCompleter(commands);
        }
    }

    private String capitalizeFirst(String text) {
        // Null and empty input are returned unchanged.
        if (text == null || text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
