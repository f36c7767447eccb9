// Stand-in for Minecraft's GraphicsStatus: only the members GrimForge calls.
package net.minecraft.client;

/** FANCY is the options' default; FAST is what /fps sets. */
public enum GraphicsStatus { FAST, FANCY }
