/*
 * Folds a collection of module descriptions into one suite snapshot holding a health level and a
 * list of readable issues. A required module that is missing, disabled or degraded sets DEGRADED.
 * Optional warnings only raise OK to WARN and never lower DEGRADED. Warnings about absent optional
 * modules and partial API or reload support appear only when showOptionalWarnings is true.
 */
package fr.welsatec.civcraft.managers;

import fr.welsatec.civcraft.api.models.CivCraftModule;
import fr.welsatec.civcraft.api.models.ModuleStatus;
import fr.welsatec.civcraft.api.models.SuiteHealth;
import fr.welsatec.civcraft.api.models.SuiteSnapshot;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Calcule la sante globale a partir du registre de modules.
 */
class HealthManager {

    SuiteSnapshot snapshot(Collection<CivCraftModule> modules, boolean showOptionalWarnings) {
        List<String> issues = new ArrayList<>();
        SuiteHealth health = SuiteHealth.OK;

        // Each module adds at most one issue, because every matching branch ends with continue or
        // is the last check.
        for (CivCraftModule module : modules) {
            if (module.isRequired() && module.getStatus() == ModuleStatus.MISSING) {
                issues.add(module.getName() + " requis mais absent.");
                health = SuiteHealth.DEGRADED;
                continue;
            }
            if (module.isRequired() && module.getStatus() == ModuleStatus.DISABLED) {
                issues.add(module.getName() + " requis mais desactive.");
                health = SuiteHealth.DEGRADED;
                continue;
            }
            if (module.isRequired() && module.getStatus() == ModuleStatus.DEGRADED) {
                issues.add(module.getName() + " charge mais degrade: " + module.getDetail());
                health = SuiteHealth.DEGRADED;
                continue;
            }
            if (!module.isRequired() && module.getStatus() == ModuleStatus.MISSING && showOptionalWarnings) {
                issues.add(module.getName() + " optionnel absent.");
                // A WARN never overwrites an earlier DEGRADED, but a later required failure still
                // replaces a WARN, so the result does not depend on module order.
                if (health == SuiteHealth.OK) {
                    health = SuiteHealth.WARN;
                }
                continue;
            }
            // Applies to required and optional modules alike. For example, an active module whose
            // getApi returns a value but which has no reloadPlugin adds one warning.
            if (module.isEnabledLike() && (!module.isApiAvailable() || !module.isReloadAvailable()) && showOptionalWarnings) {
                issues.add(module.getName() + " actif avec API/reload partiel.");
                if (health == SuiteHealth.OK) {
                    health = SuiteHealth.WARN;
                }
            }
        }

        return new SuiteSnapshot(modules, health, Instant.now(), issues);
    }
}
