/*
 * Contract that other plugins get from the services manager. It offers module lookup by name, an
 * enabled check, a module's own API object, a suite snapshot, and reloads of one or all modules,
 * each reported as a ReloadResult.
 */
package fr.welsatec.civcraft.api;

import fr.welsatec.civcraft.api.models.CivCraftModule;
import fr.welsatec.civcraft.api.models.ReloadResult;
import fr.welsatec.civcraft.api.models.SuiteSnapshot;

import java.util.Collection;
import java.util.Optional;

public interface CivCraftAPI {

    Collection<CivCraftModule> getModules();

    Optional<CivCraftModule> getModule(String moduleName);

    boolean isModuleEnabled(String moduleName);

    Optional<Object> getModuleApi(String moduleName);

    SuiteSnapshot getSnapshot();

    ReloadResult reloadModule(String moduleName);

    ReloadResult reloadAll();
}
