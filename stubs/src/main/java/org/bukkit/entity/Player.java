/* Stand-in for Paper's org.bukkit.entity.Player: a console-driven player who holds a location, permissions,
 * op and an inventory, and whose messages, titles, action bars, teleports and kicks are printed with the name. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

import standin.NetworkHandle;
import standin.StandInServer;

public class Player extends HumanEntity implements OfflinePlayer, CommandSender, Audience {
    private final StandInServer server;
    private final String name;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final NetworkHandle handle = new NetworkHandle();
    private boolean op;
    private boolean online;
    private boolean playedBefore;
    private Player killer;

    public Player(StandInServer server, String name, Location location) {
        super(offlineId(name), location);
        this.server = server;
        this.name = name;
    }

    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    public void setPlayedBefore(boolean playedBefore) { this.playedBefore = playedBefore; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public void setPermission(String node, boolean value) { permissions.put(node.toLowerCase(), value); }

    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node.toLowerCase());
        return set != null ? set : server.getPluginManager().permissionDefault(node, op);
    }

    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public NetworkHandle getHandle() { return handle; }
    public void setLocationQuietly(Location to) { this.location = to.clone(); }
    @Override public EntityType getType() { return EntityType.PLAYER; }

    /** Prints a line that this player sees, colour codes removed. */
    public void print(String line) { server.print("[" + name + "] " + StandInServer.strip(line)); }

    @Override public void sendMessage(String message) { print(message); }
    @Override public void sendMessage(Component message) { print(plain(message)); }
    @Override public void sendActionBar(Component message) { print("actionbar: " + plain(message)); }
    public void sendActionBar(String message) { print("actionbar: " + message); }
    /**
     * No PlayerKickEvent is fired before server.quit runs, unlike Paper, where listeners can
     * change or cancel the kick.
     */
    public void kick(Component reason) { print("kicked: " + plain(reason)); server.quit(this); }

    /**
     * The fade-in, stay and fade-out times are ignored; only the two texts are printed.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        print("title: " + title + " | subtitle: " + subtitle);
    }

    /**
     * The location, volume and pitch are ignored; only the sound is printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { print("sound: " + sound); }

    /**
     * No teleport event is called and the result is always true, while Paper fires
     * PlayerTeleportEvent, which a listener can cancel so that the method returns false.
     */
    @Override
    public boolean teleport(Location to) {
        super.teleport(to);
        print("teleport: " + to);
        return true;
    }

    /**
     * No InventoryOpenEvent is fired before the menu is stored, unlike Paper, where a listener can
     * stop the menu from opening.
     */
    @Override
    public void openInventory(Inventory inv) { super.openInventory(inv); print("opened menu: " + StandInServer.strip(inv.getTitle())); }

    /**
     * No InventoryCloseEvent is fired here, unlike Paper.
     */
    @Override
    public void closeInventory() {
        if (getOpenInventory() != null) print("closed menu");
        super.closeInventory();
    }

    /** A component as its text, each run of text followed by the command its click runs. */
    public static String plain(Component c) {
        List<String[]> runs = new ArrayList<>();
        collect(c, null, runs);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < runs.size(); i++) {
            out.append(runs.get(i)[0]);
            String click = runs.get(i)[1];
            boolean last = i + 1 == runs.size() || !Objects.equals(click, runs.get(i + 1)[1]);
            if (click != null && last) out.append(" {click: ").append(click).append("}");
        }
        return out.toString();
    }

    private static void collect(Component c, String inherited, List<String[]> runs) {
        ClickEvent ev = c.clickEvent();
        String click = ev != null ? ev.value() : inherited;
        if (c instanceof TextComponent t && !t.content().isEmpty()) runs.add(new String[]{t.content(), click});
        else if (!(c instanceof TextComponent)) runs.add(new String[]{LegacyComponentSerializer.legacySection().serialize(c), click});
        for (Component child : c.children()) collect(child, click, runs);
    }
}
