/*
 * Plays a deal sound as a UI sound through the game's sound manager, built from an id string.
 */
package net.selbevo.mod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** The deal sound. */
final class SelbeVoSound {

    private SelbeVoSound() {}

    /** Plays a sound by id; a name that is no id plays the default sound. */
    static void play(String soundName) {
        // A null or malformed name leaves id null, and DEFAULT_SOUND is used instead.
        Identifier id = Identifier.tryParse(soundName == null ? "" : soundName.trim());
        if (id == null) id = Identifier.tryParse(SelbeVoConfig.DEFAULT_SOUND);
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvent.createVariableRangeEvent(id), 1.0F));
    }
}
