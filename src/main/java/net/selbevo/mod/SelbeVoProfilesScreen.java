/*
 * Profiles page: the built-in presets, then the saved profiles, a row each, paged when there are
 * too many rows for the screen. Every action changes the config or the status text and then calls
 * rebuildWidgets, which lays the page out again through build(). The typedName, status and page
 * fields are what carry state across those rebuilds. Using a row applies its values to the config
 * and sends the settings. Export and Import move a profile through the clipboard with ProfileCode,
 * and Save current snapshots the config under the typed name.
 */
package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Profiles, a page though, not a tab. Built-in presets first, then the saved
 * profiles, a row each, paged when they don't all fit.
 */
public class SelbeVoProfilesScreen extends SelbeVoScreen {

    /**
     * Only a new name is blocked at this limit. Saving or importing over an existing name replaces
     * it and always works.
     */
    private static final int MAX_PROFILES = 10;

    /**
     * status is shown at the bottom and survives rebuilds until an action overwrites it.
     */
    private String typedName = "", status = "";
    private int page = 0;

    public SelbeVoProfilesScreen(Screen parent) {
        super("Profiles", parent);
    }

    @Override
    protected void build() {
        SelbeVoConfig cfg = cfg();
        // A config without a list gets an empty one, so the code below can add to it and search
        // it.
        if (cfg.profiles == null) cfg.profiles = new ArrayList<>();
        int y = MenuLayout.TOP;

        y += para(X, y, W, Component.literal(
                "Click a profile to use it. Export copies a code to share, "
                        + "Import reads one from the clipboard.").withStyle(ChatFormatting.GRAY)) + 6;

        // rows, paged when a small gui scale cant fit them all
        int sideW = 64, delW = 20, listW = W - sideW - delW - 12;
        List<Object> items = new ArrayList<>(SelbeVoPresets.ALL);
        items.addAll(cfg.profiles);
        // Rows that fit between here and the save, import and status rows at the bottom, never
        // less than 1.
        int fit = Math.max(1, (height - 8 - 12 - 2 * GAP - y) / GAP);
        int pages = 1;
        List<Object> shown = items;
        if (items.size() > fit) {
            // Example: 13 items with fit 6 gives 5 per page and 3 pages, and page 2 (zero-based)
            // shows items 10 to 12.
            int per = Math.max(1, fit - 1);               // one less to make room for the nav row
            pages = (items.size() + per - 1) / per;
            // Clamped because a deletion can shrink the list so the stored page no longer exists.
            page = Math.min(page, pages - 1);
            shown = items.subList(page * per, Math.min(items.size(), page * per + per));
        }
        for (Object it : shown) {
            if (it instanceof SelbeVoPresets.Preset p) {
                button(X, y, W, presetLabel(p, cfg),
                        p.tip(), b -> {
                    SelbeVoPresets.apply(p, cfg);
                    changed();
                    // Presets and profiles both go through changed() and sendSettings() after
                    // applying, so both kinds of row behave the same once used.
                    SelbeVoMod.sendSettings();
                    status = "Using " + p.name();
                    rebuildWidgets();
                });
            } else if (it instanceof SelbeVoProfile p) {
                button(X, y, listW, profileLabel(p, cfg),
                        "Use this profile", b -> {
                    p.applyTo(cfg);
                    changed();
                    SelbeVoMod.sendSettings();
                    status = "Using " + p.name;
                    rebuildWidgets();
                });
                button(X + listW + 6, y, sideW, "Export", "Copy a share code to the clipboard",
                        b -> {
                    String code = ProfileCode.encode(p);
                    minecraft.keyboardHandler.setClipboard(code);
                    SelbeVoLog.add("profile code copied: " + p.name + " (" + code.length() + " chars)");
                    status = "Code for " + p.name + " copied";
                    rebuildWidgets();
                });
                button(X + W - delW, y, delW, Component.literal("X").withStyle(ChatFormatting.RED),
                        "Delete " + p.name, b -> {
                    // Deleting the active profile also clears activeProfile, so no profile is
                    // marked active.
                    cfg.profiles.remove(p);
                    if (p.name != null && p.name.equals(cfg.activeProfile)) cfg.activeProfile = "";
                    changed();
                    status = "Deleted " + p.name;
                    rebuildWidgets();
                });
            }
            y += GAP;
        }
        if (pages > 1) {
            int total = pages;
            // The page buttons wrap: "<" on the first page goes to the last one. total and pageNo
            // are copied into locals so the lambdas capture fixed values.
            button(X, y, 40, "<", null, b -> { page = (page + total - 1) % total; rebuildWidgets(); });
            int pageNo = page + 1;
            text(X + 46, y + (H - 8) / 2, () -> Component.literal(
                    "Page " + pageNo + " / " + total).withStyle(ChatFormatting.GRAY));
            button(X + W - 40, y, 40, ">", null, b -> { page = (page + 1) % total; rebuildWidgets(); });
            y += GAP;
        }

        // save the current filters under a name
        box(X, y, listW, typedName, "name for your own profile", 24, s -> typedName = s);
        button(X + listW + 6, y, W - listW - 6, "Save current",
                "Save your current filters and colors under this name", b -> {
            // Checks run in order: an empty name, a preset's name (ignoring case), then an
            // existing name, which is replaced in place under the newly typed spelling, then the
            // limit for new names.
            String name = typedName.trim();
            if (name.isEmpty()) { status = "Type a name first"; rebuildWidgets(); return; }
            if (SelbeVoPresets.isPresetName(name)) {
                status = "That name is taken by a built-in profile";
                rebuildWidgets();
                return;
            }
            SelbeVoProfile p = SelbeVoProfile.fromConfig(cfg, name);
            int existing = indexOf(cfg.profiles, name);
            if (existing >= 0) cfg.profiles.set(existing, p);
            else {
                if (cfg.profiles.size() >= MAX_PROFILES) {
                    status = "Max " + MAX_PROFILES + " profiles, delete one first";
                    rebuildWidgets();
                    return;
                }
                cfg.profiles.add(p);
            }
            // The snapshot equals the config, so setting it active makes its row show green.
            cfg.activeProfile = name;
            typedName = "";
            changed();
            status = "Saved " + name;
            rebuildWidgets();
        });
        y += GAP;

        // a profile someone pasted in chat
        button(X, y, half(), "Import from clipboard", "Paste a profile code someone shared", b -> {
            // decode returning null is taken as "no usable code". A valid import is only stored,
            // not applied, and activeProfile stays as it was.
            SelbeVoProfile p = ProfileCode.decode(minecraft.keyboardHandler.getClipboard());
            if (p == null) {
                status = "No profile code in the clipboard";
            } else {
                int existing = indexOf(cfg.profiles, p.name);
                if (existing >= 0) {
                    cfg.profiles.set(existing, p);          // same name replaces the saved one
                    status = "Imported " + p.name + " (replaced)";
                } else if (cfg.profiles.size() >= MAX_PROFILES) {
                    status = "Max " + MAX_PROFILES + " profiles, delete one first";
                } else {
                    cfg.profiles.add(p);                    // doesnt touch the current filters, click to use it
                    status = "Imported " + p.name + ", click it to use it";
                }
                changed();
            }
            rebuildWidgets();
        });
        button(right(), y, half(), "Back", null, b -> onClose());

        y += GAP + 2;
        // The supplier returns null while there is no status, so nothing is drawn.
        text(X, y, () -> status.isEmpty() ? null :
                Component.literal(status).withStyle(ChatFormatting.YELLOW));
    }

