package net.selbevo.mod;

import java.util.Collection;

/**
 * First-run decisions, kept pure so they're testable without a Minecraft
 * bootstrap.
 */
final class FirstStart {

    /** Key binding name bound to the hotkey on a fresh install. */
    static final String DEFAULT_HOTKEY = "key.keyboard.b";

    private FirstStart() {}

    /**
     * Whether the default hotkey should be bound this session: only on a fresh
     * install, only when the hotkey is unbound, and only when none of the mod's
     * own keys already uses {@code B}. Vanilla keybinds are not checked.
     */
    static boolean bindDefaultHotkey(boolean fresh, boolean unbound,
                                     Collection<String> ownKeys) {
        // A null key list counts as no conflict. Only an exact match on the full binding name
        // blocks the default bind.
        return fresh
                && unbound
                && (ownKeys == null
                        || !ownKeys.contains(DEFAULT_HOTKEY));
    }
}
