/*
 * Keeps the suite's view of the six known modules in three insertion-ordered maps, all keyed by
 * lower-cased name. One map holds definitions read from config, one holds adapters binding each
 * definition to its installed plugin, and one holds the module descriptions derived from both.
 * loadDefinitions must run before refresh, because refresh rebuilds adapters and descriptions only
 * for definitions that already exist. refresh fires a status-change event for each module whose
 * status differs from the previous pass. The reload methods call the adapters, refresh, then fire
 * a suite reload event carrying the results and a new health snapshot.
 */
package fr.welsatec.civcraft.managers;

import fr.welsatec.civcraft.CivCraftPlugin;
import fr.welsatec.civcraft.api.events.CivCraftModuleStatusChangeEvent;
import fr.welsatec.civcraft.api.events.CivCraftSuiteReloadEvent;
import fr.welsatec.civcraft.api.models.CivCraftModule;
import fr.welsatec.civcraft.api.models.ModuleStatus;
import fr.welsatec.civcraft.api.models.ReloadResult;
import fr.welsatec.civcraft.api.models.SuiteSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Point de verite unique pour l'etat des modules CivCraft.
 */
public class ModuleRegistry {

    /**
     * This order fixes the iteration order of definitions and therefore of refresh, getModules and
     * the issues in a snapshot.
     */
    private static final List<String> KNOWN_MODULES = List.of(
            "BountyBoard",
            "Witness",
            "Reputation",
            "Tribunal",
            "Epitaph",
            "ReanimateMC"
    );

    private final CivCraftPlugin plugin;
    private final HealthManager healthManager = new HealthManager();
    private final Map<String, ModuleDefinition> definitions = new LinkedHashMap<>();
    private final Map<String, ModuleAdapter> adapters = new LinkedHashMap<>();
    private final Map<String, CivCraftModule> modules = new LinkedHashMap<>();

    public ModuleRegistry(CivCraftPlugin plugin) {
        this.plugin = plugin;
    }

    public void loadDefinitions() {
        definitions.clear();
        ConfigurationSection root = plugin.getConfig().getConfigurationSection("modules");
        for (String name : KNOWN_MODULES) {
            // If the modules section or a module's subsection is absent, defaults are used. Config
            // entries for names outside KNOWN_MODULES are ignored.
            ConfigurationSection section = root == null ? null : root.getConfigurationSection(name);
            // Required defaults to true for every module except ReanimateMC, which is also the
            // only one marked external regardless of config. The command defaults to the
            // lower-cased name, for example "bountyboard".
            boolean required = section == null ? !"ReanimateMC".equals(name) : section.getBoolean("required", !"ReanimateMC".equals(name));
            String command = section == null ? name.toLowerCase(Locale.ROOT) : section.getString("command", name.toLowerCase(Locale.ROOT));
            String permission = section == null ? "" : section.getString("admin_permission", "");
            definitions.put(key(name), new ModuleDefinition(name, required, command, permission, "ReanimateMC".equals(name)));
        }
    }

    public void refresh() {
        // Statuses are captured before the maps are cleared so that each new status can be
        // compared with the old one.
        Map<String, ModuleStatus> previous = new LinkedHashMap<>();
        for (Map.Entry<String, CivCraftModule> entry : modules.entrySet()) {
            previous.put(entry.getKey(), entry.getValue().getStatus());
        }

        adapters.clear();
        modules.clear();
        for (ModuleDefinition definition : definitions.values()) {
            // Looks up the plugin by the definition's exact name; a null result makes the adapter
            // report the module as missing.
            ModuleAdapter adapter = new ModuleAdapter(definition, Bukkit.getPluginManager().getPlugin(definition.name()));
            adapters.put(key(definition.name()), adapter);
            CivCraftModule module = describe(adapter);
            modules.put(key(module.getName()), module);
            ModuleStatus previousStatus = previous.get(key(module.getName()));
            // The first refresh fires no events because previous is empty. Later, for example,
            // BountyBoard going from ENABLED to DISABLED fires one event with both statuses.
            if (previousStatus != null && previousStatus != module.getStatus()) {
                Bukkit.getPluginManager().callEvent(new CivCraftModuleStatusChangeEvent(module, previousStatus, module.getStatus()));
            }
        }
    }

