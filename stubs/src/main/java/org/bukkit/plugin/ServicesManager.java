// Stand-in for the Bukkit server API, not the real server: services that plug-ins publish to each
// other, one provider a service.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {

    private final Map<Class<?>, Object> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.put(service, provider);
    }

    public void unregister(Class<?> service, Object provider) {
        providers.remove(service, provider);
    }

    /** The registered provider of the service, or null when there is none. */
    public <T> T load(Class<T> service) {
        return service.cast(providers.get(service));
    }
}
