package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/**
 * Base for the mod's menus: shared layout, the widget-tracking bookkeeping, and the render loop,
 * plus the connection status lines the screens show.
 */
abstract class SelbeVoScreen extends Screen {
    protected static final int WHITE = 0xFFFFFFFF;
    /** Appended to the tooltip of every Step button. */
    protected static final String BACK_TIP = " Right click: one step back.";
    private static final int CHAT_WIDTH = 320;

    protected final Screen parent;
    /**
     * Set in init() from the screen size, so they are only valid from build() on.
     */
    protected int W, X, H, GAP;

    private final List<Txt> texts = new ArrayList<>();
    private final List<Rule> rules = new ArrayList<>();
    private final List<Tip> tips = new ArrayList<>();

    /** When the config last changed, so a burst of edits lands on one write. */
    private long dirtyAt = 0;

    protected SelbeVoScreen(String title, Screen parent) {
        super(Component.literal(title));
        this.parent = parent;
    }

    @Override
    protected final void init() {
        // init() runs again on every rebuild, so the old labels, rules and tip areas are dropped.
        // Otherwise they would be drawn twice.
        texts.clear();
        rules.clear();
        tips.clear();

        W = MenuLayout.width(width);
        X = (width - W) / 2;
        H = MenuLayout.buttonH(height);
        GAP = MenuLayout.gap(height);

        build();
    }

    /** Add widgets and labels using {@link #W}, {@link #X}, {@link #H}. */
    protected abstract void build();

    protected SelbeVoConfig cfg() { return SelbeVoMod.CONFIG; }

    /** Width of each of two side-by-side widgets that fill the row. */
    protected int half() { return (W - 6) / 2; }
    /** Left edge of the right-hand one of those two widgets. */
    protected int right() { return X + W - half(); }

    /** Open another screen, making sure the config is written first. */
    protected void open(Screen screen) {
        // The delayed write in tick() only runs while this screen ticks, so pending edits are
        // saved before leaving.
        cfg().save();
        minecraft.setScreenAndShow(screen);
    }


    // ---- text -------------------------------------------------------------

    /** Supplied, so it is read again every frame. */
    protected void text(int x, int y, Supplier<Component> text) {
        texts.add(new Txt(x, y, 0, text, false));
    }

    /** Right-anchored: the text ends at {@code x}. */
    protected void textRight(int x, int y, Supplier<Component> text) {
        texts.add(new Txt(x, y, 0, text, true));
    }

    /** A wrapped paragraph; returns the height it takes, 10 per line. */
    protected int para(int x, int y, int w, Component text) {
        texts.add(new Txt(x, y, w, () -> text, false));
        // 10 px per line, the same line step drawChatBox uses.
        return lines(text, w) * MenuLayout.LINE;
    }

    /** How many lines a paragraph takes, so layout can follow the text instead of guessing it. */
    protected int lines(Component text, int w) {
        // At least one line, so an empty paragraph still takes up room.
        return Math.max(1, font.split(text, w).size());
    }

    /**
     * A section head: a label, then a rule that runs to {@code stopAt} if it is positive, otherwise
     * up to the right-hand text or the right edge.
     */
    protected void head(int y, String label, Supplier<Component> right, int stopAt) {
        text(X, y, () -> Component.literal(label).withStyle(ChatFormatting.GRAY));
        if (right != null) textRight(X + W, y, right);
        int from = X + font.width(label) + 4;
        // The end point is a supplier, read each frame, because the right-hand text can change
        // width. For example, with no right text the rule runs to X + W.
        rules.add(new Rule(y + 4, () -> from,
                () -> stopAt > 0 ? stopAt : X + W - (right == null ? 0 : font.width(right.get()) + 4)));
    }

    /** A rectangle that can carry a tooltip without being a button. The first one hit wins. */
    protected void tipArea(int x, int y, int w, int h, Supplier<String> text) {
        tips.add(new Tip(x, y, w, h, text));
    }

