// Stand-in for Forge's Event: only the members GrimForge calls.
package net.minecraftforge.eventbus.api;

/** Base of every event. Any event may be cancelled here (the real one only allows @Cancelable ones). */
public class Event {
    private boolean canceled;

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) { canceled = cancel; }
}
