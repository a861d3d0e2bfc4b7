/* Stand-in for the LuckPerms plug-in: hands LuckPermsProvider.get() a LuckPerms (the real API interfaces,
 * answered by proxies) whose online users answer a prefix and a primary group set from the console. */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

import org.bukkit.Bukkit;

final class LuckPermsStandIn {
    static final Map<UUID, String> PREFIXES = new ConcurrentHashMap<>();
    static final Map<UUID, String> GROUPS = new ConcurrentHashMap<>();

    private LuckPermsStandIn() {}

    static void install() throws ReflectiveOperationException {
        UserManager users = proxy(UserManager.class, (m, a) ->
                m.getName().equals("getUser") && a[0] instanceof UUID id && Bukkit.getPlayer(id) != null ? user(id) : null);
        // Only getUserManager answers here; any other LuckPerms call throws
        // UnsupportedOperationException, where the real plug-in implements it.
        LuckPerms api = proxy(LuckPerms.class, (m, a) -> m.getName().equals("getUserManager") ? users : unsupported(m));
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, api);
    }

    private static User user(UUID id) {
        // The prefix is the string set from the console, or null when unset, not one LuckPerms
        // works out from weighted prefix nodes.
        CachedMetaData meta = proxy(CachedMetaData.class, (m, a) -> m.getName().equals("getPrefix") ? PREFIXES.get(id) : unsupported(m));
        CachedDataManager data = proxy(CachedDataManager.class, (m, a) -> m.getName().equals("getMetaData") ? meta : unsupported(m));
        return proxy(User.class, (m, a) -> switch (m.getName()) {
            case "getCachedData" -> data;
            case "getPrimaryGroup" -> GROUPS.getOrDefault(id, "default");
            case "getUniqueId" -> id;
            default -> unsupported(m);
        });
    }

    private interface Answer { Object answer(Method m, Object[] args); }

    private static Object unsupported(Method m) { throw new UnsupportedOperationException(m.getName()); }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        InvocationHandler h = (self, m, args) -> switch (m.getName()) {
            case "toString" -> type.getSimpleName() + " (stand-in)";
            case "hashCode" -> System.identityHashCode(self);
            case "equals" -> self == args[0];
            default -> answer.answer(m, args == null ? new Object[0] : args);
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h);
    }
}
