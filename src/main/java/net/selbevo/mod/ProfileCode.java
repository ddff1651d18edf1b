/*
 * Turns a profile into a pasteable text code and back. encode() writes the profile as compact
 * JSON, deflates it at the strongest level and base64url-encodes it without padding after the
 * prefix. decode() finds the first prefixed run in any text, undoes those steps through inflate(),
 * and rejects anything that fails or yields a nameless profile. The pattern accepts only the
 * base64url alphabet, so chat punctuation right after a code is left out.
 */
package net.selbevo.mod;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import com.google.gson.Gson;

/**
 * Share codes for saved profiles: "SVP1." and the profile's JSON, deflated and base64url, short
 * enough to paste in chat and safe to copy out of a chat line.
 */
final class ProfileCode {

    /** The prefix names the format, so a later format can change without misreading old codes. */
    private static final String PREFIX = "SVP1.";

    /** A code anywhere in pasted text: the prefix and the base64url run after it. */
    private static final Pattern CODE = Pattern.compile(Pattern.quote(PREFIX) + "([A-Za-z0-9_-]+)");

    /** Plain, not pretty: every byte makes the code longer. */
    private static final Gson GSON = new Gson();

    private ProfileCode() {}

    /** The profile as a share code, every field kept. */
    static String encode(SelbeVoProfile profile) {
        byte[] json = GSON.toJson(profile).getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            deflater.setInput(json);
            deflater.finish();
            byte[] buf = new byte[1024];
            while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        } finally {
            deflater.end();
        }
        // Without padding, the code holds only characters the CODE pattern matches.
        return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
    }

    /**
     * The profile in the first code found in the text (a whole pasted chat line is fine), or null
     * when there is no code, it does not read back, or the profile has no name.
     */
    static SelbeVoProfile decode(String text) {
        if (text == null) return null;
        Matcher m = CODE.matcher(text);
        if (!m.find()) return null;
        try {
            // Bad base64 throws IllegalArgumentException, bad deflate data DataFormatException and
            // bad JSON a Gson exception; the catch below turns each of them into null.
            byte[] json = inflate(Base64.getUrlDecoder().decode(m.group(1)));
            SelbeVoProfile p = GSON.fromJson(new String(json, StandardCharsets.UTF_8), SelbeVoProfile.class);
            // A nameless profile could not be listed or picked.
            return p == null || p.name == null || p.name.isBlank() ? null : p;
        } catch (Exception e) {
            // Cut-off, mistyped or foreign codes all land here.
            return null;
        }
    }

    private static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            inflater.setInput(data);
            byte[] buf = new byte[1024];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Out of input before the end: the code was cut off.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    throw new DataFormatException("truncated");
                out.write(buf, 0, n);
            }
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
