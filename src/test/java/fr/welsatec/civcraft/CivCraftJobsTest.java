/*
 * Drives the CivCraft core end to end through SuiteFixture: each test gets a fresh server over an
 * empty temporary plugins folder with an enabled Witness module, may write config.yml or
 * messages.yml and add more modules, enables the core, then checks what /civcraft lines, tab
 * completion, the CivCraftAPI service, events and scheduler ticks produce. Order matters
 * throughout: files and modules set up before start() are what enable sees, and later changes only
 * show after a tick, a reload or a plugin event.
 */
package fr.welsatec.civcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.welsatec.civcraft.SuiteFixture.BareModule;
import fr.welsatec.civcraft.SuiteFixture.BrokenModule;
import fr.welsatec.civcraft.SuiteFixture.Module;
import fr.welsatec.civcraft.SuiteFixture.Recorder;
import fr.welsatec.civcraft.SuiteFixture.Sender;
import fr.welsatec.civcraft.api.CivCraftAPI;
import fr.welsatec.civcraft.api.events.CivCraftModuleStatusChangeEvent;
import fr.welsatec.civcraft.api.events.CivCraftSuiteReloadEvent;
import fr.welsatec.civcraft.api.models.ModuleStatus;
import fr.welsatec.civcraft.api.models.SuiteHealth;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job of ../shared/JOBS.md, in its order. */
class CivCraftJobsTest {

    /**
     * JUnit gives every test a new empty folder, so config.yml and messages.yml exist only where a
     * test writes them or the core creates them.
     */
    @TempDir
    Path plugins;
    SuiteFixture suite;
    Module witness;

    @BeforeEach
    void setUp() {
        suite = new SuiteFixture(plugins);
        // Witness is loaded and enabled before the core starts, and as a Module it answers
        // getApi(), reloadPlugin() and isOperational().
        witness = suite.module("Witness", new Module());
    }

    /**
     * orElseThrow makes the test fail outright if the name is not among the tracked modules.
     */
    private ModuleStatus status(String module) {
        return suite.core.moduleRegistry().getModule(module).orElseThrow().getStatus();
    }

    /** Witness turns non-operational, and only the timer's run after that many ticks shows it. */
    private void assertWitnessRefreshedAfter(int ticks) {
        witness.operational = false;
        // One tick short of the interval must leave the status unchanged, so an early refresh
        // would fail here; with the default 30 seconds the tests expect 600 ticks, which is 20
        // ticks per second.
        suite.ticks(ticks - 1);
        assertEquals(ModuleStatus.ENABLED, status("Witness"));
        suite.ticks(1);
        assertEquals(ModuleStatus.DEGRADED, status("Witness"));
    }

    private void write(String file, String text) throws IOException {
        // The core's data folder may not exist yet when a test writes before start().
        Files.createDirectories(plugins.resolve("CivCraft"));
        Files.writeString(plugins.resolve("CivCraft").resolve(file), text);
    }

    @Test
    void enableWritesTheFilesKeepsEditedMessagesAndPublishesTheApi() throws IOException {
        // Written before start() so the test can tell whether enable keeps an existing
        // messages.yml instead of replacing it.
        write("messages.yml", "usage: edited usage");
        List<String> logs = new ArrayList<>();
        // Logger.getLogger returns the one logger named CivCraft in this JVM, so this handler sees
        // the core's enable message.
        Logger.getLogger("CivCraft").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                logs.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        suite.start();

        assertTrue(Files.readString(plugins.resolve("CivCraft/config.yml")).contains("refresh_interval_seconds: 30"));
        assertEquals("usage: edited usage", Files.readString(plugins.resolve("CivCraft/messages.yml")));
        // An unknown subcommand gets the usage text, and seeing the edited value proves it came
        // from the file on disk.
        assertEquals(List.of("edited usage"), suite.run(suite.admin, "civcraft nope"));
        // Six tracked modules: BountyBoard, Witness, Reputation, Tribunal and Epitaph, plus
        // ReanimateMC as the sixth line of the module list.
        assertEquals(6, suite.server.getServicesManager().load(CivCraftAPI.class).getModules().size());
        assertEquals(List.of("CivCraft core enabled with 6 tracked modules."), logs);
    }

