/* Stand-in for the server internals a player's handle reaches: handle -> connection -> connection -> channel,
 * a netty EmbeddedChannel with an "encoder" handler, and the commands packet the server writes through it. */
package standin;

import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetworkHandle {
    public final PacketListener connection = new PacketListener();

    public static class PacketListener {
        public final Connection connection = new Connection();
    }

    public static class Connection {
        public final EmbeddedChannel channel = new EmbeddedChannel();

        Connection() { channel.pipeline().addLast("encoder", new ChannelOutboundHandlerAdapter()); }
    }

    public static class CommandNode {
        private final Map<String, CommandNode> children = new LinkedHashMap<>();
        private final Map<String, CommandNode> literals = new LinkedHashMap<>();
        private final Map<String, CommandNode> arguments = new LinkedHashMap<>();

        void addLiteral(String name) {
            CommandNode node = new CommandNode();
            children.put(name, node);
            literals.put(name, node);
        }

        public List<String> childNames() { return new ArrayList<>(children.keySet()); }
    }

    public static class RootCommandNode extends CommandNode {}

    public static class ClientboundCommandsPacket {
        private final RootCommandNode root = new RootCommandNode();

        public RootCommandNode getRoot() { return root; }
    }

    /** Writes the command tree of these names (each also as plugin:name) and returns what the client received. */
    public List<String> sendCommands(Collection<String> names) {
        ClientboundCommandsPacket packet = new ClientboundCommandsPacket();
        names.forEach(packet.root::addLiteral);
        EmbeddedChannel channel = connection.connection.channel;
        channel.writeAndFlush(packet);
        Object received = channel.readOutbound();
        return received instanceof ClientboundCommandsPacket p ? p.getRoot().childNames() : List.of();
    }
}