    public Collection<CivCraftModule> getModules() {
        // Returns an unmodifiable copy, so a later refresh does not change what the caller holds.
        return List.copyOf(modules.values());
    }

    public Optional<CivCraftModule> getModule(String name) {
        return Optional.ofNullable(modules.get(key(name)));
    }

    public Optional<Object> getModuleApi(String name) {
        ModuleAdapter adapter = adapters.get(key(name));
        return adapter == null ? Optional.empty() : adapter.getApi();
    }

    public SuiteSnapshot snapshot() {
        // Optional warnings are on when the key is absent.
        boolean optionalWarnings = plugin.getConfig().getBoolean("suite.show_optional_warnings", true);
        return healthManager.snapshot(getModules(), optionalWarnings);
    }

    public ReloadResult reloadModule(String name) {
        ModuleAdapter adapter = adapters.get(key(name));
        if (adapter == null) {
            // The failure keeps the name as given rather than its lower-cased key.
            return ReloadResult.failure(name, "unknown module", null);
        }
        ReloadResult result = adapter.reload();
        // Refreshing after the reload makes status-change events and the snapshot reflect the
        // state after reloading.
        refresh();
        Bukkit.getPluginManager().callEvent(new CivCraftSuiteReloadEvent(List.of(result), snapshot()));
        return result;
    }

    public List<ReloadResult> reloadAllDetailed() {
        List<ReloadResult> results = new ArrayList<>();
        // Order comes from the reload_order list, which is empty when the key is absent. A name
        // listed twice is reloaded twice. Even with no names, the refresh and the event still
        // happen.
        for (String name : plugin.getConfig().getStringList("reload_order")) {
            ModuleAdapter adapter = adapters.get(key(name));
            if (adapter == null) {
                results.add(ReloadResult.failure(name, "unknown module", null));
                continue;
            }
            results.add(adapter.reload());
        }
        refresh();
        Bukkit.getPluginManager().callEvent(new CivCraftSuiteReloadEvent(results, snapshot()));
        return results;
    }

    public ReloadResult reloadAllSummary() {
        List<ReloadResult> results = reloadAllDetailed();
        // For example, 5 successes and 1 failure give "5 succes, 1 echec(s)". An empty list gives
        // the success "0 module(s) recharges".
        long success = results.stream().filter(ReloadResult::isSuccess).count();
        long failed = results.size() - success;
        if (failed == 0) {
            return ReloadResult.success("all", success + " module(s) recharges");
        }
        return ReloadResult.failure("all", success + " succes, " + failed + " echec(s)", null);
    }

    private CivCraftModule describe(ModuleAdapter adapter) {
        ModuleDefinition definition = adapter.definition();
        ModuleStatus status;
        String detail = "";
        // The first matching check sets the status, so an enabled external module becomes EXTERNAL
        // without isOperational being consulted.
        if (!adapter.exists()) {
            status = ModuleStatus.MISSING;
            detail = "Plugin absent.";
        } else if (!adapter.enabled()) {
            status = ModuleStatus.DISABLED;
            detail = "Plugin present mais desactive.";
        } else if (definition.external()) {
            status = ModuleStatus.EXTERNAL;
            detail = "Integration externe active.";
        } else if (adapter.operational().isPresent() && !adapter.operational().orElse(true)) {
            status = ModuleStatus.DEGRADED;
            detail = "isOperational() retourne false.";
        } else {
            status = ModuleStatus.ENABLED;
            detail = "Module actif.";
        }

        return new CivCraftModule(
                definition.name(),
                adapter.version(),
                status,
                definition.required(),
                definition.command(),
                definition.adminPermission(),
                adapter.hasApi(),
                adapter.hasReload(),
                detail
        );
    }

    /**
     * A null name maps to "", which matches no entry because every known module name is non-empty.
     */
    private String key(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }
}
