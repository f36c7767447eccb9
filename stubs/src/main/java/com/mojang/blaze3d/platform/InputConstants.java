// Stand-in for Minecraft's InputConstants: only the members GrimForge calls.
package com.mojang.blaze3d.platform;

/**
 * Minecraft's Type also has SCANCODE and MOUSE.
 */
public class InputConstants {
    /** The kind of input a key mapping's code means. */
    public enum Type { KEYSYM }
}
