/*
 * Implements the public API by delegating every call to the shared ModuleRegistry, so callers
 * always see the registry's current state. Only isModuleEnabled adds logic of its own: it turns a
 * lookup into a yes or no answer.
 */
package fr.welsatec.civcraft.api;

import fr.welsatec.civcraft.api.models.CivCraftModule;
import fr.welsatec.civcraft.api.models.ReloadResult;
import fr.welsatec.civcraft.api.models.SuiteSnapshot;
import fr.welsatec.civcraft.managers.ModuleRegistry;

import java.util.Collection;
import java.util.Optional;

public class DefaultCivCraftAPI implements CivCraftAPI {

    private final ModuleRegistry registry;

    public DefaultCivCraftAPI(ModuleRegistry registry) {
        this.registry = registry;
    }

    @Override
    public Collection<CivCraftModule> getModules() {
        return registry.getModules();
    }

    @Override
    public Optional<CivCraftModule> getModule(String moduleName) {
        return registry.getModule(moduleName);
    }

    @Override
    public boolean isModuleEnabled(String moduleName) {
        // An unknown name gives false rather than an empty result. A known module counts only if
        // it is ENABLED or EXTERNAL, so a DEGRADED module reports false.
        return registry.getModule(moduleName)
                .map(CivCraftModule::isEnabledLike)
                .orElse(false);
    }

    @Override
    public Optional<Object> getModuleApi(String moduleName) {
        return registry.getModuleApi(moduleName);
    }

    @Override
    public SuiteSnapshot getSnapshot() {
        return registry.snapshot();
    }

    @Override
    public ReloadResult reloadModule(String moduleName) {
        return registry.reloadModule(moduleName);
    }

    @Override
    public ReloadResult reloadAll() {
        // Returns the registry's single combined result; the command instead uses
        // reloadAllDetailed, which returns one result per module.
        return registry.reloadAllSummary();
    }
}