    /** The little label that sits in a row, vertically centered on it. */
    protected void label(int x, int y, String text) {
        // Centers 8 px of text in a row: with H = 20 the text sits 6 px down.
        text(x, y + (H - 8) / 2, () -> Component.literal(text).withStyle(ChatFormatting.GRAY));
    }


    // ---- widgets ----------------------------------------------------------

    protected Button button(int x, int y, int w, Component label, String tip, Button.OnPress press) {
        Button.Builder b = Button.builder(label, press).bounds(x, y, w, H);
        if (tip != null) b.tooltip(Tooltip.create(Component.literal(tip)));
        return addRenderableWidget(b.build());
    }

    protected Button button(int x, int y, int w, String label, String tip, Button.OnPress press) {
        return button(x, y, w, Component.literal(label), tip, press);
    }

    /**
     * A value as one button: left click advances, right click goes back. The caller's lambdas decide
     * what a step is.
     */
    protected Button step(int x, int y, int w, Supplier<Component> label,
            String tip, Runnable next, Runnable back) {
        // A one-slot array, because the right-click lambda needs the button, and the button does
        // not exist until its own constructor returns.
        final StepButton[] self = new StepButton[1];
        self[0] = new StepButton(x, y, w, H, label.get(), b -> {
            next.run();
            changed();
            b.setMessage(label.get());
        }, () -> {
            back.run();
            changed();
            self[0].setMessage(label.get());
        });
        if (tip != null) self[0].setTooltip(Tooltip.create(Component.literal(tip + BACK_TIP)));
        return addRenderableWidget(self[0]);
    }

    /** Label plus ON/OFF, the shape every on/off button in the mod takes. */
    protected Button toggle(int x, int y, int w, String label, String tip,
            BooleanSupplier get, Consumer<Boolean> set) {
        return button(x, y, w, onOff(label, get.getAsBoolean()), tip, b -> {
            // The value is read back after setting it, so the label shows what the setter actually
            // stored.
            set.accept(!get.getAsBoolean());
            changed();
            b.setMessage(onOff(label, get.getAsBoolean()));
        });
    }

    protected static Component onOff(String label, boolean on) {
        return Component.literal(label + ": ")
                .append(on ? Component.literal("ON").withStyle(ChatFormatting.GREEN)
                        : Component.literal("OFF").withStyle(ChatFormatting.GRAY));
    }

    /** Label plus a value, for the cycling buttons: "Order: HIGHEST FIRST". */
    protected static Component valued(String label, String value) {
        return Component.literal(label + ": ")
                .append(Component.literal(value).withStyle(ChatFormatting.YELLOW));
    }

    protected EditBox box(int x, int y, int w, String value, String hint, int maxLen,
            Consumer<String> onChange) {
        EditBox e = new EditBox(font, x, y, w, H, Component.literal(hint));
        e.setMaxLength(maxLen);
        e.setValue(value == null ? "" : value);
        e.setHint(Component.literal(hint).withStyle(ChatFormatting.DARK_GRAY));
        // The responder is attached after setValue, so filling in the initial value does not fire
        // it or mark the config dirty.
        e.setResponder(onChange);
        return addRenderableWidget(e);
    }

    protected static void valid(EditBox box, boolean ok) {
        box.setTextColor(ok ? 0xFFE0E0E0 : 0xFFFF5555);
    }


    // ---- change tracking --------------------------------------------------

    /** Marks the config dirty; it is written about a second later, once edits stop coming. */
    protected void changed() {
        // Every edit pushes the write back. A value of 0 means nothing is pending.
        dirtyAt = System.currentTimeMillis();
    }

    @Override
    public void tick() {
        super.tick();
        // Saves once more than 1000 ms have passed since the last edit. A steady stream of edits
        // therefore keeps postponing the write.
        if (dirtyAt != 0 && System.currentTimeMillis() - dirtyAt > 1000) {
            dirtyAt = 0;
            cfg().save();
        }
    }

