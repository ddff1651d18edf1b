/*
 * Runs the main menu as one screen with two pages, switched by the settings flag and rebuilt
 * through refresh(). Home asks HomeProblems which problems to show from a State snapshot, lays
 * them out with MenuLayout, and turns each fixable one into a button routed through fix().
 * Settings shows the key state, the paste and site buttons, and the Panels, Copy log and Back row.
 * tick() rebuilds the page whenever what it was built from changes, which is why rows and
 * builtActivate are kept. dealsToggle is static so another screen can place the same button.
 */
package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The main menu (/selbevo): Home with the connection, what needs a look and the flips menu;
 * Settings with the key and the data buttons. Two pages of one screen.
 */
public class SelbeVoConfigScreen extends SelbeVoScreen {

    /** The page shown: false is Home. */
    private boolean settings;
    /** The problem rows Home was built with, so tick can tell when they changed. */
    private List<HomeProblems.Problem> rows = List.of();
    /** Whether Settings was built with the Activate button, for the same reason. */
    private boolean builtActivate;
    /** What the last paste said; shown in the key line until the next rebuild. */
    private Component pasted;

    public SelbeVoConfigScreen(Screen parent) {
        super("SelbeVo", parent);
    }

    /** The Deals on/off button, shared with the flips menu. */
    static void dealsToggle(SelbeVoScreen s, int x, int y, int w) {
        // The static config is used because this method has no screen config of its own; s only
        // places the toggle.
        SelbeVoConfig cfg = SelbeVoMod.CONFIG;
        s.toggle(x, y, w, "Deals", "Deals in chat. Off: nothing prints; a key holder stays connected with deals off.",
                () -> cfg.enabled, v -> {
                    cfg.enabled = v;
                    // The feed follows right away: with Deals off a key holder stays on the free
                    // feed with deals off, anyone else disconnects.
                    SelbeVoMod.feedChanged(false);
                    SelbeVoMod.sendSettings();
                });
    }

    @Override
    protected void build() {
        // The paste message belongs to the layout it was made in; any rebuild drops it.
        pasted = null;
        // Only the current page's widgets are built; page() flips the flag and calls refresh() to
        // rebuild.
        if (settings) buildSettings();
        else buildHome();
    }

    private void page(boolean toSettings) {
        settings = toSettings;
        refresh();
    }

    @Override
    public void tick() {
        super.tick();
        // A version or key frame, a new hotkey or a dropped connection changes what the page
        // should show; rebuilding is the only way its buttons follow.
        if (settings ? activate() != builtActivate : !HomeProblems.shown(state()).equals(rows)) refresh();
    }

    // --- Home ----------------------------------------------------------------------------------

    private void buildHome() {
        // The rows are kept for tick() before the layout is made from them.
        rows = HomeProblems.shown(state());
        List<Boolean> withButton = new ArrayList<>();
        // The layout gets only whether each row has a fix, one entry per row in order.
        for (HomeProblems.Problem p : rows) withButton.add(p.fix() != HomeProblems.Fix.NONE);
        MenuLayout.Home lay = MenuLayout.home(height, withButton);

        text(X, lay.status(), SelbeVoScreen::statusLine);
        if (rows.isEmpty()) {
            text(X, lay.allSet(), () -> Component.literal("All set").withStyle(ChatFormatting.GREEN));
        }
        for (int i = 0; i < rows.size(); i++) {
            HomeProblems.Problem p = rows.get(i);
            int y = lay.problems().get(i);
            // A colour name that FlipChat does not know gives null, and the line stays unstyled.
            ChatFormatting color = FlipChat.byName(p.color());
            Component line = color == null ? Component.literal(p.text()) : Component.literal(p.text()).withStyle(color);
            // Rows with Fix.NONE are plain text; the others become full-width buttons that call
            // fix().
            if (p.fix() == HomeProblems.Fix.NONE) text(X, y, () -> line);
            else button(X, y, W, line, null, b -> fix(p.fix()));
        }

        button(X, lay.flips(), W, "Auction flips...",
                "Filters, deal hotkey, alerts and profiles. Same as /selbevo flip.",
                b -> open(new SelbeVoFlipsScreen(this)));
        // The stats line is read from SelbeVoStats through the supplier, not fixed at build time.
        text(X, lay.flipsLine(), () -> Component.literal(SelbeVoStats.line()).withStyle(ChatFormatting.GRAY));
        button(X, lay.last(), half(), "Settings...", "Your key, panels and the mod's log.", b -> page(true));
        button(right(), lay.last(), half(), "Close", null, b -> closeMenu());
    }

