/*
 * Adapts EconomyModule to the Vault Economy interface so other plugins can read and change player
 * cash. Name-based overloads turn the name into a UUID with resolveUUID and then call the
 * OfflinePlayer overloads. World-specific overloads ignore the world and call the same methods.
 * Withdraw and deposit refuse negative amounts, withdraw also checks hasCash, and both report the
 * balance read back from the module in an EconomyResponse built by ok or fail. The account methods
 * always return true and the bank methods always fail, so each player has a single global balance.
 */
package com.dallavio.net.modules.economy;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Adaptador de DallavioEconomy a la API Vault Economy.
 * Permite que plugins de terceros (shops, etc.) consulten y modifiquen
 * el saldo de jugadores sin conocer la implementacion interna.
 */
public class VaultEconomyProvider implements Economy {

    /**
     * Backing store for every balance read and write made by this adapter.
     */
    private final EconomyModule economy;

    public VaultEconomyProvider(EconomyModule economy) {
        this.economy = economy;
    }

    // ── Identificacion ───────────────────────────────────────

    @Override public boolean isEnabled()              { return true; }
    @Override public String  getName()                { return "DallavioEconomy"; }
    @Override public String  currencyNamePlural()      { return "Pesos"; }
    @Override public String  currencyNameSingular()    { return "Peso"; }
    @Override public int     fractionalDigits()        { return 2; }

    @Override
    public String format(double amount) {
        // Always shows two decimals, matching fractionalDigits, e.g. 1234.5 gives "$1234.50". No
        // locale is passed, so the JVM default locale decides the decimal separator.
        return String.format("$%.2f", amount);
    }

    // ── Cuentas (todos los jugadores tienen cuenta) ──────────

    @Override public boolean hasAccount(OfflinePlayer player) { return true; }
    @Override public boolean hasAccount(String name)           { return true; }
    @Override public boolean hasAccount(OfflinePlayer p, String w) { return true; }
    @Override public boolean hasAccount(String name, String w) { return true; }
    /**
     * Returns true without storing anything, because the module is used for any UUID with no
     * separate account record.
     */
    @Override public boolean createPlayerAccount(OfflinePlayer player) { return true; }
    @Override public boolean createPlayerAccount(String name)          { return true; }
    @Override public boolean createPlayerAccount(OfflinePlayer p, String w) { return true; }
    @Override public boolean createPlayerAccount(String name, String w)     { return true; }

    // ── Saldo ────────────────────────────────────────────────

    @Override
    public double getBalance(OfflinePlayer player) {
        // Reads cash by UUID only, with no world or account distinction.
        return economy.getCash(player.getUniqueId());
    }

    @Override
    public double getBalance(String playerName) {
        UUID uid = resolveUUID(playerName);
        // A name that cannot be resolved reports a balance of 0 instead of an error.
        return uid != null ? economy.getCash(uid) : 0;
    }

    @Override
    public double getBalance(OfflinePlayer player, String world) {
        // The world argument is discarded, so every world shares the same balance.
        return getBalance(player);
    }

    @Override
    public double getBalance(String playerName, String world) {
        return getBalance(playerName);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return economy.hasCash(player.getUniqueId(), amount);
    }

    @Override
    public boolean has(String playerName, double amount) {
        UUID uid = resolveUUID(playerName);
        // The short-circuit means hasCash is never called with a null UUID; an unknown player
        // simply lacks the funds.
        return uid != null && economy.hasCash(uid, amount);
    }

    @Override public boolean has(OfflinePlayer p, String w, double a) { return has(p, a); }
    @Override public boolean has(String name, String w, double a)     { return has(name, a); }

