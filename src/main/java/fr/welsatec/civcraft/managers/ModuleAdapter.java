/*
 * Binds one module definition to the Bukkit plugin found for it, which is null when that plugin is
 * not installed. The plugin's optional methods are reached through reflection rather than a shared
 * interface. The constructor looks up getApi, reloadPlugin and isOperational once, storing null
 * for each one that is absent, and later calls check those fields. Checked reflection failures
 * become empty Optionals or failed ReloadResults instead of exceptions.
 */
package fr.welsatec.civcraft.managers;

import fr.welsatec.civcraft.api.models.ReloadResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import org.bukkit.plugin.Plugin;

/**
 * Adapte un plugin concret vers le contrat minimal attendu par le registre.
 */
class ModuleAdapter {

    private final ModuleDefinition definition;
    private final Plugin plugin;
    /**
     * Each of these is null when the plugin is null or has no public no-argument method of that
     * name.
     */
    private final Method getApiMethod;
    private final Method reloadMethod;
    private final Method operationalMethod;

    ModuleAdapter(ModuleDefinition definition, Plugin plugin) {
        this.definition = definition;
        this.plugin = plugin;
        this.getApiMethod = method("getApi");
        this.reloadMethod = method("reloadPlugin");
        this.operationalMethod = method("isOperational");
    }

    ModuleDefinition definition() {
        return definition;
    }

    Plugin plugin() {
        return plugin;
    }

    boolean exists() {
        return plugin != null;
    }

    boolean enabled() {
        return plugin != null && plugin.isEnabled();
    }

    String version() {
        return plugin == null ? "missing" : plugin.getDescription().getVersion();
    }

    /**
     * Requires a non-null return value as well as the method, so every call invokes getApi on the
     * plugin.
     */
    boolean hasApi() {
        return getApiMethod != null && getApi().isPresent();
    }

    /**
     * Reports only that the method exists; reload() separately checks that the plugin is present
     * and enabled.
     */
    boolean hasReload() {
        return reloadMethod != null;
    }

    Optional<Object> getApi() {
        if (plugin == null || getApiMethod == null) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(getApiMethod.invoke(plugin));
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return Optional.empty();
        }
    }

    Optional<Boolean> operational() {
        if (plugin == null || operationalMethod == null) {
            return Optional.empty();
        }
        try {
            Object value = operationalMethod.invoke(plugin);
            // A non-Boolean or null return gives empty, and the registry's status check then
            // treats the module as operational.
            return value instanceof Boolean bool ? Optional.of(bool) : Optional.empty();
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return Optional.empty();
        }
    }

    ReloadResult reload() {
        // The checks run in a fixed order, so the reason names the first failing precondition:
        // missing, then disabled, then no reloadPlugin.
        if (!exists()) {
            return ReloadResult.failure(definition.name(), "module missing", null);
        }
        if (!enabled()) {
            return ReloadResult.failure(definition.name(), "module disabled", null);
        }
        if (reloadMethod == null) {
            return ReloadResult.failure(definition.name(), "reloadPlugin() unavailable", null);
        }
        try {
            reloadMethod.invoke(plugin);
            return ReloadResult.success(definition.name(), "reloadPlugin() executed");
        } catch (IllegalAccessException exception) {
            return ReloadResult.failure(definition.name(), "reloadPlugin() inaccessible", exception);
        } catch (InvocationTargetException exception) {
            // Reports the exception thrown inside reloadPlugin itself, falling back to the wrapper
            // only if there is no target exception.
            Throwable cause = exception.getTargetException() == null ? exception : exception.getTargetException();
            return ReloadResult.failure(definition.name(), "reloadPlugin() failed", cause);
        }
    }

    /**
     * getMethod with no parameter types finds only a public, zero-argument method, including one
     * that is inherited.
     */
    private Method method(String name) {
        if (plugin == null) {
            return null;
        }
        try {
            return plugin.getClass().getMethod(name);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }
}
