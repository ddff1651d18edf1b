/* Stand-in for Fabric's key binding registry (not the real library): a mod's binding joins the
   game's options, with what options.txt saved for it. */
package net.fabricmc.fabric.api.client.keybinding.v1;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static KeyMapping registerKeyBinding(KeyMapping key) {
        // Unlike Fabric, a second binding with an equal name is not rejected.
        Minecraft.getInstance().options.add(key);
        KeyMapping.resetMapping();
        return key;
    }

    public static InputConstants.Key getBoundKeyOf(KeyMapping key) { return key.key(); }
}
