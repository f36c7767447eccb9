// Stand-in for Minecraft's ItemRenderer: only the members GrimForge calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** The stacks drawn so far (plain, for the host or a test). */
    public final List<ItemStack> rendered = new ArrayList<>();

    /** renderStatic: nothing is drawn here; the stack is kept. */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay,
                          PoseStack poseStack, MultiBufferSource buffer, Level level, int seed) { rendered.add(stack); }
}