    @Test
    void overviewShowsHealthActiveModulesAndHints() {
        suite.module("ReanimateMC", new BareModule());
        suite.start();

        // Two of six are active, Witness and ReanimateMC; DEGRADED comes from Epitaph, which is
        // required but absent.
        assertEquals(List.of("== CivCraft Suite ==", "Etat: DEGRADED", "Modules actifs: 2/6",
                "Commandes: /civcraft modules, /civcraft doctor, /civcraft reload all"), suite.run(suite.admin, "civcraft"));
    }

    @Test
    void moduleListHasOneStatusLinePerModule() {
        suite.start();

        List<String> lines = suite.run(suite.admin, "civcraft modules");
        // Seven lines are one header plus one line per tracked module, so Witness at index 2 is
        // the second module and ReanimateMC at index 6 the last; an absent plugin prints its
        // version as "missing".
        assertEquals(7, lines.size());
        assertEquals("ENABLED | Witness v2.0 | required | api=yes reload=yes", lines.get(2));
        assertEquals("MISSING | ReanimateMC vmissing | optional | api=no reload=no", lines.get(6));
    }

    @Test
    void statusShowsGlobalHealthOneModuleOrTheUnknownName() {
        suite.start();

        List<String> global = suite.run(suite.admin, "civcraft status");
        assertEquals("Etat global: DEGRADED", global.get(1));
        assertTrue(global.contains("- Epitaph requis mais absent."));
        assertTrue(global.contains("- ReanimateMC optionnel absent."));
        // The lowercase name still finds Witness, so the lookup ignores case.
        List<String> detail = suite.run(suite.admin, "civcraft status witness");
        assertEquals(List.of("== Witness ==", "Etat: ENABLED", "Version: 2.0", "Type: requis", "Commande: /witness",
                "Permission admin: n/a", "API: yes", "Reload: yes", "Detail: Module actif."), detail);
        // The unknown name is echoed exactly as typed.
        assertEquals(List.of("Module inconnu: WitNess2"), suite.run(suite.admin, "civcraft status WitNess2"));
    }

