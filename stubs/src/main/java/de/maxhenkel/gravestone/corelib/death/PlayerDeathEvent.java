// Stand-in for the Gravestone mod's PlayerDeathEvent: only the members GrimForge calls.
package de.maxhenkel.gravestone.corelib.death;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus once a dead player's grave is placed. */
public class PlayerDeathEvent extends Event {
    private final Death death;

    public PlayerDeathEvent(Death death, ServerPlayer player, DamageSource source) {
        this.death = death;
    }

    public Death getDeath() { return death; }
}
