/* Stand-in for a sound about to play (not the real game). */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class SimpleSoundInstance {
    private final SoundEvent sound;

    private SimpleSoundInstance(SoundEvent sound) { this.sound = sound; }

    /**
     * The pitch is dropped here; Minecraft's instance keeps it.
     */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound); }

    public Identifier getLocation() { return sound.location(); }
}
