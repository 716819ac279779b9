/*
 * Part of the stand-in for the campus server (see CampusServer): a small JSON reader and writer.
 * Objects are read into LinkedHashMaps, arrays into ArrayLists, numbers into BigDecimals, null
 * into Java null.
 */
package campus;

import java.math.BigDecimal;
import java.util.*;

final class Json {

    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    static Object parse(String text) {
        Json reader = new Json(text);
        try {
            Object value = reader.value();
            if (reader.peek() != 0) {
                throw reader.error("text after the value");
            }
            return value;
        } catch (IndexOutOfBoundsException e) {
            throw reader.error("unexpected end");
        }
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map<?, ?> || value instanceof Collection<?>) {
            boolean isMap = value instanceof Map<?, ?>;
            out.append(isMap ? '{' : '[');
            int count = 0;
            for (Object item : isMap ? ((Map<?, ?>) value).entrySet() : (Collection<?>) value) {
                out.append(count++ > 0 ? "," : "");
                if (item instanceof Map.Entry<?, ?> entry && isMap) {
                    write(out, String.valueOf(entry.getKey()));
                    out.append(':');
                    item = entry.getValue();
                }
                write(out, item);
            }
            out.append(isMap ? '}' : ']');
        } else if (value instanceof BigDecimal number) {
            out.append(number.toPlainString());
        } else if (value == null || value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                    case '"' -> out.append("\\\"");
                    case '\\' -> out.append("\\\\");
                    case '\n' -> out.append("\\n");
                    case '\r' -> out.append("\\r");
                    case '\t' -> out.append("\\t");
                    default -> out.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
            }
            out.append('"');
        }
    }

    private Object value() {
        char c = peek();
        for (String word : new String[] {"true", "false", "null"}) {
            if (text.startsWith(word, pos)) {
                pos += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            char end = c == '{' ? '}' : ']';
            pos++;
            if (!next(end)) {
                do {
                    if (c == '[') {
                        list.add(value());
                    } else if (peek() == '"') {
                        String name = string();
                        expect(':');
                        map.put(name, value());
                    } else {
                        throw error("expected a name");
                    }
                } while (next(','));
                expect(end);
            }
            return c == '{' ? map : list;
        } else if (c == '"') {
            return string();
        } else if (c == '-' || (c >= '0' && c <= '9')) {
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            return new BigDecimal(text.substring(start, pos));
        }
        throw error("unexpected character");
    }

    private String string() {
        StringBuilder out = new StringBuilder();
        pos++;
        for (char c = text.charAt(pos++); c != '"'; c = text.charAt(pos++)) {
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = text.charAt(pos++);
            switch (e) {
                case 'n' -> out.append('\n');
                case 'r' -> out.append('\r');
                case 't' -> out.append('\t');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'u' -> {
                    out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                }
                default -> out.append(e);
            }
        }
        return out.toString();
    }

    /** Skips white space; the next character, or 0 at the end. */
    private char peek() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    /** Takes c if it comes next. */
    private boolean next(char c) {
        if (peek() != c) {
            return false;
        }
        pos++;
        return true;
    }

    private void expect(char c) {
        if (!next(c)) {
            throw error("expected '" + c + "'");
        }
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("JSON: " + message + " at " + pos);
    }
}