    // ── Retirar ──────────────────────────────────────────────

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        UUID uid = player.getUniqueId();
        // Both failure responses carry the current balance and leave it unchanged. Negative
        // amounts are refused before the sufficiency check is reached.
        if (amount < 0) return fail(amount, economy.getCash(uid), "Cantidad negativa no permitida.");
        if (!economy.hasCash(uid, amount)) return fail(amount, economy.getCash(uid), "Saldo insuficiente.");
        economy.removeCash(uid, amount);
        // The balance in the response is read again after removeCash, so it shows what the module
        // stored rather than a value computed here.
        return ok(amount, economy.getCash(uid));
    }

    @Override
    public EconomyResponse withdrawPlayer(String playerName, double amount) {
        UUID uid = resolveUUID(playerName);
        // An unknown name fails with balance 0 and changes nothing.
        if (uid == null) return fail(amount, 0, "Jugador no encontrado.");
        // Wraps the UUID back into an OfflinePlayer so the negative and sufficiency checks are not
        // duplicated.
        return withdrawPlayer(Bukkit.getOfflinePlayer(uid), amount);
    }

    @Override public EconomyResponse withdrawPlayer(OfflinePlayer p, String w, double a) { return withdrawPlayer(p, a); }
    @Override public EconomyResponse withdrawPlayer(String name, String w, double a)     { return withdrawPlayer(name, a); }

    // ── Depositar ────────────────────────────────────────────

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        UUID uid = player.getUniqueId();
        // Only negative amounts are rejected. Zero passes, and there is no upper limit.
        if (amount < 0) return fail(amount, economy.getCash(uid), "Cantidad negativa no permitida.");
        economy.addCash(uid, amount);
        return ok(amount, economy.getCash(uid));
    }

    @Override
    public EconomyResponse depositPlayer(String playerName, double amount) {
        UUID uid = resolveUUID(playerName);
        if (uid == null) return fail(amount, 0, "Jugador no encontrado.");
        return depositPlayer(Bukkit.getOfflinePlayer(uid), amount);
    }

    @Override public EconomyResponse depositPlayer(OfflinePlayer p, String w, double a) { return depositPlayer(p, a); }
    @Override public EconomyResponse depositPlayer(String name, String w, double a)     { return depositPlayer(name, a); }

    // ── Bancos (no soportados) ───────────────────────────────

    @Override public boolean hasBankSupport()        { return false; }
    @Override public List<String> getBanks()          { return Collections.emptyList(); }
    /**
     * Every bank call answers FAILURE. The calls that take an amount echo it back, and all others
     * report 0 for both amount and balance.
     */
    @Override public EconomyResponse createBank(String n, OfflinePlayer p) { return fail(0, 0, "Sin soporte."); }
    @Override public EconomyResponse createBank(String n, String p)        { return fail(0, 0, "Sin soporte."); }
    @Override public EconomyResponse deleteBank(String n)                  { return fail(0, 0, "Sin soporte."); }
    @Override public EconomyResponse bankBalance(String n)                 { return fail(0, 0, "Sin soporte."); }
    @Override public EconomyResponse bankHas(String n, double a)           { return fail(a, 0, "Sin soporte."); }
    @Override public EconomyResponse bankWithdraw(String n, double a)      { return fail(a, 0, "Sin soporte."); }
    @Override public EconomyResponse bankDeposit(String n, double a)       { return fail(a, 0, "Sin soporte."); }
    @Override public EconomyResponse isBankOwner(String n, OfflinePlayer p){ return fail(0, 0, "Sin soporte."); }
    @Override public EconomyResponse isBankOwner(String n, String p)       { return fail(0, 0, "Sin soporte."); }
    @Override public EconomyResponse isBankMember(String n, OfflinePlayer p){ return fail(0, 0, "Sin soporte."); }
    @Override public EconomyResponse isBankMember(String n, String p)      { return fail(0, 0, "Sin soporte."); }

    // ── Helpers ──────────────────────────────────────────────

    private EconomyResponse ok(double amount, double balance) {
        // Successful responses carry a null error message, while failures always carry text.
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }

    private EconomyResponse fail(double amount, double balance, String msg) {
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.FAILURE, msg);
    }

    /** Intenta resolver el UUID de un jugador por nombre (online u offline). */
    private UUID resolveUUID(String playerName) {
        // Buscar entre jugadores online primero
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Online players are matched by name ignoring case, and the first match wins before
            // any offline lookup.
            if (p.getName().equalsIgnoreCase(playerName)) return p.getUniqueId();
        }
        // Fallback offline
        OfflinePlayer op = Bukkit.getOfflinePlayer(playerName);
        // Names that have never joined give null, which the name-based callers turn into a 0
        // balance, false or a failure response.
        return op.hasPlayedBefore() ? op.getUniqueId() : null;
    }
}
