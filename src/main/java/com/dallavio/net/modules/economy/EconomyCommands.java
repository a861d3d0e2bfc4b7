/*
 * Routes the economy chat commands (admin balance edits, balance view, player-to-player payment,
 * bank withdraw and deposit, and the transfer toggle) to handlers that read and change balances
 * only through the shared EconomyModule. Each handler checks the sender in a fixed order
 * (player-only where needed, permission, argument count, target lookup, amount parsing, funds) and
 * stops at the first failure with a prefixed, mostly localized message. The same class also
 * supplies tab completions for these commands, filtered by what the user has typed so far.
 */
package com.dallavio.net.modules.economy;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.utils.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bukkit calls onCommand and onTabComplete for every command this object is registered as executor
 * and completer for; both branch on the command's registered name.
 */
public class EconomyCommands implements CommandExecutor, TabCompleter {

    /**
     * Source of all balances, money formatting and the per-player transfer flag; this class keeps
     * no balance state of its own.
     */
    private final EconomyModule module;
    /**
     * Supplies the chat prefix and the locale manager used for nearly every reply.
     */
    private final DallavioCore plugin;

    public EconomyCommands(EconomyModule module) {
        this.module = module;
        // The plugin is taken from the module, so the module must already return its plugin when
        // this constructor runs.
        this.plugin = module.getPlugin();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The registered command name is used rather than the typed label, so aliases reach the
        // same handler; lower-casing keeps the switch matches case-insensitive.
        String cmd = command.getName().toLowerCase();

        switch (cmd) {
            case "eco":
                return handleEco(sender, args);
            case "money":
            // Both names fall through to the same balance display, and neither reads any
            // arguments.
            case "balance":
                return handleBalance(sender);
            case "pay":
                return handlePay(sender, args);
            case "bank":
                return handleBank(sender, args);
            case "deposite":
                return handleDeposite(sender, args);
            case "transfer":
                return handleTransfer(sender, args);
            // Returning false makes Bukkit show the command's configured usage text; every handler
            // returns true instead, so it can send its own usage messages.
            default:
                return false;
        }
    }

    // ── Admin Economy ────────────────────────────────────────────────

    private boolean handleEco(CommandSender sender, String[] args) {
        // The permission is checked before the argument count, so a sender without it never sees
        // the usage hint.
        if (!sender.hasPermission("dallavio.economy.admin")) {
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /eco <set|add|remove> <jugador> <cantidad>"));
            return true;
        }

        String action = args[0].toLowerCase();
        // Only online players are found this way, so admins cannot edit the balance of someone who
        // is offline.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.player-not-found", "{player}", args[1]));
            return true;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[2]);
            // Zero passes here, unlike in /pay, so "/eco set <player> 0" can clear a balance;
            // "-5", "NaN" and "Infinity" all parse but are rejected.
            if (amount < 0 || Double.isNaN(amount) || Double.isInfinite(amount)) {
                sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.invalid-amount"));
                return true;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.invalid-amount"));
            return true;
        }

