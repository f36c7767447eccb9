// Stand-in for Minecraft's TagParser: only the members GrimForge calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Reads SNBT as CompoundTag.toString() writes it (also accepts single quotes and unquoted words). */
public class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?\\d+");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    /** parseTag: a compound in SNBT; throws IllegalArgumentException on bad input. */
    public static CompoundTag m_129359_(String snbt) {
        // Errors are IllegalArgumentException here; Minecraft's parseTag throws the checked
        // CommandSyntaxException.
        TagParser p = new TagParser(snbt);
        CompoundTag tag = p.compound();
        p.skipSpace();
        if (p.pos != snbt.length()) throw p.error("Trailing data");
        return tag;
    }

    private Tag value() {
        skipSpace();
        if (pos >= s.length()) throw error("Expected value");
        char c = s.charAt(pos);
        if (c == '{') return compound();
        // Only int arrays are recognised, so "[B;" and "[L;" fail here, where Minecraft reads them
        // as byte and long arrays.
        if (c == '[') return s.startsWith("[I;", pos) ? intArray() : list();
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        return typed(word());
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipSpace();
        if (peek('}')) { pos++; return tag; }
        do {
            skipSpace();
            String key = peek('"') || peek('\'') ? quoted() : word();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.m_128365_(key, value());
        } while (comma());
        expect('}');
        return tag;
    }

    private ListTag list() {
        expect('[');
        ListTag list = new ListTag();
        skipSpace();
        if (peek(']')) { pos++; return list; }
        // A mixed-type list throws UnsupportedOperationException from ListTag here instead of a
        // parse error.
        do list.add(value()); while (comma());
        expect(']');
        return list;
    }

    private IntArrayTag intArray() {
        pos += 3;
        List<Integer> values = new ArrayList<>();
        skipSpace();
        if (!peek(']')) {
            do {
                skipSpace();
                values.add(Integer.parseInt(word()));
            } while (comma());
        }
        expect(']');
        return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
    }

    /** An unquoted value: a number with its type suffix, true/false, or else a string. */
    private static Tag typed(String w) {
        if (w.isEmpty()) throw new IllegalArgumentException("Expected value");
        String body = w.substring(0, w.length() - 1);
        try {
            switch (Character.toLowerCase(w.charAt(w.length() - 1))) {
                case 'b': if (INT.matcher(body).matches()) return new NumericTag((byte) 1, Byte.parseByte(body)); break;
                case 's': if (INT.matcher(body).matches()) return new NumericTag((byte) 2, Short.parseShort(body)); break;
                case 'l': if (INT.matcher(body).matches()) return new NumericTag((byte) 4, Long.parseLong(body)); break;
                case 'f': if (DECIMAL.matcher(body).matches()) return new NumericTag((byte) 5, Float.parseFloat(body)); break;
                case 'd': if (DECIMAL.matcher(body).matches()) return new NumericTag((byte) 6, Double.parseDouble(body)); break;
                default: break;
            }
            if (INT.matcher(w).matches()) return new NumericTag((byte) 3, Integer.parseInt(w));
            // An unsuffixed number without a dot, such as 1e5, becomes a double here; Minecraft
            // needs a dot and keeps it as a string.
            if (DECIMAL.matcher(w).matches()) return new NumericTag((byte) 6, Double.parseDouble(w));
        } catch (NumberFormatException outOfRange) {
            // falls through to a string, as the game does
        }
        if (w.equals("true") || w.equals("false")) return new NumericTag((byte) 1, (byte) (w.equals("true") ? 1 : 0));
        return StringTag.m_129297_(w);
    }

    private String quoted() {
        char q = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == q) return sb.toString();
            // Any character after a backslash is kept here; Minecraft's reader accepts only the
            // quote or a backslash there and rejects other escapes.
            if (c == '\\') {
                if (pos >= s.length()) break;
                c = s.charAt(pos++);
            }
            sb.append(c);
        }
        throw error("Unterminated string");
    }

    private String word() {
        int start = pos;
        while (pos < s.length() && isWordChar(s.charAt(pos))) pos++;
        return s.substring(start, pos);
    }

    private static boolean isWordChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private boolean comma() {
        skipSpace();
        if (peek(',')) { pos++; return true; }
        return false;
    }

    private void expect(char c) {
        skipSpace();
        if (!peek(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private boolean peek(char c) { return pos < s.length() && s.charAt(pos) == c; }

    private void skipSpace() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

    private IllegalArgumentException error(String msg) {
        return new IllegalArgumentException(msg + " at position " + pos + ": " + s);
    }
}
