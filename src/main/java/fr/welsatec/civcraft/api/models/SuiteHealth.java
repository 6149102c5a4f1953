/*
 * Overall rating of the suite, shown by the command as green OK, yellow WARN or red DEGRADED.
 */
package fr.welsatec.civcraft.api.models;

public enum SuiteHealth {
    OK,
    WARN,
    DEGRADED
}
