/*
 * Tests HealthManager.snapshot on hand-built CivCraftModule values and ModuleAdapter.reload on
 * real fixture plug-ins, then checks the status the registry derives for each plugin state.
 */
package fr.welsatec.civcraft.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.welsatec.civcraft.SuiteFixture;
import fr.welsatec.civcraft.SuiteFixture.BareModule;
import fr.welsatec.civcraft.SuiteFixture.BrokenModule;
import fr.welsatec.civcraft.SuiteFixture.Module;
import fr.welsatec.civcraft.api.models.CivCraftModule;
import fr.welsatec.civcraft.api.models.ModuleStatus;
import fr.welsatec.civcraft.api.models.ReloadResult;
import fr.welsatec.civcraft.api.models.SuiteHealth;
import fr.welsatec.civcraft.api.models.SuiteSnapshot;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the jobs rest on: health, reload failures and module statuses. */
class ModuleRulesTest {

    @TempDir
    Path plugins;

    /**
     * The complete flag sets both the API and reload flags, and the admin permission is left
     * empty.
     */
    private static CivCraftModule module(String name, ModuleStatus status, boolean required, boolean complete) {
        return new CivCraftModule(name, "1", status, required, "cmd", "", complete, complete, "detail");
    }

    @Test
    void requiredFaultsDegradeTheSuiteAndWarningsNeverLowerIt() {
        // Issues follow input order, and E, which is enabled and complete, adds none. Required
        // faults A, B and C make the suite DEGRADED, and D's optional warning cannot lower it
        // further.
        SuiteSnapshot snapshot = new HealthManager().snapshot(List.of(
                module("A", ModuleStatus.MISSING, true, false),
                module("B", ModuleStatus.DISABLED, true, false),
                module("C", ModuleStatus.DEGRADED, true, true),
                module("D", ModuleStatus.MISSING, false, false),
                module("E", ModuleStatus.ENABLED, true, true)), true);

        assertEquals(SuiteHealth.DEGRADED, snapshot.getHealth());
        assertEquals(List.of("A requis mais absent.", "B requis mais desactive.", "C charge mais degrade: detail",
                "D optionnel absent."), snapshot.getIssues());
    }

    @Test
    void optionalWarningsGiveWarnOnlyWhenShown() {
        List<CivCraftModule> modules = List.of(
                module("A", ModuleStatus.MISSING, false, false),
                module("B", ModuleStatus.EXTERNAL, false, false));
        // The same list is judged with optional warnings shown and hidden.
        SuiteSnapshot shown = new HealthManager().snapshot(modules, true);
        SuiteSnapshot hidden = new HealthManager().snapshot(modules, false);

        assertEquals(SuiteHealth.WARN, shown.getHealth());
        // B is EXTERNAL and incomplete, so it draws the partial warning.
        assertEquals(List.of("A optionnel absent.", "B actif avec API/reload partiel."), shown.getIssues());
        assertEquals(SuiteHealth.OK, hidden.getHealth());
        assertEquals(List.of(), hidden.getIssues());
    }

    @Test
    void reloadFailuresComeInTheirOrder() {
        SuiteFixture suite = new SuiteFixture(plugins);
        // One definition serves every case, so only the plugin passed decides each message.
        ModuleDefinition definition = new ModuleDefinition("Witness", true, "witness", "", false);
        Module disabled = suite.module("Reputation", new Module());
        suite.server.getPluginManager().disablePlugin(disabled);
        Plugin bare = suite.module("Tribunal", new BareModule());
        Plugin broken = suite.module("Epitaph", new BrokenModule());

        assertEquals("module missing", new ModuleAdapter(definition, null).reload().getMessage());
        // A disabled plugin is refused before reloadPlugin() is called, as the zero reload count
        // checks.
        assertEquals("module disabled", new ModuleAdapter(definition, disabled).reload().getMessage());
        assertEquals("reloadPlugin() unavailable", new ModuleAdapter(definition, bare).reload().getMessage());
        ReloadResult failed = new ModuleAdapter(definition, broken).reload();
        assertEquals("reloadPlugin() failed", failed.getMessage());
        // The summary is the exception's simple class name, a colon and its message.
        assertEquals("IllegalStateException: not loaded", failed.getExceptionSummary());
        assertEquals(0, disabled.reloads);
    }

    @Test
    void registryDerivesEachStatusFromThePlugin() {
        SuiteFixture suite = new SuiteFixture(plugins);
        // Enabled but not operational, Witness is expected to be DEGRADED.
        suite.module("Witness", new Module()).operational = false;
        suite.server.getPluginManager().disablePlugin(suite.module("Reputation", new Module()));
        suite.module("Tribunal", new Module());
        // ReanimateMC is enabled here and comes out EXTERNAL.
        suite.module("ReanimateMC", new Module());
        suite.start();

        List<ModuleStatus> statuses = suite.core.moduleRegistry().getModules().stream().map(CivCraftModule::getStatus).toList();
        // Statuses follow the registry's module order: BountyBoard, Witness, Reputation, Tribunal,
        // Epitaph and ReanimateMC.
        assertEquals(List.of(ModuleStatus.MISSING, ModuleStatus.DEGRADED, ModuleStatus.DISABLED, ModuleStatus.ENABLED,
                ModuleStatus.MISSING, ModuleStatus.EXTERNAL), statuses);
    }
}
