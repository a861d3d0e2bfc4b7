/* Stand-in for Paper's org.bukkit.plugin.ServicesManager: keeps registrations, the highest priority first. */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> registrations = new ArrayList<>();

    /**
     * No ServiceRegisterEvent is fired here, unlike Bukkit.
     */
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        registrations.add(new RegisteredServiceProvider<>(service, provider, plugin, priority));
        registrations.sort(Comparator.comparing((RegisteredServiceProvider<?> r) -> r.getPriority()).reversed());
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        for (RegisteredServiceProvider<?> r : registrations) {
            if (r.service() == service) return (RegisteredServiceProvider<T>) r;
        }
        return null;
    }

    public void unregister(Class<?> service, Object provider) {
        registrations.removeIf(r -> r.service() == service && r.getProvider() == provider);
    }
}
