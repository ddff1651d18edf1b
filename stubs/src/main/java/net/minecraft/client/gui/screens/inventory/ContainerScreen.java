/* Stand-in for a chest menu opened by the server (not the real game): its title and slots. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends Screen {
    private final ChestMenu menu;

    /**
     * Minecraft's constructor also takes the player's inventory; this one does not.
     */
    public ContainerScreen(ChestMenu menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public ChestMenu getMenu() { return menu; }
}
