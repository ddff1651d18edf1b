package net.selbevo.mod;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Game API calls kept behind one file, so a game update touches this file and callers keep
 * compiling.
 */
final class McCompat {

    private McCompat() {}

    /** callback drawn after a screen's foreground */
    @FunctionalInterface
    interface ScreenDraw { void draw(Screen screen, GuiGraphicsExtractor g); }

    static void systemMessage(Minecraft mc, Component message, boolean overlay) {
        mc.gui.chatListener().handleSystemMessage(message, overlay);
    }

    static Screen screen(Minecraft mc) {
        return mc.gui.screen();
    }

    /** whether the title overlay can be used yet */
    static boolean titlesReady(Minecraft mc) {
        // setTitleTimes, setTitle and setSubtitle dereference hud without a check, so callers test
        // this first.
        return mc.gui != null && mc.gui.hud != null;
    }

    static void setTitleTimes(Minecraft mc, int fadeIn, int stay, int fadeOut) {
        mc.gui.hud.setTimes(fadeIn, stay, fadeOut);
    }

    static void setTitle(Minecraft mc, Component title) {
        mc.gui.hud.setTitle(title);
    }

    static void setSubtitle(Minecraft mc, Component subtitle) {
        mc.gui.hud.setSubtitle(subtitle);
    }

    /** draw after the screen's own foreground, so the overlay lands on top */
    static void afterScreenDraw(Screen screen, ScreenDraw draw) {
        // Each call registers another listener, so calling it twice for one screen draws twice.
        ScreenEvents.afterForeground(screen).register((s, g, mouseX, mouseY, delta) -> draw.draw(s, g));
    }

    /** the window's gui scale; 0 when there is no window */
    static int guiScale(Minecraft mc) {
        // 0 means no window; callers get no scale to divide by.
        return mc.getWindow() == null ? 0 : mc.getWindow().getGuiScale();
    }

    /** uniform screen-space scale around the pose origin */
    static void pushScale(GuiGraphicsExtractor g, float s) {
        // Every pushScale needs a matching popScale on the same graphics, or later drawing
        // inherits the scale.
        g.pose().pushMatrix();
        g.pose().scale(s, s);
    }

    static void popScale(GuiGraphicsExtractor g) {
        g.pose().popMatrix();
    }

    /** is a bound key physically held down; mouse buttons read through the mouse handler */
    static boolean isDown(Minecraft mc, InputConstants.Key key) {
        // A negative key value means unbound.
        if (key == null || key.getValue() < 0) return false; // unbound
        if (key.getType() == InputConstants.Type.MOUSE) {
            // buttons past the middle are treated as not held
            return switch (key.getValue()) {
                case 0 -> mc.mouseHandler.isLeftPressed();
                case 1 -> mc.mouseHandler.isRightPressed();
                case 2 -> mc.mouseHandler.isMiddlePressed();
                default -> false;
            };
        }
        // Input types other than keyboard and mouse never count as held.
        return key.getType() == InputConstants.Type.KEYBOARD
                && InputConstants.isKeyDown(key.getValue());
    }

    /** the slots of an open chest menu, empty ones included; none for any other screen */
    static List<ItemStack> menuItems(Screen screen) {
        List<ItemStack> out = new ArrayList<>();
        if (screen instanceof ContainerScreen cs) {
            Container c = cs.getMenu().getContainer();
            for (int i = 0; i < c.getContainerSize(); i++) out.add(c.getItem(i));
        }
        return out;
    }

    /** the item's lore as plain lines */
    static List<String> lore(ItemStack stack) {
        // A stack without lore gives an empty list, never null.
        ItemLore lore = stack.get(DataComponents.LORE);
        List<String> out = new ArrayList<>();
        if (lore != null) {
            for (Component line : lore.lines()) {
                out.add(line.getString());
            }
        }
        return out;
    }

    /** the skyblock id off an item (custom-data key "id"), or null */
    static String skyblockId(ItemStack stack) {
        return customString(stack, "id");
    }

    /** the skyblock instance uuid, same component as {@link #skyblockId} */
    static String skyblockUuid(ItemStack stack) {
        return customString(stack, "uuid");
    }

    private static String customString(ItemStack stack, String key) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null || data.isEmpty()) return null;
        // A missing key and an empty string both end up as null.
        String v = data.copyTag().getStringOr(key, "");
        return v.isEmpty() ? null : v;
    }

    /** the address currently joined; null in single player */
    static String serverAddress(Minecraft mc) {
        ServerData server = mc.getCurrentServer();
        return server == null ? null : server.ip;
    }
}
