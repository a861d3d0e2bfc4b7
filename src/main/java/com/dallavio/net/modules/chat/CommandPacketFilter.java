/*
 * Hides commands from a player's client-side command tree by inserting a netty handler into that
 * player's connection pipeline. For every outbound packet whose simple class name matches the
 * commands packet, the handler reads the root node through reflection. It then deletes each
 * top-level child whose name, with or without a namespace prefix, is not in the allowed set
 * current at that moment. inject and eject are meant to be paired per player; both find the
 * channel reflectively and return quietly when they cannot.
 */
package com.dallavio.net.modules.chat;

import com.dallavio.net.core.DallavioCore;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

public class CommandPacketFilter {

    /**
     * A fixed name lets inject detect an existing handler and lets eject find it again.
     */
    private static final String HANDLER_NAME = "dallavio_cmd_filter";
    private static final String COMMANDS_PKT_NAME = "ClientboundCommandsPacket";

    public static void inject(Player player, Supplier<Set<String>> allowedSupplier) {
        Channel channel = getChannel(player);
        if (channel == null) return;

        // Prevents stacking a second filter when inject runs twice for the same player.
        if (channel.pipeline().get(HANDLER_NAME) != null) return;

        ChannelDuplexHandler handler = new ChannelDuplexHandler() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
                if (msg != null) {
                    String clsName = msg.getClass().getSimpleName();
                    if (clsName.equals(COMMANDS_PKT_NAME)) {
                        try {
                            // The supplier is queried per packet, so changes to the allowed set
                            // apply the next time the command tree is sent.
                            filterPacket(msg, allowedSupplier.get());
                        } catch (Exception e) {
                            // On error the packet is still written, unfiltered, so the client gets
                            // its full tree instead of nothing.
                            DallavioCore.getInstance().getLogger().warning("[Chat] CommandPacketFilter error: " + e.getMessage());
                        }
                    }
                }
                // Always forwards the same object, since filtering edits the packet in place.
                super.write(ctx, msg, promise);
            }
        };

        try {
            // Sits ahead of the encoder so edits happen before serialization. If no encoder
            // handler exists, the filter goes to the pipeline head, and a second failure leaves
            // the player unfiltered.
            channel.pipeline().addBefore("encoder", HANDLER_NAME, handler);
        } catch (Exception e) {
            try {
                channel.pipeline().addFirst(HANDLER_NAME, handler);
            } catch (Exception ignored) {}
        }
    }

    public static void eject(Player player) {
        Channel channel = getChannel(player);
        if (channel == null) return;
        try {
            // Checking first avoids remove throwing for an absent name; any other error is ignored
            // as well.
            if (channel.pipeline().get(HANDLER_NAME) != null)
                channel.pipeline().remove(HANDLER_NAME);
        } catch (Exception ignored) {}
    }

    private static void filterPacket(Object packet, Set<String> allowed) throws Exception {
        Method getRootNode = packet.getClass().getMethod("getRoot");
        Object root = getRootNode.invoke(packet);
        if (root == null) return;

        // Walk up to the class that declares the command node maps
        Class<?> commandNodeClass = root.getClass();
        while (commandNodeClass != null) {
            if (hasField(commandNodeClass, "children")) break;
            commandNodeClass = commandNodeClass.getSuperclass();
        }
        if (commandNodeClass == null) return;

        // The literals and arguments maps are assumed to be declared on the same class as
        // children; if either is missing, the exception reaches the handler's log.
        Field childrenField = commandNodeClass.getDeclaredField("children");
        Field literalsField = commandNodeClass.getDeclaredField("literals");
        Field argumentsField = commandNodeClass.getDeclaredField("arguments");

        childrenField.setAccessible(true);
        literalsField.setAccessible(true);
        argumentsField.setAccessible(true);

        @SuppressWarnings("unchecked")
        Map<String, Object> children = (Map<String, Object>) childrenField.get(root);
        @SuppressWarnings("unchecked")
        Map<String, Object> literals = (Map<String, Object>) literalsField.get(root);
        @SuppressWarnings("unchecked")
        Map<String, Object> arguments = (Map<String, Object>) argumentsField.get(root);

        List<String> toRemove = new ArrayList<>();
        // Keys are copied and removals deferred, so the map is never modified while it is being
        // iterated.
        for (String name : new ArrayList<>(children.keySet())) {
            // Example: plugin:tp gives the base name tp, and the node is kept if either tp or
            // plugin:tp is allowed.
            String baseName = name.contains(":") ? name.substring(name.indexOf(':') + 1) : name;
            if (!allowed.contains(baseName) && !allowed.contains(name)) {
                toRemove.add(name);
            }
        }

        for (String name : toRemove) {
            // Removing from all three maps keeps them consistent; only top-level nodes are
            // affected, and nested children are untouched.
            children.remove(name);
            literals.remove(name);
            arguments.remove(name);
        }
    }

    private static boolean hasField(Class<?> clazz, String fieldName) {
        // Only fields declared directly on this class count, which is why the caller walks up
        // superclasses.
        for (Field f : clazz.getDeclaredFields()) {
            if (f.getName().equals(fieldName)) return true;
        }
        return false;
    }

    // Resolves the player's netty channel: handle -> connection -> connection -> channel
    private static Channel getChannel(Player player) {
        try {
            Method getHandle = player.getClass().getMethod("getHandle");
            Object entityPlayer = getHandle.invoke(player);

            Object connection = getFieldValue(entityPlayer, "connection");
            if (connection == null) return null;

            // Both hops read a field named connection: the player's connection object holds a
            // second connection, which holds the channel.
            Object networkManager = getFieldValue(connection, "connection");
            if (networkManager == null) return null;

            return (Channel) getFieldValue(networkManager, "channel");
        } catch (Exception e) {
            // Any reflection failure is reported as no channel, which callers treat as nothing to
            // do.
            return null;
        }
    }

    private static Object getFieldValue(Object obj, String fieldName) throws Exception {
        Class<?> clazz = obj.getClass();
        // Climbs the hierarchy because the field may be declared on a superclass; returns null if
        // no class declares it.
        while (clazz != null) {
            try {
                Field f = clazz.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }
}
