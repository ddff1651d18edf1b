/* Stand-in for the game's platform helpers (not the real game): opening a link is shown. */
package net.minecraft;

import net.minecraft.client.Minecraft;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {}

    public static OS getPlatform() { return PLATFORM; }

    public static final class OS {
        /**
         * Records the link instead of opening it in a browser.
         */
        public void openUri(String uri) { Minecraft.getInstance().show("[link] " + uri); }
    }
}
