package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure analysis behind the Home problem strip: everything the user should look at right now,
 * as short plain lines, strongest first, with the color and fix the row should carry.
 */
final class HomeProblems {

    /** the rows Home can show at all */
    static final int MAX = 3;

    /** the unset-hotkey row's one-click suggestion */
    static final String DEFAULT_HOTKEY = "B";

    /** what a row's button leads to */
    enum Fix { NONE, ACTIVATE, WEBSITE, SETTINGS, FILTERS, HOTKEY_DEFAULT, HOTKEY_PICK, UPDATE }

    enum Kind { KEY_INACTIVE, KEY_DUE, FREE, FREE_CLOSED, KEY_REJECTED, KEY_ELSEWHERE, FILTERS_EMPTY, NO_HOTKEY, HOTKEY_TAKEN, UPDATE }

    record Problem(Kind kind, String text, String color, Fix fix) {}

    /** the connection state as the strip sees it */
    enum Conn { OPEN, FREE, FREE_CLOSED, INACTIVE, REJECTED, ELSEWHERE, DOWN }

    /** plain values keep the pick pure */
    record State(boolean wanted, Conn conn, boolean keyDue, int freeDelayS,
                 boolean deals, int kept, int total, String hotkey, String hotkeyTakenBy,
                 String version, String latest) {}

    private HomeProblems() {}

    /** every problem, strongest first */
    static List<Problem> all(State s) {
        List<Problem> out = new ArrayList<>();
        // At most one connection row, and only when the connection is wanted.
        if (s.wanted()) {
            switch (s.conn) {
                case OPEN -> {
                    if (s.keyDue) out.add(new Problem(Kind.KEY_DUE, "Renew your key on modsite.example/api before it runs out", "yellow", Fix.ACTIVATE));
                }
                case FREE -> out.add(new Problem(Kind.FREE, "Get a free key on modsite.example/api for live deals", "yellow", Fix.WEBSITE));
                case FREE_CLOSED -> out.add(new Problem(Kind.FREE_CLOSED, "Free mode is closed: get a key on modsite.example/api", "yellow", Fix.WEBSITE));
                case INACTIVE -> out.add(new Problem(Kind.KEY_INACTIVE, "Activate your key on modsite.example/api (one bid)", "yellow", Fix.ACTIVATE));
                case REJECTED -> out.add(new Problem(Kind.KEY_REJECTED, "Key not accepted: paste it again under Settings", "yellow", Fix.SETTINGS));
                case ELSEWHERE -> out.add(new Problem(Kind.KEY_ELSEWHERE, "Your key is in use in another game: close it there", "red", Fix.NONE));
                // A down connection adds no row.
                case DOWN -> {}
            }
        }

        // With Deals off, neither the filter nor the hotkey rows appear.
        if (s.deals) {
            // Waits for at least 10 deals, so an early empty stretch is not flagged.
            if (s.total >= 10 && s.kept == 0)
                out.add(new Problem(Kind.FILTERS_EMPTY, "Your filters keep no deals: open Filters", "yellow", Fix.FILTERS));
            if (s.hotkey == null)
                out.add(new Problem(Kind.NO_HOTKEY, "No deal hotkey yet: click to use " + DEFAULT_HOTKEY, "yellow", Fix.HOTKEY_DEFAULT));
            else if (s.hotkeyTakenBy != null)
                out.add(new Problem(Kind.HOTKEY_TAKEN, "Deal hotkey " + s.hotkey + " is also " + s.hotkeyTakenBy + ": pick another", "yellow", Fix.HOTKEY_PICK));
        }

        // Added last, so the update row is the first cut when there are more than MAX rows.
        if (s.latest != null && s.version != null && SelbeVoNum.isNewer(s.latest, s.version))
            out.add(new Problem(Kind.UPDATE, "Update v" + s.latest + " is out: download it on modsite.example/api", "green", Fix.UPDATE));

        return out;
    }

    /** Only the strongest {@link #MAX} rows are shown. */
    static List<Problem> shown(State s) {
        List<Problem> all = all(s);
        // The sublist is a view of a list built fresh on every call.
        return all.size() <= MAX ? all : all.subList(0, MAX);
    }
}
