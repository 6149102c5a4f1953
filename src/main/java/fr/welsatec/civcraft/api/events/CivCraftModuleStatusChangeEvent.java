/*
 * Bukkit event that carries a module together with its status before and after a change. Bukkit
 * finds the listeners for an event class through the static getHandlerList, so the static method
 * and getHandlers must return the same list.
 */
package fr.welsatec.civcraft.api.events;

import fr.welsatec.civcraft.api.models.CivCraftModule;
import fr.welsatec.civcraft.api.models.ModuleStatus;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CivCraftModuleStatusChangeEvent extends Event {

    /**
     * One handler list for all instances of this event class, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final CivCraftModule module;
    private final ModuleStatus previousStatus;
    private final ModuleStatus newStatus;

    public CivCraftModuleStatusChangeEvent(CivCraftModule module, ModuleStatus previousStatus, ModuleStatus newStatus) {
        this.module = module;
        this.previousStatus = previousStatus;
        this.newStatus = newStatus;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public CivCraftModule getModule() {
        return module;
    }

    public ModuleStatus getPreviousStatus() {
        return previousStatus;
    }

    public ModuleStatus getNewStatus() {
        return newStatus;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
