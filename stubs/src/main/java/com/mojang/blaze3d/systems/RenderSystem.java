// Stand-in for Minecraft's RenderSystem: only the members GrimForge calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/** Nothing is drawn here, so render state calls do nothing. */
public class RenderSystem {
    public static void setShaderColor(float r, float g, float b, float a) {}

    public static void setShader(Supplier<ShaderInstance> shader) {}
}
