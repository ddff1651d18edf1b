/*
 * Builds and draws a side panel with a deal's figures over an auction chest menu. overlay runs
 * after the menu draws. It checks the title, picks the deal through shownDeal and reads the
 * layout's place and scale. It then builds Content, positions the panel from that Content's height
 * and calls paint inside a pushed scale. Content is rebuilt on every call with the current time,
 * so the Buyable in countdown keeps moving.
 */
package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** The deal panel beside an auction menu: the figures of the deal the menu shows. */
final class SelbeVoPanel {

    /** Panel width in panel units, as the layout editor draws it. */
    static final int W = 150;
    /** How long after the hotkey or /selbevo view opened a deal an auction menu counts as its. */
    static final long OPENED_MS = 10_000L;

    /** The wrapped figure lines; the item name above them is painted from the deal itself. */
    record Content(List<FormattedCharSequence> lines) {
        /** Name line plus figure lines, 10 each, with 4 px above and 2 below. */
        int h() { return (lines.size() + 1) * 10 + 6; }
    }

    private SelbeVoPanel() {}

    static Content content(Font font, Flip f, long now) {
        SelbeVoConfig cfg = SelbeVoMod.CONFIG;
        // The percent is derived from the profit the config chooses, and the Profit row colour is
        // picked from that same pair.
        long profit = FlipChat.profitOf(f, cfg);
        double pct = FlipChat.pctOf(f, profit);
        List<Component> rows = new ArrayList<>();
        rows.add(row("Buy", FlipChat.fmt(f.price) + (FlipChat.isBin(f) ? " (BIN)" : " (auction)"), ChatFormatting.WHITE));
        if (f.targetSellPrice != null) rows.add(row("Sell", FlipChat.fmt(f.targetSellPrice), ChatFormatting.WHITE));
        rows.add(row("Profit", FlipChat.signed(profit) + " " + FlipChat.pctText(pct), FlipChat.ruleColor(cfg, profit, pct)));
        if (f.floor != null) {
            // Red marks a floor whose floorVsTarget is below; any other value, null included,
            // shows aqua.
            rows.add(row("Floor", FlipChat.fmt(f.floor),
                    "below".equals(f.floorVsTarget) ? ChatFormatting.RED : ChatFormatting.AQUA));
        }
        if (f.salesPerDay != null) rows.add(row("Sales", FlipChat.rate(f.salesPerDay) + "/day", ChatFormatting.WHITE));
        if (f.sellTimeS != null) rows.add(row("Sells in", "~" + FlipChat.duration(f.sellTimeS), ChatFormatting.WHITE));
        if (f.locked(now)) {
            // Adding 999 before dividing rounds up: 1500 ms shows 2s and 1 ms shows 1s, so a
            // positive wait never reads 0s.
            rows.add(row("Buyable in", ((f.buyableAtLocal() - now + 999) / 1000) + "s", ChatFormatting.LIGHT_PURPLE));
        }
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Rows wrap to W - 8, the width left by the 4 px margin paint uses at each side. One row
        // may become several lines, and h counts every one.
        for (Component c : rows) lines.addAll(font.split(c, W - 8));
        return new Content(lines);
    }

    private static Component row(String label, String value, ChatFormatting color) {
        return Component.literal(label + ": ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(value).withStyle(color));
    }

    /** Draws the panel at x, y in panel units: the item name, then the figures. */
    static void paint(GuiGraphicsExtractor g, Font font, Flip f, Content c, int x, int y) {
        g.fill(x, y, x + W, y + c.h(), 0xC0000000);
        g.text(font, FlipChat.title(f), x + 4, y + 4, 0xFFFFFFFF);
        // Figures start 14 below the top: 4 px padding plus the 10 px name line, as h assumes.
        int ly = y + 14;
        for (FormattedCharSequence s : c.lines()) {
            g.text(font, s, x + 4, ly, 0xFFFFFFFF);
            ly += 10;
        }
    }

    /** Drawn after a chest menu: for an auction menu, its deal's panel where and as large as the layout says. */
    static void overlay(Screen screen, GuiGraphicsExtractor g) {
        String title = screen.getTitle().getString();
        // titleAllowed gets the plain title but auctionConfirmTitle gets the raw one; either
        // passing lets the panel through.
        if (!AhSensor.titleAllowed(AhSensor.plain(title)) && !AhSensor.auctionConfirmTitle(title)) return;
        Flip f = shownDeal(screen);
        PanelLayout.Place p = PanelLayout.get(SelbeVoMod.CONFIG.panels, PanelLayout.IDS.get(0));
        if (f == null || !p.shown) return;
        Minecraft mc = Minecraft.getInstance();
        float sc = PanelScale.effective(p.scale, McCompat.guiScale(mc));
        Content c = content(mc.font, f, System.currentTimeMillis());
        int[] def = PanelLayout.dealDefault(screen.width, screen.height, 6, sc, W);
        // Screen size is converted into panel units at the effective scale, so place fits a W by h
        // box in the units paint draws in.
        int[] at = PanelLayout.place(p, PanelLayout.units(screen.width, sc), PanelLayout.units(screen.height, sc),
                W, c.h(), def[0], def[1]);
        // The pop sits in finally, so an exception in paint cannot leave the scale pushed on g.
        McCompat.pushScale(g, sc);
        try { paint(g, mc.font, f, c, at[0], at[1]); }
        finally { McCompat.popScale(g); }
    }

    /**
     * The deal just opened when the menu shows an item of its name, else the deal of an item the
     * menu shows by a name the mod printed, else the one just opened.
     */
    private static Flip shownDeal(Screen screen) {
        // A deal opened more than OPENED_MS ago no longer counts.
        Flip opened = System.currentTimeMillis() - SelbeVoHotkey.lastOpenedAt < OPENED_MS ? SelbeVoHotkey.lastOpened : null;
        Flip named = null;
        for (ItemStack stack : McCompat.menuItems(screen)) {
            if (stack.isEmpty()) continue;
            String name = AhSensor.plain(stack.getHoverName().getString());
            // A match with the opened deal ends the scan at once, so it beats any named deal found
            // earlier.
            if (opened != null && name.equals(opened.name)) return opened;
            Flip f = FlipChat.byAuctionId(FlipChat.lookupAuctionId(name));
            // The example deals share the id "test": only a deal of this very name counts.
            if (named == null && f != null && name.equals(f.name)) named = f;
        }
        return named != null ? named : opened;
    }
}