    /** Runs before the write, so a screen can normalize what it edited in place. */
    protected void beforeClose() {}

    /** Re-lay this screen out. rebuildWidgets is not visible to other classes. */
    void refresh() { rebuildWidgets(); }

    /** Closes the whole menu instead of going back to the parent screen. */
    protected void closeMenu() {
        // Order matters: normalize first, then write the config, then send settings, so what is
        // sent matches what was saved.
        beforeClose();
        cfg().save();
        SelbeVoMod.sendSettings();
        super.onClose();
    }

    @Override
    public void onClose() {
        beforeClose();
        cfg().save();
        SelbeVoMod.sendSettings();
        // With no parent to return to, the screen simply closes.
        if (parent == null) super.onClose();
        else minecraft.setScreenAndShow(parent);
    }


    // ---- rendering --------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);

        g.centeredText(font, title.copy().withStyle(ChatFormatting.GOLD), width / 2, 8, WHITE);

        for (Rule r : rules) {
            int x1 = r.x1().getAsInt(), x2 = r.x2().getAsInt();
            // Nothing is drawn when the label or the right-hand text leaves no room, rather than
            // drawing the rule backwards.
            if (x2 > x1) g.fill(x1, r.y(), x2, r.y() + 1, 0x50FFFFFF);
        }
        for (Txt t : texts) {
            Component c = t.text.get();
            if (c == null) continue; // a value nothing has reported yet
            if (t.w > 0) g.textWithWordWrap(font, c, t.x, t.y, t.w, WHITE);
            else g.text(font, c, t.right ? t.x - font.width(c) : t.x, t.y, WHITE);
        }