    /** Everything the problem strip looks at, read now. */
    private HomeProblems.State state() {
        SelbeVoConfig cfg = cfg();
        int[] c = FlipChat.coverage(cfg);
        KeyMapping key = SelbeVoMod.OPEN_KEY;
        // A missing or unbound mapping gives a null hotkey name.
        String hotkey = key == null || key.isUnbound() ? null : key.getTranslatedKeyMessage().getString();
        List<Component> others = SelbeVoHotkey.conflicts(minecraft, key);
        // The conflicts' names are joined with ", ", or null when the list is empty.
        String takenBy = others.isEmpty() ? null
                : others.stream().map(Component::getString).collect(Collectors.joining(", "));
        // Everything is read at call time, so two calls can differ if the connection or key state
        // changed in between.
        return new HomeProblems.State(SelbeVoMod.connectionWanted(), conn(), SelbeVoKey.dueSoon(),
                FreeMode.delayS(), cfg.enabled, c[0], c[1], hotkey, takenBy,
                SelbeVoMod.version(), SelbeVoMod.latestVersion);
    }

    private void fix(HomeProblems.Fix f) {
        switch (f) {
            // Activating, getting a key and updating all open the same site.
            case ACTIVATE, WEBSITE, UPDATE -> SelbeVoMod.openSite();
            case SETTINGS -> page(true);
            case FILTERS -> open(new SelbeVoFiltersScreen(this));
            case HOTKEY_DEFAULT -> {
                SelbeVoHotkey.bindDefault(minecraft);
                // Binding the default changes the hotkey in the state, so the page is rebuilt at
                // once rather than on the next tick.
                refresh();
            }
            case HOTKEY_PICK -> open(new SelbeVoFlipsScreen(this, true));
            case NONE -> {}
        }
    }

    // --- Settings ------------------------------------------------------------------------------

    /** A key the server says is not active yet: the Activate button takes the site link's place. */
    private boolean activate() {
        return cfg().hasKey() && SelbeVoKey.isInactive();
    }

    private void buildSettings() {
        // Stored so tick() can tell when the answer about the key changes.
        builtActivate = activate();
        Component hint = Component.literal("Without a key you get free mode: the same deals, "
                + FreeMode.delayText(FreeMode.delayS()) + " late. A key on modsite.example/api gives live deals.")
                .withStyle(ChatFormatting.GRAY);
        Component keys = Component.literal("Your key is yours alone: one game at a time. "
                + "It travels as a header, never in the feed URL.").withStyle(ChatFormatting.DARK_GRAY);
        // The layout is told how many lines the two paragraphs wrap to at width W, and whether the
        // Activate row is needed.
        MenuLayout.Settings lay = MenuLayout.settings(height, builtActivate, lines(hint, W), lines(keys, W));

        text(X, lay.status(), SelbeVoScreen::statusLine);
        tipArea(X, lay.status(), W, 10, SelbeVoConfigScreen::feedTip);
        // A supplier, so a paste shows here at once and the key state follows the key frames.
        text(X, lay.msg(), () -> pasted != null ? pasted : keyState());
        // Only one of Activate and the site link is ever built, chosen by the same flag.
        if (builtActivate) {
            button(X, lay.activate(), W, Component.literal("Activate your key on modsite.example/api")
                    .withStyle(ChatFormatting.YELLOW), null, b -> SelbeVoMod.openSite());
        }
        button(X, lay.paste(), W, "Paste key from clipboard",
                "Copy your key on the site, then click here. It is saved and the feed reconnects.",
                b -> pasteKey());
        if (!builtActivate) {
            button(X, lay.website(), W, "Get a key: modsite.example/api", null, b -> SelbeVoMod.openSite());
        }
        para(X, lay.hint(), W, hint);

        // Three buttons with two 6 px gaps: with W 300 each is 96 wide, at X, X + 102 and X + 204.
        int third = (W - 12) / 3;
        button(X, lay.last(), third, "Panels...", "Move, resize and hide the panels beside the auction menus.",
                b -> {
                    // The config is written to the file before the panel screen opens.
                    cfg().save();
                    SelbeVoPanelsScreen.open(minecraft, this);
                });
        button(X + third + 6, lay.last(), third, "Copy log", "Copies the mod's log to the clipboard, for a bug report.",
                b -> minecraft.keyboardHandler.setClipboard(SelbeVoLog.text()));
        button(X + W - third, lay.last(), third, "Back", null, b -> page(false));
        para(X, lay.keys(), W, keys);
    }

