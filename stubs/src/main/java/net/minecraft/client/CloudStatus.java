// Stand-in for Minecraft's CloudStatus: only the members GrimForge calls.
package net.minecraft.client;

/** FANCY is the options' default; OFF is what /fps sets. */
public enum CloudStatus { OFF, FANCY }
