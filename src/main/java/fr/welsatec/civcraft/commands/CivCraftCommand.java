/*
 * Handles /civcraft and its tab completion. Every call first checks civcraft.use and then
 * dispatches the first argument to a handler; doctor and reload also require civcraft.admin.
 * Handlers read the plugin's registry, either as a snapshot or as the live module list. They
 * format chat lines with the small ChatColor helpers below, and they send configurable texts by
 * message key through the plugin's message holder. Reload output is counted and summarised in
 * sendReloadResults.
 */
package fr.welsatec.civcraft.commands;

import fr.welsatec.civcraft.CivCraftPlugin;
import fr.welsatec.civcraft.api.models.CivCraftModule;
import fr.welsatec.civcraft.api.models.ReloadResult;
import fr.welsatec.civcraft.api.models.SuiteSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class CivCraftCommand implements CommandExecutor, TabCompleter {

    /**
     * Used only by tab completion; the switch in onCommand does the actual dispatch, so a new
     * subcommand must be added in both places.
     */
    private static final List<String> SUBCOMMANDS = List.of("modules", "status", "doctor", "reload", "version");

    private final CivCraftPlugin plugin;

    public CivCraftCommand(CivCraftPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before the arguments are parsed, so it applies to every subcommand, including
        // the bare command.
        if (!sender.hasPermission("civcraft.use")) {
            plugin.messages().send(sender, "no-permission");
            return true;
        }

        if (args.length == 0) {
            handleRoot(sender);
            return true;
        }

        // The first argument is lower-cased so that "STATUS" or "Reload" match; anything
        // unrecognised gets the "usage" message.
        switch (args[0].toLowerCase()) {
            case "modules" -> handleModules(sender);
            case "status" -> handleStatus(sender, args);
            case "doctor" -> handleDoctor(sender);
            case "reload" -> handleReload(sender, args);
            case "version" -> handleVersion(sender);
            default -> plugin.messages().send(sender, "usage");
        }
        // Returns true in every branch, so Bukkit never prints the plugin.yml usage text; usage is
        // sent only through the "usage" message key.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Prefix filter on the first argument: "re" yields [reload], and an empty argument
            // yields all five subcommands.
            return SUBCOMMANDS.stream().filter(value -> value.startsWith(args[0].toLowerCase())).toList();
        }
        if (args.length == 2 && ("status".equalsIgnoreCase(args[0]) || "reload".equalsIgnoreCase(args[0]))) {
            // Copied into an ArrayList because Stream.toList is unmodifiable and "all" may be
            // appended for reload.
            List<String> values = new ArrayList<>(plugin.moduleRegistry().getModules().stream()
                    .map(CivCraftModule::getName)
                    .toList());
            if ("reload".equalsIgnoreCase(args[0])) {
                values.add("all");
            }
            // Matching ignores case on both sides: "vi" matches a module named "Villages", and for
            // reload "A" also matches "all".
            return values.stream().filter(value -> value.toLowerCase().startsWith(args[1].toLowerCase())).toList();
        }
        return List.of();
    }

    private void handleRoot(CommandSender sender) {
        // A single snapshot is read, so the health line and the active count describe the same
        // moment.
        SuiteSnapshot snapshot = plugin.moduleRegistry().snapshot();
        // Counts ENABLED and EXTERNAL modules: with 3 ENABLED, 1 EXTERNAL and 1 DEGRADED, the line
        // reads "4/5".
        long active = snapshot.getModules().stream().filter(CivCraftModule::isEnabledLike).count();
        sender.sendMessage(header("CivCraft Suite"));
        sender.sendMessage(gray("Etat: ") + colorHealth(snapshot));
        sender.sendMessage(gray("Modules actifs: ") + white(String.valueOf(active)) + gray("/") + white(String.valueOf(snapshot.getModules().size())));
        sender.sendMessage(gray("Commandes: ") + white("/civcraft modules") + gray(", ") + white("/civcraft doctor") + gray(", ") + white("/civcraft reload all"));
    }

    private void handleModules(CommandSender sender) {
        sender.sendMessage(header("Modules CivCraft"));
        for (CivCraftModule module : plugin.moduleRegistry().getModules()) {
            sender.sendMessage(statusLine(module));
        }
    }

    private void handleStatus(CommandSender sender, String[] args) {
        // Without a module name, this prints suite health and issues, or "doctor-ok" when there
        // are none; with a name, it prints that module's detail.
        if (args.length == 1) {
            SuiteSnapshot snapshot = plugin.moduleRegistry().snapshot();
            sender.sendMessage(header("Status CivCraft"));
            sender.sendMessage(gray("Etat global: ") + colorHealth(snapshot));
            if (snapshot.getIssues().isEmpty()) {
                plugin.messages().send(sender, "doctor-ok");
            } else {
                for (String issue : snapshot.getIssues()) {
                    sender.sendMessage(ChatColor.YELLOW + "- " + issue);
                }
            }
            return;
        }

        Optional<CivCraftModule> module = plugin.moduleRegistry().getModule(args[1]);
        if (module.isEmpty()) {
            // The typed name is passed under the key "module" so the message text can include it.
            plugin.messages().send(sender, "unknown-module", Map.of("module", args[1]));
            return;
        }
        sendModuleDetail(sender, module.get());
    }

    private void handleDoctor(CommandSender sender) {
        // The doctor view needs admin rights on top of civcraft.use.
        if (!sender.hasPermission("civcraft.admin")) {
            plugin.messages().send(sender, "no-permission");
            return;
        }

        SuiteSnapshot snapshot = plugin.moduleRegistry().snapshot();
        sender.sendMessage(header("CivCraft Doctor"));
        sender.sendMessage(gray("Etat global: ") + colorHealth(snapshot));
        if (snapshot.getIssues().isEmpty()) {
            plugin.messages().send(sender, "doctor-ok");
        } else {
            for (String issue : snapshot.getIssues()) {
                sender.sendMessage(ChatColor.YELLOW + "- " + issue);
            }
        }
        // Per-module warnings follow the issues. A missing reload hook is flagged for every
        // module, but a missing API only for ENABLED or EXTERNAL modules, so MISSING, DISABLED and
        // DEGRADED modules without an API produce no line.
        for (CivCraftModule module : snapshot.getModules()) {
            if (!module.isReloadAvailable()) {
                sender.sendMessage(ChatColor.YELLOW + "- " + module.getName() + ": reloadPlugin() absent.");
            }
            if (!module.isApiAvailable() && module.isEnabledLike()) {
                sender.sendMessage(ChatColor.YELLOW + "- " + module.getName() + ": getApi() absent ou vide.");
            }
        }
    }

    private void handleReload(CommandSender sender, String[] args) {
        if (!sender.hasPermission("civcraft.admin")) {
            plugin.messages().send(sender, "no-permission");
            return;
        }
        // A target is required. "all", in any case, reloads every module and reports each one; any
        // other value is passed to reloadModule as a single name.
        if (args.length < 2) {
            plugin.messages().send(sender, "usage");
            return;
        }

        plugin.messages().send(sender, "reload-start");
        if ("all".equalsIgnoreCase(args[1])) {
            List<ReloadResult> results = plugin.moduleRegistry().reloadAllDetailed();
            sendReloadResults(sender, results);
            return;
        }
        ReloadResult result = plugin.moduleRegistry().reloadModule(args[1]);
        // The single result is wrapped in a list, so one-module and all-module reloads share the
        // same reporting and totals.
        sendReloadResults(sender, List.of(result));
    }

    private void handleVersion(CommandSender sender) {
        sender.sendMessage(header("Versions CivCraft"));
        // The core version comes from the plugin's description file.
        sender.sendMessage(gray("Core: ") + white(plugin.getDescription().getVersion()));
        for (CivCraftModule module : plugin.moduleRegistry().getModules()) {
            sender.sendMessage(gray(module.getName() + ": ") + white(module.getVersion()));
        }
    }

    private void sendModuleDetail(CommandSender sender, CivCraftModule module) {
        sender.sendMessage(header(module.getName()));
        sender.sendMessage(gray("Etat: ") + colorStatus(module));
        sender.sendMessage(gray("Version: ") + white(module.getVersion()));
        sender.sendMessage(gray("Type: ") + white(module.isRequired() ? "requis" : "optionnel"));
        sender.sendMessage(gray("Commande: ") + white("/" + module.getCommand()));
        // A null or blank permission is shown as "n/a".
        sender.sendMessage(gray("Permission admin: ") + white(blank(module.getAdminPermission())));
        sender.sendMessage(gray("API: ") + yesNo(module.isApiAvailable()));
        sender.sendMessage(gray("Reload: ") + yesNo(module.isReloadAvailable()));
        sender.sendMessage(gray("Detail: ") + white(module.getDetail()));
    }

    /**
     * Sends one message per result and counts successes and failures for the final
     * "reload-complete" line. Map.of rejects null values, so each result's module and message must
     * be non-null.
     */
    private void sendReloadResults(CommandSender sender, List<ReloadResult> results) {
        long success = 0;
        long failed = 0;
        for (ReloadResult result : results) {
            if (result.isSuccess()) {
                success++;
                plugin.messages().send(sender, "reload-module-success", Map.of(
                        "module", result.getModule(),
                        "message", result.getMessage()
                ));
            } else {
                failed++;
                // The failure text adds the summary in parentheses when it is non-blank: message
                // "Reload failed" with summary "IllegalStateException: boom" gives "Reload failed
                // (IllegalStateException: boom)"; a blank summary leaves the message alone.
                plugin.messages().send(sender, "reload-module-failed", Map.of(
                        "module", result.getModule(),
                        "message", result.getExceptionSummary().isBlank()
                                ? result.getMessage()
                                : result.getMessage() + " (" + result.getExceptionSummary() + ")"
                ));
            }
        }
        plugin.messages().send(sender, "reload-complete", Map.of(
                "success", String.valueOf(success),
                "failed", String.valueOf(failed)
        ));
    }

    /**
     * Builds one compact line, for example "ENABLED | Name v1.0 | required | api=yes reload=no",
     * with each part coloured.
     */
    private String statusLine(CivCraftModule module) {
        return colorStatus(module)
                + gray(" | ") + white(module.getName())
                + gray(" v") + white(module.getVersion())
                + gray(" | ") + white(module.isRequired() ? "required" : "optional")
                + gray(" | api=") + yesNo(module.isApiAvailable())
                + gray(" reload=") + yesNo(module.isReloadAvailable());
    }

    private String colorHealth(SuiteSnapshot snapshot) {
        // A switch expression without a default must cover every constant, so adding a SuiteHealth
        // or ModuleStatus value stops compilation until the switch is extended.
        return switch (snapshot.getHealth()) {
            case OK -> ChatColor.GREEN + "OK";
            case WARN -> ChatColor.YELLOW + "WARN";
            case DEGRADED -> ChatColor.RED + "DEGRADED";
        };
    }

    private String colorStatus(CivCraftModule module) {
        return switch (module.getStatus()) {
            case ENABLED -> ChatColor.GREEN + "ENABLED";
            case EXTERNAL -> ChatColor.AQUA + "EXTERNAL";
            case DEGRADED -> ChatColor.RED + "DEGRADED";
            case DISABLED -> ChatColor.DARK_RED + "DISABLED";
            case MISSING -> ChatColor.GRAY + "MISSING";
        };
    }

    private String yesNo(boolean value) {
        return value ? ChatColor.GREEN + "yes" : ChatColor.RED + "no";
    }

    private String header(String value) {
        return ChatColor.GOLD + "== " + value + " ==";
    }

    private String gray(String value) {
        return ChatColor.GRAY + value;
    }

    private String white(String value) {
        return ChatColor.WHITE + value;
    }

    private String blank(String value) {
        // Substitutes "n/a" for a null or blank value so the line never shows "null" or an empty
        // field.
        return value == null || value.isBlank() ? "n/a" : value;
    }
}
