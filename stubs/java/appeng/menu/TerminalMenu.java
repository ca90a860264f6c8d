// Stand-in for an AE2 terminal menu (AE2 is not served here): a 9x3 storage grid and the player's
// inventory, some slots holding items.
package appeng.menu;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public class TerminalMenu extends AbstractContainerMenu {
    public TerminalMenu() {
        for (int i = 0; i < 36; i++) {
            f_38839_.add(new Slot(8 + (i % 9) * 18, 18 + (i / 9) * 18, i % 7 == 0));
        }
        for (int i = 0; i < 9; i++) {
            f_38839_.add(new Slot(8 + i * 18, 142, i < 3));
        }
    }
}
