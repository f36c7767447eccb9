// Stand-in for Minecraft's PlayerModel: only the members GrimForge calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** A player's model; the mod only reads its body part. */
public class PlayerModel<T> {
    /** body */
    public final ModelPart f_102810_ = new ModelPart();
}
