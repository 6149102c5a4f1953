// Stand-in for the Bukkit server API, not the real server: the chat colours the plug-in uses.
package org.bukkit;

public enum ChatColor {
    DARK_RED('4'),
    GOLD('6'),
    GRAY('7'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    YELLOW('e'),
    WHITE('f');

    private static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /** Replaces altChar followed by a colour's code, e.g. "&c", by that colour. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        StringBuilder result = new StringBuilder(text);
        for (int i = 0; i < result.length() - 1; i++) {
            if (result.charAt(i) == altChar && byCode(result.charAt(i + 1)) != null) {
                result.setCharAt(i, COLOR_CHAR);
            }
        }
        return result.toString();
    }

    /** The text without its colour codes, as a console prints it. */
    public static String stripColor(String text) {
        return text.replaceAll(COLOR_CHAR + ".", "");
    }

    private static ChatColor byCode(char code) {
        for (ChatColor color : values()) {
            if (color.code == Character.toLowerCase(code)) {
                return color;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }
}