        // Extras are drawn after the texts, and tooltips last, so they sit on top.
        extra(g, mouseX, mouseY);
        for (Tip t : tips) {
            // Bounds are half-open: the right and bottom edges are outside the area.
            if (mouseX < t.x() || mouseX >= t.x() + t.w() || mouseY < t.y() || mouseY >= t.y() + t.h()) continue;
            String s = t.text().get();
            // Setting one unconditionally would blank the widget tooltip behind it on every empty area.
            if (s != null && !s.isEmpty()) {
                g.setTooltipForNextFrame(font.split(Component.literal(s), 170), mouseX, mouseY);
            }
            // The first area under the mouse ends the search even when its text is empty, so a
            // later area never shows through.
            break;
        }
    }

    /** For drawing over the controls rather than behind them. */
    protected void extra(GuiGraphicsExtractor g, int mouseX, int mouseY) {}


    // ---- shared pieces ----------------------------------------------------

    /**
     * A dark box of wrapped chat lines. Returns the height it used, so the caller can stack things
     * under it.
     */
    protected int drawChatBox(GuiGraphicsExtractor g, int x, int y, int w, List<? extends Component> lines) {
        // Wrapping width is the box width minus 4 px padding on each side, capped at CHAT_WIDTH.
        int wrap = Math.min(w - 8, CHAT_WIDTH);
        int h = chatBoxHeight(w, lines);
        g.fill(x, y, x + w, y + h, 0xB0000000);
        int ly = y + 4;
        for (Component c : lines) {
            for (FormattedCharSequence s : font.split(c, wrap)) {
                g.text(font, s, x + 4, ly, WHITE);
                ly += MenuLayout.LINE;
            }
        }
        return h;
    }

    /** What {@link #drawChatBox} would use, for laying out around one it has not drawn yet. */
    protected int chatBoxHeight(int w, List<? extends Component> lines) {
        // Must wrap exactly as drawChatBox does, or the layout and the drawn box disagree.
        int wrap = Math.min(w - 8, CHAT_WIDTH);
        int n = 0;
        for (Component c : lines) n += Math.max(1, font.split(c, wrap).size());
        // 4 px top margin, 10 per line, 2 px bottom: three lines give 36.
        return n * MenuLayout.LINE + 6;
    }


    // ---- connection state, one reading shared by every screen -------------

    /**
     * The connection state, read from the socket, its last close code and the key, in one place so
     * every screen shows the same.
     */
    static HomeProblems.Conn conn() {
        SelbeVoConfig cfg = SelbeVoMod.CONFIG;
        FlipsSocket s = SelbeVoMod.SOCKET;
        boolean open = s != null && s.isOpen();
        // 0 when there is no socket.
        int code = s == null ? 0 : s.lastCloseCode;
        // Without a key: an open socket means FREE, close code 4404 means FREE_CLOSED, anything
        // else means DOWN.
        if (!cfg.hasKey()) {
            if (open) return HomeProblems.Conn.FREE;
            return code == FreeMode.CLOSED_CODE ? HomeProblems.Conn.FREE_CLOSED : HomeProblems.Conn.DOWN;
        }
        // A refused key wins over everything below.
        if (s != null && s.keyedRefused == 4401) return HomeProblems.Conn.REJECTED;
        // An inactive key outranks an open connection.
        if (SelbeVoKey.isInactive()) return HomeProblems.Conn.INACTIVE;
        if (open) return HomeProblems.Conn.OPEN;
        return code == 4401 ? HomeProblems.Conn.REJECTED
                : code == 4409 ? HomeProblems.Conn.ELSEWHERE : HomeProblems.Conn.DOWN;
    }

    /**
     * A colored dot and the words that go with it, followed where it applies by when the last deal
     * arrived.
     */
    static Component statusLine() {
        SelbeVoConfig cfg = SelbeVoMod.CONFIG;
        FlipsSocket s = SelbeVoMod.SOCKET;
        MutableComponent out = Component.empty();

        // With no connection wanted, that is all the line says.
        if (!SelbeVoMod.connectionWanted()) {
            return out.append(dot(ChatFormatting.GRAY))
                    .append(Component.literal("Off: deals in chat are switched off").withStyle(ChatFormatting.GRAY));
        }

        switch (conn()) {
            case FREE:
                return lastDeal(out.append(dot(ChatFormatting.AQUA))
                        .append(Component.literal("Free mode").withStyle(ChatFormatting.AQUA))
                        .append(Component.literal(" \u00b7 deals arrive " + FreeMode.delayText(FreeMode.delayS()) + " late")
                                .withStyle(ChatFormatting.GRAY)), s);
            case FREE_CLOSED:
                return out.append(dot(ChatFormatting.YELLOW))
                        .append(Component.literal("Free mode closed").withStyle(ChatFormatting.YELLOW));
            case INACTIVE:
                // When the free feed is still running, say so beside it.
                if (onFreeFeed(s)) {
                    return lastDeal(freeNote(out.append(dot(ChatFormatting.RED))
                            .append(Component.literal("Key inactive").withStyle(ChatFormatting.RED))), s);
                }
                return out.append(dot(ChatFormatting.RED))
                        .append(Component.literal("Key inactive: no deals until you activate it")
                                .withStyle(ChatFormatting.RED));
            case REJECTED:
                out.append(dot(ChatFormatting.RED))
                        .append(Component.literal("Key not accepted").withStyle(ChatFormatting.RED));
                // The rejection is still shown, with the free-feed note added while deals keep
                // coming that way.
                return onFreeFeed(s) ? lastDeal(freeNote(out), s) : out;
            case ELSEWHERE:
                return out.append(dot(ChatFormatting.RED))
                        .append(Component.literal("Disconnected: key in use in another game")
                                .withStyle(ChatFormatting.RED));
            case DOWN:
                return out.append(dot(ChatFormatting.RED))
                        .append(Component.literal(!cfg.hasKey() && s != null && s.lastCloseCode != 0
                                        ? "Disconnected" + s.lastCloseLabel()
                                        : "Disconnected, trying again")
                                .withStyle(ChatFormatting.RED));
            // Only OPEN reaches here, since conn() returns no other state not handled above.
            default:
                out.append(dot(ChatFormatting.GREEN))
                        .append(Component.literal("Connected").withStyle(ChatFormatting.GREEN));
                String left = SelbeVoKey.leftText();
                if (left != null) {
                    // The time left on the key turns yellow when it is due soon.
                    out.append(Component.literal(" · key ").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(left + " left")
                                    .withStyle(SelbeVoKey.dueSoon() ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
                }
                return lastDeal(out, s);
        }
    }

    /** Whether deals are still coming in over the free feed. */
    private static boolean onFreeFeed(FlipsSocket s) {
        return s != null && s.isOpen() && FreeMode.active();
    }

    /** Appends the free-mode note with its delay. */
    private static MutableComponent freeNote(MutableComponent out) {
        return out.append(Component.literal(" · free mode, deals " + FreeMode.delayText(FreeMode.delayS())
                + " late").withStyle(ChatFormatting.GRAY));
    }

    /** Appends "last deal 2m ago", or that deals in chat are off. */
    private static MutableComponent lastDeal(MutableComponent out, FlipsSocket s) {
        if (!SelbeVoMod.CONFIG.enabled) {
            return out.append(Component.literal(" · deals in chat off").withStyle(ChatFormatting.GRAY));
        }
        // s is never null here: every path that reaches this method has an open socket.
        long last = s.lastMessageAt;
        if (last > 0) {
            // Clamped at 0 in case the clock went back. 59 s shows "59s", 125 s shows "2m".
            long secs = Math.max(0, (System.currentTimeMillis() - last) / 1000);
            out.append(Component.literal(" · last deal " + (secs < 60 ? secs + "s" : (secs / 60) + "m") + " ago")
                    .withStyle(ChatFormatting.GRAY));
        }
        return out;
    }

    private static Component dot(ChatFormatting color) {
        return Component.literal("● ").withStyle(color);
    }

    /**
     * How many of the recent deals the player's filters keep, once at least ten have been counted.
     */
    static Component coverageLine(SelbeVoConfig cfg) {
        int[] c = FlipChat.coverage(cfg);
        // c[0] is how many deals the filters keep and c[1] how many were counted. Below ten,
        // counting is shown instead, which also avoids dividing by zero.
        if (c[1] < 10) {
            return Component.literal("Counting incoming deals (" + c[1] + " so far) to show what your filters keep.")
                    .withStyle(ChatFormatting.DARK_GRAY);
        }
        double share = c[0] * 100.0 / c[1];
        // Red when nothing is kept, yellow below 5%, green otherwise. For example, 3 of 100 is 3%
        // and shows yellow.
        ChatFormatting col = c[0] == 0 ? ChatFormatting.RED
                : share < 5 ? ChatFormatting.YELLOW : ChatFormatting.GREEN;
        MutableComponent out = Component.literal("Your filters keep ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(c[0] + " of the last " + c[1] + " deals").withStyle(col))
                .append(Component.literal(" (" + FlipChat.pctText(share) + ")")
                        .withStyle(ChatFormatting.GRAY));
        if (c[0] == 0) out.append(Component.literal(": nothing would show").withStyle(ChatFormatting.RED));
        return out;
    }

    private record Txt(int x, int y, int w, Supplier<Component> text, boolean right) {}
    private record Rule(int y, IntSupplier x1, IntSupplier x2) {}
    private record Tip(int x, int y, int w, int h, Supplier<String> text) {}

    /** Formats a profit-percent threshold without a trailing .0. */
    static String trimPct(double v) {
        // 25.0 gives "25" and 12.5 gives "12.5".
        return v == Math.floor(v) ? Long.toString((long) v) : String.valueOf(v);
    }
}
