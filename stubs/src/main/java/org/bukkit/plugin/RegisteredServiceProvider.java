/* Stand-in for Paper's org.bukkit.plugin.RegisteredServiceProvider. */
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
    public T getProvider() { return provider; }
    public ServicePriority getPriority() { return priority; }
}
