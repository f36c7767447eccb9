// Stand-in for Minecraft's TooltipFlag: only the members GrimForge calls.
package net.minecraft.world.item;

/** Whether tooltips are shown in advanced mode (handed to Item.m_7373_). */
public interface TooltipFlag {
}
