// Stand-in for Minecraft's AbstractContainerMenu (not served here): the menu's slots.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = new NonNullList<>();
}
