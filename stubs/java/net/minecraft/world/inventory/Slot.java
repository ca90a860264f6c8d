// Stand-in for Minecraft's Slot (not served here): a position in the menu and whether it holds
// an item.
package net.minecraft.world.inventory;

public class Slot {
    public final int f_40220_;
    public final int f_40221_;
    private final boolean hasItem;

    public Slot(int x, int y, boolean hasItem) {
        this.f_40220_ = x;
        this.f_40221_ = y;
        this.hasItem = hasItem;
    }

    public boolean m_6657_() {
        return hasItem;
    }

    /** isActive. */
    public boolean m_6659_() {
        return true;
    }
}
