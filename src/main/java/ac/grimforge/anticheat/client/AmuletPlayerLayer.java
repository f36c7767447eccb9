/*
 * Renders a player's stored amulet stack as a small item on that player's model. The stack comes
 * from ClientAmuletStore by the player's m_20148_ value, and nothing is drawn when m_20145_ is
 * true or the stored stack reports m_41619_. ClientModEvents attaches this layer to each player
 * renderer.
 */
package ac.grimforge.anticheat.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class AmuletPlayerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public AmuletPlayerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        if (player.m_20145_()) return;

        ItemStack amulet = ClientAmuletStore.getClientAmulet(player.m_20148_());
        if (amulet.m_41619_()) return;

        // The early returns come before this push, so every push is matched by the pop at the end.
        poseStack.m_85836_();

        // Applies the transform of the parent model's f_102810_ part, so the item moves with that
        // part.
        this.m_117386_().f_102810_.m_104299_(poseStack);

        boolean hasChestplate = !player.m_6844_(EquipmentSlot.CHEST).m_41619_();

        // With a chest item equipped, the offset is -0.215 instead of -0.165, moving the amulet
        // 0.05 further out so armour does not cover it.
        double forwardOffset = hasChestplate ? -0.215 : -0.165;

        poseStack.m_85837_(0.0, 0.16, forwardOffset);

        poseStack.m_252781_(Axis.f_252529_.m_252977_(175.0F));

        // Scales the item to 38 percent of its FIXED display size.
        poseStack.m_85841_(0.38f, 0.38f, 0.38f);

        Minecraft.m_91087_().m_91291_().m_269128_(amulet, ItemDisplayContext.FIXED, packedLight, OverlayTexture.f_118083_, poseStack, buffer, player.m_9236_(), player.m_19879_());

        poseStack.m_85849_();
    }
}
