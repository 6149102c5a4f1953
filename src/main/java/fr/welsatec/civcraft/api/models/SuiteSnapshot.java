/*
 * Immutable view of the modules at one moment, with an overall health rating, a creation time and
 * a list of issue texts. The command reads it for its summary, status and doctor output.
 */
package fr.welsatec.civcraft.api.models;

import java.time.Instant;
import java.util.Collection;
import java.util.List;

public class SuiteSnapshot {

    private final List<CivCraftModule> modules;
    private final SuiteHealth health;
    private final Instant createdAt;
    private final List<String> issues;

    public SuiteSnapshot(Collection<CivCraftModule> modules, SuiteHealth health, Instant createdAt, List<String> issues) {
        // Both lists are copied with List.copyOf, so later changes to the registry's collections
        // do not alter this snapshot; null collections or null elements throw.
        this.modules = List.copyOf(modules);
        this.health = health;
        this.createdAt = createdAt;
        this.issues = List.copyOf(issues);
    }

    public List<CivCraftModule> getModules() {
        return modules;
    }

    public SuiteHealth getHealth() {
        return health;
    }

    public Instant getCreatedAt() {
        return createdAt;
    }

    public List<String> getIssues() {
        return issues;
    }
}