    // Green is the set that is actually in force; a saved profile that is active but
    // was edited by hand says (changed) instead.

    private static Component presetLabel(SelbeVoPresets.Preset p, SelbeVoConfig cfg) {
        Component desc = Component.literal(" \u00b7 " + p.desc()).withStyle(ChatFormatting.GRAY);
        if (SelbeVoPresets.matches(p, cfg))
            return Component.literal("\u25b6 " + p.name()).withStyle(ChatFormatting.GREEN).append(desc);
        return Component.literal(p.name()).append(desc);
    }

    private static Component profileLabel(SelbeVoProfile p, SelbeVoConfig cfg) {
        // Equal values give the green arrow whether or not this profile is the active one.
        // Otherwise "(changed)" is added only for the active profile, which means it was applied
        // and then edited by hand.
        boolean active = p.name != null && p.name.equals(cfg.activeProfile);
        if (p.matches(cfg))
            return Component.literal("\u25b6 " + p.name).withStyle(ChatFormatting.GREEN);
        MutableComponent out = Component.literal(p.name == null ? "?" : p.name);
        if (active) out.append(Component.literal(" (changed)").withStyle(ChatFormatting.GRAY));
        return out;
    }

    /**
     * Case-insensitive, to match how saving and importing treat names. Null entries and entries
     * without a name are skipped, and -1 means not found.
     */
    private static int indexOf(List<SelbeVoProfile> profiles, String name) {
        for (int i = 0; i < profiles.size(); i++) {
            SelbeVoProfile p = profiles.get(i);
            if (p != null && p.name != null && p.name.equalsIgnoreCase(name)) return i;
        }
        return -1;
    }
}
