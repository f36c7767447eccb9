// Stand-in for Minecraft's ParticleStatus: only the members GrimForge calls.
package net.minecraft.client;

/** ALL is the options' default; MINIMAL is what /fps sets. */
public enum ParticleStatus { ALL, MINIMAL }
