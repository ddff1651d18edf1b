/* Stand-in for a chest menu (not the real game): its rows of slots. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class ChestMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(Container container, int rows) {
        this.container = container;
        this.rows = rows;
    }

    public Container getContainer() { return container; }

    public int getRowCount() { return rows; }
}
