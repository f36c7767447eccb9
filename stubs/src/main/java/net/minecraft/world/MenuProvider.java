// Stand-in for Minecraft's MenuProvider: only the members GrimForge calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Something that can open a menu: makes it (m_7208_) and names it. */
public interface MenuProvider extends MenuConstructor {
    /** getDisplayName: the menu's title. */
    Component m_5446_();
}
