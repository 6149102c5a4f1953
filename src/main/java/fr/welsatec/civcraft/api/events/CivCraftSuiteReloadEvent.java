/*
 * Bukkit event that carries the results of a suite reload together with a snapshot taken for it.
 * Listeners read both through getters; the static handler list is shared in the same way as for
 * other Bukkit events.
 */
package fr.welsatec.civcraft.api.events;

import fr.welsatec.civcraft.api.models.ReloadResult;
import fr.welsatec.civcraft.api.models.SuiteSnapshot;

import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CivCraftSuiteReloadEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final List<ReloadResult> results;
    private final SuiteSnapshot snapshot;

    public CivCraftSuiteReloadEvent(List<ReloadResult> results, SuiteSnapshot snapshot) {
        // List.copyOf gives an unmodifiable copy, so listeners cannot change the results and later
        // changes to the caller's list do not show through. It throws on a null list or on null
        // elements.
        this.results = List.copyOf(results);
        this.snapshot = snapshot;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public List<ReloadResult> getResults() {
        return results;
    }

    public SuiteSnapshot getSnapshot() {
        return snapshot;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
