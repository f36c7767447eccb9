// Stand-in for Forge's EventPriority: only the members GrimForge calls.
package net.minecraftforge.eventbus.api;

/** Listeners run in this order: HIGHEST first. */
public enum EventPriority {
    /**
     * Lacks LOW, which Forge's enum has.
     */
    HIGHEST, HIGH, NORMAL, LOWEST
}
