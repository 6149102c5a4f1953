/*
 * Immutable description of one tracked module. It holds the module's name, version, status and
 * whether it is required, its command and admin permission, whether it exposes an API and a reload
 * hook, and a free detail text. The command uses these fields for its status lines and doctor
 * warnings, and the API uses isEnabledLike for its enabled check.
 */
package fr.welsatec.civcraft.api.models;

public class CivCraftModule {

    private final String name;
    private final String version;
    private final ModuleStatus status;
    private final boolean required;
    private final String command;
    /**
     * May be null or blank; the detail view shows "n/a" in that case.
     */
    private final String adminPermission;
    /**
     * Together with reloadAvailable, this drives the doctor warnings about a missing getApi() or
     * reloadPlugin().
     */
    private final boolean apiAvailable;
    private final boolean reloadAvailable;
    private final String detail;

    public CivCraftModule(
            String name,
            String version,
            ModuleStatus status,
            boolean required,
            String command,
            String adminPermission,
            boolean apiAvailable,
            boolean reloadAvailable,
            String detail
    ) {
        this.name = name;
        this.version = version;
        this.status = status;
        this.required = required;
        this.command = command;
        this.adminPermission = adminPermission;
        this.apiAvailable = apiAvailable;
        this.reloadAvailable = reloadAvailable;
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public ModuleStatus getStatus() {
        return status;
    }

    public boolean isRequired() {
        return required;
    }

    public String getCommand() {
        return command;
    }

    public String getAdminPermission() {
        return adminPermission;
    }

    public boolean isApiAvailable() {
        return apiAvailable;
    }

    public boolean isReloadAvailable() {
        return reloadAvailable;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * True only for ENABLED and EXTERNAL. DEGRADED, DISABLED, MISSING and a null status all count
     * as inactive, both in the active count and in isModuleEnabled.
     */
    public boolean isEnabledLike() {
        return status == ModuleStatus.ENABLED || status == ModuleStatus.EXTERNAL;
    }
}
