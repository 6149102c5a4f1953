/*
 * Possible states of a tracked module, as displayed by the command.
 */
package fr.welsatec.civcraft.api.models;

public enum ModuleStatus {
    MISSING,
    DISABLED,
    ENABLED,
    DEGRADED,
    EXTERNAL
}