    private void pasteKey() {
        String clip = minecraft.keyboardHandler.getClipboard();
        // Whitespace around the copied key is trimmed, and an all-space clipboard counts as empty.
        String key = clip == null ? "" : clip.trim();
        if (key.isEmpty()) {
            pasted = Component.literal("Clipboard is empty").withStyle(ChatFormatting.YELLOW);
            return;
        }
        SelbeVoConfig cfg = cfg();
        cfg.apiKey = key;
        // Saved before the reconnect, so the new key is on disk whatever the connection does next.
        cfg.save();
        // true: a new key means a new connection, not just a feed switch.
        SelbeVoMod.feedChanged(true);
        SelbeVoKey.forget();
        // The length only, never the key: the log may be pasted into a bug report.
        SelbeVoLog.add("key pasted (" + key.length() + " chars)");
        pasted = Component.literal("Key saved, reconnecting").withStyle(ChatFormatting.GREEN);
    }

    /** Hovering the status line: the feed it dials and why the last connection closed. */
    private static String feedTip() {
        FlipsSocket s = SelbeVoMod.SOCKET;
        // A missing socket and one that is not running give the same answer.
        if (s == null || !s.running()) return "Not connected.";
        return "Feed: " + FlipsSocket.connectUrl()
                + (s.lastCloseCode != 0 ? "\nLast close: " + s.lastCloseCode + s.lastCloseLabel() : "");
    }

    /** The key line: none, or set with what the server said about it. */
    private static Component keyState() {
        SelbeVoConfig cfg = SelbeVoMod.CONFIG;
        if (!cfg.hasKey()) {
            return Component.literal("No key: free mode, deals " + FreeMode.delayText(FreeMode.delayS()) + " late")
                    .withStyle(ChatFormatting.GRAY);
        }
        // Only the key's length is shown, as in the log.
        StringBuilder sb = new StringBuilder("Key set (" + cfg.apiKey.length() + " chars)");
        FlipsSocket s = SelbeVoMod.SOCKET;
        // Refused only when the socket holds keyedRefused equal to 4401; with no socket it is
        // false.
        boolean refused = s != null && s.keyedRefused == 4401;
        if (refused) sb.append(", not accepted");
        // Inactive takes the place of the time left; when leftText() gives null, nothing is added.
        if (SelbeVoKey.isInactive()) sb.append(", inactive");
        else {
            String left = SelbeVoKey.leftText();
            if (left != null) sb.append(", ").append(left).append(" left");
        }
        // Red when the key gets no live deals as it stands.
        boolean bad = refused || SelbeVoKey.isInactive();
        // Example: a 32-char key refused by the socket but not inactive reads "Key set (32 chars),
        // not accepted", then the time left if known, in red.
        return Component.literal(sb.toString()).withStyle(bad ? ChatFormatting.RED : ChatFormatting.GRAY);
    }
}
