// Stand-in for Minecraft's TickTask: only the members GrimForge calls.
package net.minecraft.server;

/** A task for the server's queue that is due at the given server tick. */
public class TickTask implements Runnable {
    public final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    @Override
    public void run() { runnable.run(); }
}
