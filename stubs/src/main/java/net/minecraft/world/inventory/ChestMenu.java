/* Stand-in for a chest menu (not the real game): its rows of slots. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class ChestMenu {
    private final Container container;

    public ChestMenu(Container container) { this.container = container; }

    public Container getContainer() { return container; }
}