    @Test
    void doctorWarnsAboutMissingReloadAndApi() {
        // BareModule is enabled but lacks getApi() and reloadPlugin(), so doctor reports a partial
        // module.
        suite.module("Tribunal", new BareModule());
        suite.start();

        List<String> lines = suite.run(suite.admin, "civcraft doctor");
        assertTrue(lines.contains("- Tribunal actif avec API/reload partiel."));
        assertTrue(lines.contains("- Tribunal: reloadPlugin() absent."));
        assertTrue(lines.contains("- Tribunal: getApi() absent ou vide."));
        // Epitaph is missing, so doctor reports only its reload method and not its API; complete
        // Witness gets no line at all.
        assertTrue(lines.contains("- Epitaph: reloadPlugin() absent."));
        assertFalse(lines.contains("- Epitaph: getApi() absent ou vide."));
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("- Witness")));
    }

    @Test
    void reloadInvokesModulesInReloadOrderAndFiresTheEvent() {
        // BrokenModule's reloadPlugin() throws IllegalStateException("not loaded"), which the
        // reload output must summarise.
        suite.module("Tribunal", new BrokenModule());
        suite.start();
        Recorder recorder = new Recorder();
        // The recorder is registered with witness as its owning plugin, as another plug-in's
        // listener would be.
        suite.server.getPluginManager().registerEvents(recorder, witness);

        // Naming one module, in any case, reloads only that module.
        assertEquals(List.of("Rechargement en cours...", "Witness: reloadPlugin() executed",
                "Rechargement termine: 1 succes, 0 echec(s)."), suite.run(suite.admin, "civcraft reload WITNESS"));
        // Reload all walks the five modules in reload order, leaving out ReanimateMC; the failures
        // are three missing modules and Tribunal's exception, which gives 1 success and 4
        // failures.
        assertEquals(List.of("Rechargement en cours...", "BountyBoard: module missing", "Witness: reloadPlugin() executed",
                "Reputation: module missing", "Tribunal: reloadPlugin() failed (IllegalStateException: not loaded)",
                "Epitaph: module missing", "Rechargement termine: 1 succes, 4 echec(s)."), suite.run(suite.admin, "civcraft reload all"));
        // One reload from each of the two commands.
        assertEquals(2, witness.reloads);
        // One reload event per command; the second carries one result per module in the reload
        // order.
        assertEquals(2, recorder.events.size());
        assertEquals(5, ((CivCraftSuiteReloadEvent) recorder.events.get(1)).getResults().size());
    }

    @Test
    void versionShowsCoreAndModuleVersions() {
        suite.start();

        List<String> lines = suite.run(suite.admin, "civcraft version");
        // Only the header, the core version and the first two modules are checked.
        assertEquals(List.of("== Versions CivCraft ==", "Core: 1.0.0", "BountyBoard: missing", "Witness: 2.0"), lines.subList(0, 4));
    }

    @Test
    void permissionsGateAndUsageAnswersBadLines() {
        suite.start();
        // This player may use the command but lacks civcraft.admin.
        Sender player = new Sender("civcraft.use");

        // With no permission at all, even an unknown subcommand gets the denial, so the permission
        // check comes before the usage text.
        assertEquals(List.of("Vous n'avez pas la permission."), suite.run(new Sender(), "civcraft nope"));
        assertEquals(List.of("Vous n'avez pas la permission."), suite.run(player, "civcraft doctor"));
        assertEquals(List.of("Vous n'avez pas la permission."), suite.run(player, "civcraft reload all"));
        // The denied reload must not reach the module.
        assertEquals(0, witness.reloads);
        String usage = "Usage: /civcraft [modules|status [module]|doctor|reload <module|all>|version]";
        assertEquals(List.of(usage), suite.run(player, "civcraft nope"));
        // Reload without a module name is a bad line and gets the usage text.
        assertEquals(List.of(usage), suite.run(suite.admin, "civcraft reload"));
    }

    @Test
    void tabCompletesSubcommandsThenModuleNames() {
        suite.start();
        var command = suite.core.getCommand("civcraft");

        // Prefix matching ignores case, and "re" fits only reload.
        assertEquals(List.of("reload"), command.tabComplete(suite.admin, "civcraft", new String[] {"RE"}));
        assertEquals(List.of("Witness"), command.tabComplete(suite.admin, "civcraft", new String[] {"status", "w"}));
        assertEquals(List.of("all"), command.tabComplete(suite.admin, "civcraft", new String[] {"reload", "a"}));
        // Version takes no argument, so nothing is offered.
        assertEquals(List.of(), command.tabComplete(suite.admin, "civcraft", new String[] {"version", ""}));
    }

    @Test
    void serviceApiServesModulesTheirApiAndReloads() {
        suite.start();
        CivCraftAPI api = suite.server.getServicesManager().load(CivCraftAPI.class);

        // Module lookup ignores case and returns the very object from Witness's getApi().
        assertEquals(Optional.of(witness.api), api.getModuleApi("witness"));
        assertTrue(api.isModuleEnabled("Witness"));
        assertFalse(api.isModuleEnabled("Epitaph"));
        assertEquals("2.0", api.getModule("WITNESS").orElseThrow().getVersion());
        assertEquals(SuiteHealth.DEGRADED, api.getSnapshot().getHealth());
        assertTrue(api.reloadModule("Witness").isSuccess());
        // Tribunal is not loaded here, so four modules are missing and only Witness succeeds.
        assertEquals("1 succes, 4 echec(s)", api.reloadAll().getMessage());
        assertEquals(2, witness.reloads);
    }

    @Test
    void statusEventFiresOnlyWhenAModuleChanges() {
        suite.start();
        Recorder recorder = new Recorder();
        suite.server.getPluginManager().registerEvents(recorder, witness);

        // A refresh that changes no status fires no event.
        suite.core.moduleRegistry().refresh();
        assertEquals(List.of(), recorder.events);
        // The event is checked right after disabling, so the core reacts to the plugin disable
        // without waiting for a tick.
        suite.server.getPluginManager().disablePlugin(witness);
        assertEquals(1, recorder.events.size());
        CivCraftModuleStatusChangeEvent event = (CivCraftModuleStatusChangeEvent) recorder.events.get(0);
        assertEquals(ModuleStatus.ENABLED, event.getPreviousStatus());
        assertEquals(ModuleStatus.DISABLED, event.getNewStatus());
    }

    @Test
    void statesFollowTheServerThroughTheTimerAndPluginEnable() {
        suite.start();
        assertWitnessRefreshedAfter(600);

        // Epitaph enabled after start stays MISSING until one tick has passed.
        suite.module("Epitaph", new Module());
        assertEquals(ModuleStatus.MISSING, status("Epitaph"));
        suite.ticks(1);
        assertEquals(ModuleStatus.ENABLED, status("Epitaph"));
    }

    @Test
    void coreReloadRereadsTheFilesAndRestartsTheTimer() throws IOException {
        suite.start();
        // The new settings turn Witness optional and set a refresh interval of 0.
        write("config.yml", "suite:\n  refresh_interval_seconds: 0\nmodules:\n  Witness:\n    required: false\n");
        write("messages.yml", "unknown-module: '&cInconnu {module}'\n");
        suite.core.reloadPlugin();

        assertEquals("Type: optionnel", suite.run(suite.admin, "civcraft status Witness").get(3));
        // The {module} placeholder is filled with the typed name, and run() strips the colour that
        // &c produced.
        assertEquals(List.of("Inconnu Nope"), suite.run(suite.admin, "civcraft status Nope"));
        // With an interval of 0 seconds the tests expect the restarted timer to fire after 100
        // ticks.
        assertWitnessRefreshedAfter(100);
    }

    @Test
    void disableCancelsTheTimerAndWithdrawsTheApi() {
        suite.start();
        // Disabling the core must unregister the service and stop the timer.
        suite.server.getPluginManager().disablePlugin(suite.core);

        assertNull(suite.server.getServicesManager().load(CivCraftAPI.class));
        witness.operational = false;
        // 700 ticks pass the 600-tick interval, yet the status stays ENABLED.
        suite.ticks(700);
        assertEquals(ModuleStatus.ENABLED, status("Witness"));
    }

    @Test
    void settingsDecideWhatTheCommandsShow() throws IOException {
        // Optional warnings are hidden, only Witness is in the reload order, and the other four
        // modules are made optional.
        StringBuilder config = new StringBuilder("suite:\n  show_optional_warnings: false\nreload_order: [Witness]\nmodules:\n");
        for (String name : List.of("BountyBoard", "Reputation", "Tribunal", "Epitaph")) {
            config.append("  ").append(name).append(":\n    required: false\n");
        }
        write("config.yml", config + "  Witness:\n    command: temoin\n    admin_permission: witness.admin\n");
        // Every other message key is absent from this file, so it is sent as the key itself.
        write("messages.yml", "doctor-ok: '&aTout va bien'\nreload-start: '&6Go {module}'\n");
        suite.start();

        // With no issues left to show, health is OK and doctor-ok is printed.
        assertEquals(List.of("== Status CivCraft ==", "Etat global: OK", "Tout va bien"), suite.run(suite.admin, "civcraft status"));
        List<String> detail = suite.run(suite.admin, "civcraft status Witness");
        assertEquals("Commande: /temoin", detail.get(4));
        assertEquals("Permission admin: witness.admin", detail.get(5));
        // The reload-start text is sent without a module placeholder, so {module} stays literal,
        // and the two missing keys appear as their names.
        assertEquals(List.of("Go {module}", "reload-module-success", "reload-complete"), suite.run(suite.admin, "civcraft reload all"));
        assertEquals(1, witness.reloads);
    }
}