        // The action word is only checked after the target and amount are valid, so "/eco foo
        // Steve 10" with Steve online reaches the default branch and prints usage.
        switch (action) {
            case "set":
                module.setCash(target, amount);
                sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.admin-set",
                        "{player}", target.getName(), "{amount}", module.formatMoney(amount)));
                break;
            case "add":
                module.addCash(target, amount);
                sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.admin-add",
                        "{player}", target.getName(), "{amount}", module.formatMoney(amount)));
                // Only "add" notifies the target player; "set" and "remove" report to the admin
                // alone.
                target.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.received", "{amount}", module.formatMoney(amount)));
                break;
            case "remove":
                module.removeCash(target, amount);
                sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.admin-remove",
                        "{player}", target.getName(), "{amount}", module.formatMoney(amount)));
                break;
            default:
                sender.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /eco <set|add|remove> <jugador> <cantidad>"));
        }

        return true;
    }

    // ── Balance ──────────────────────────────────────────────────────

    private boolean handleBalance(CommandSender sender) {
        // The pattern match both rejects the console and binds the sender as a Player for the rest
        // of the method.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.players-only"));
            return true;
        }

        if (!player.hasPermission("dallavio.economy.balance")) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
            return true;
        }

        double cash = module.getCash(player);
        double bank = module.getBank(player);

        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.balance-header"));
        player.sendMessage(TextUtil.colorize("  &6Efectivo: &f" + module.formatMoney(cash)));
        player.sendMessage(TextUtil.colorize("  &6Banco: &f" + module.formatMoney(bank)));
        // The total is only computed for display; for example, 150 cash and 350 in the bank show a
        // total of 500.
        player.sendMessage(TextUtil.colorize("  &6Total: &f" + module.formatMoney(cash + bank)));
        return true;
    }

    // ── Pay ──────────────────────────────────────────────────────────

    private boolean handlePay(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.players-only"));
            return true;
        }

        if (!player.hasPermission("dallavio.economy.pay")) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /pay <jugador> <cantidad>"));
            return true;
        }

        // The target is args[0], not args[1] as in /eco, because /pay has no action word in front.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.player-not-found", "{player}", args[0]));
            return true;
        }

        // Paying yourself is refused before the amount is parsed, so it is reported even if the
        // amount is invalid.
        if (target.equals(player)) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.self-pay"));
            return true;
        }

        // The recipient's flag decides, not the payer's: someone with transfers toggled off cannot
        // receive /pay from anyone.
        if (!module.isTransferEnabled(target)) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.transfer-disabled", "{player}", target.getName()));
            return true;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[1]);
            // The amount must be strictly above zero here, unlike /eco, so a zero-value payment
            // cannot send both players notices.
            if (amount <= 0 || Double.isNaN(amount) || Double.isInfinite(amount)) {
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.invalid-amount"));
                return true;
            }
        } catch (NumberFormatException e) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.invalid-amount"));
            return true;
        }

        // Funds are checked on cash only; money in the bank does not count toward a payment.
        if (!module.hasCash(player, amount)) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.not-enough-money"));
            return true;
        }

        // Transfer: remove from sender, add to target
        module.removeCash(player, amount);
        // The sender is debited before the target is credited, and both player objects are the
        // ones resolved above.
        module.addCash(target, amount);

        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.pay-sent",
                "{player}", target.getName(), "{amount}", module.formatMoney(amount)));
        target.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.pay-received",
                "{player}", player.getName(), "{amount}", module.formatMoney(amount)));
        return true;
    }

    // ── Bank ─────────────────────────────────────────────────────────

    private boolean handleBank(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.players-only"));
            return true;
        }

        if (!player.hasPermission("dallavio.economy.bank")) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
            return true;
        }

        // Any first argument other than "withdraw" (or none) falls through to showing the bank
        // balance rather than an error.
        if (args.length > 0 && args[0].equalsIgnoreCase("withdraw")) {
            if (args.length < 2) {
                player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /bank withdraw <cantidad|all>"));
                return true;
            }

            double amount;
            // "all" takes the whole current bank balance, so an empty bank gets the
            // not-enough-money message instead of a zero withdrawal.
            if (args[1].equalsIgnoreCase("all")) {
                amount = module.getBank(player);
                if (amount <= 0) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.not-enough-money"));
                    return true;
                }
            } else {
                try {
                    amount = Double.parseDouble(args[1]);
                    // Typed amounts must be above zero; the balance limit is left to withdrawBank
                    // below.
                    if (amount <= 0) {
                        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.invalid-amount"));
                        return true;
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.invalid-amount"));
                    return true;
                }
            }

            // withdrawBank reports success as a boolean, and false is shown as not enough money,
            // so this handler never compares the amount with the bank balance itself.
            if (!module.withdrawBank(player, amount)) {
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.not-enough-money"));
                return true;
            }

            // This confirmation is a fixed colorized string rather than a locale key, unlike the
            // other replies.
            player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&aRetiraste &f" + module.formatMoney(amount) + " &adel banco."));
            return true;
        }

        // Default: show bank balance
        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.bank-balance", "{amount}", module.formatMoney(module.getBank(player))));
        return true;
    }

    // ── Deposite ─────────────────────────────────────────────────────

    private boolean handleDeposite(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.players-only"));
            return true;
        }

        // Depositing uses the same permission node as /bank.
        if (!player.hasPermission("dallavio.economy.bank")) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /deposite <cantidad>"));
            return true;
        }

        double amount;
        // "all" moves the whole cash balance; an empty wallet stops here with the not-enough-money
        // message.
        if (args[0].equalsIgnoreCase("all")) {
            amount = module.getCash(player);
            if (amount <= 0) {
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.not-enough-money"));
                return true;
            }
        } else {
            try {
                amount = Double.parseDouble(args[0]);
                if (amount <= 0) {
                    player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.invalid-amount"));
                    return true;
                }
            } catch (NumberFormatException e) {
                player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.invalid-amount"));
                return true;
            }
        }

        // The check still runs for "all", where the amount equals the current cash balance.
        if (!module.hasCash(player, amount)) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.not-enough-money"));
            return true;
        }

        // Cash is removed before the bank is credited, so the deposit moves exactly the checked
        // amount from one balance to the other.
        module.removeCash(player, amount);
        module.addBank(player, amount);

        player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("economy.deposited", "{amount}", module.formatMoney(amount)));
        return true;
    }

    // ── Transfer Toggle ──────────────────────────────────────────────

    private boolean handleTransfer(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.players-only"));
            return true;
        }

        if (!player.hasPermission("dallavio.economy.transfer")) {
            player.sendMessage(plugin.getPrefix() + plugin.getLocaleManager().get("general.no-permission"));
            return true;
        }

        // Only the exact word "toggle" (any case) is accepted; a bare /transfer prints usage and
        // changes nothing.
        if (args.length < 1 || !args[0].equalsIgnoreCase("toggle")) {
            player.sendMessage(plugin.getPrefix() + TextUtil.colorize("&cUso: /transfer toggle"));
            return true;
        }

        module.toggleTransfer(player);
        // The flag is read after the toggle so the message reflects the new state, not the old
        // one.
        boolean enabled = module.isTransferEnabled(player);
        player.sendMessage(plugin.getPrefix() + (enabled
                ? plugin.getLocaleManager().get("economy.transfer-on")
                : plugin.getLocaleManager().get("economy.transfer-off")));
        return true;
    }

    // ── Tab Completion ───────────────────────────────────────────────

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                                @NotNull String alias, @NotNull String[] args) {
        // Commands with no case below, such as money and balance, end with this list still empty
        // and so offer no completions.
        List<String> completions = new ArrayList<>();
        String cmd = command.getName().toLowerCase();

        switch (cmd) {
            case "eco":
                // Completions depend on which argument is being typed, counted by args.length
                // including the one in progress.
                if (args.length == 1) completions.addAll(Arrays.asList("set", "add", "remove"));
                else if (args.length == 2) return getOnlinePlayerNames(args[1]);
                else if (args.length == 3) completions.addAll(Arrays.asList("100", "500", "1000", "5000", "10000"));
                // The player-name case returns early because getOnlinePlayerNames already filters
                // by prefix, so it skips the final filter.
                break;
            case "pay":
                if (args.length == 1) return getOnlinePlayerNames(args[0]);
                else if (args.length == 2) completions.addAll(Arrays.asList("100", "500", "1000", "5000"));
                break;
            case "bank":
                // Amount suggestions only appear once the first argument is "withdraw", matching
                // the only subcommand handleBank accepts.
                if (args.length == 1) completions.add("withdraw");
                else if (args.length == 2 && args[0].equalsIgnoreCase("withdraw"))
                    completions.addAll(Arrays.asList("100", "500", "1000", "5000", "all"));
                break;
            case "deposite":
                if (args.length == 1) completions.addAll(Arrays.asList("100", "500", "1000", "5000", "all"));
                break;
            case "transfer":
                if (args.length == 1) completions.add("toggle");
                break;
        }

        // Only the last argument, the one being typed, filters the list; for /bank with args
        // ["W"], "withdraw" still matches because both sides are lower-cased.
        String prefix = args.length > 0 ? args[args.length - 1] : "";
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }

    /**
     * Returns the names of all online players whose name starts with the given prefix, ignoring
     * case; an empty prefix matches every online player.
     */
    private List<String> getOnlinePlayerNames(String prefix) {
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }
}
