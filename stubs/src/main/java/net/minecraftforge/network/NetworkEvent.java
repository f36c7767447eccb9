// Stand-in for Forge's NetworkEvent: only the members GrimForge calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import org.apache.logging.log4j.LogManager;

public class NetworkEvent {
    /** What a message handler is told about the message it handles. */
    public static class Context {
        private final ServerPlayer sender;

        /** sender: the server's player who sent it, null when the client receives. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() { return sender; }

        /** Everything runs on one thread here, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (Throwable t) {
                LogManager.getLogger("GrimForge-Network").error("Network work failed", t);
                return CompletableFuture.failedFuture(t);
            }
        }

        /** Every message here is handled where it arrives, so nothing reads this. */
        public void setPacketHandled(boolean handled) { }
    }
}
