/* Stand-in for the game's text field (not the real game): typed characters append, backspace
   deletes, every change reaches the responder. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int max) { maxLength = max; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setTextColor(int color) {}

    @Override
    public void onClick(MouseButtonEvent e, boolean doubleClick) {}

    @Override
    public boolean charTyped(CharacterEvent e) {
        if (!active || value.length() >= maxLength) return false;
        setValue(value + Character.toString(e.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // Only backspace is handled here; Minecraft's box also handles delete, arrows, home, end,
        // copy and paste.
        if (e.key() != InputConstants.KEY_BACKSPACE || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    protected String shownText() {
        return value.isEmpty() && hint != null ? "(" + hint.getString() + ")" : value;
    }
}
