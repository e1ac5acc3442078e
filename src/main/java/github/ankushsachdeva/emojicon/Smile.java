/*
 * Holds one emoji string decoded from hex-encoded UTF-8 bytes, two hex digits per byte. toString
 * returns the emoji text, and equality and hashing go by that text, so list contains and remove
 * treat two instances of the same emoji as equal.
 */
package github.ankushsachdeva.emojicon;

import java.nio.charset.Charset;

public class Smile {

    private final String emoji;

    public Smile(String hexCode) {
        // For an odd-length code, the final substring call runs past the end and throws
        // StringIndexOutOfBoundsException, which the catch below does not handle.
        byte[] data = new byte[hexCode.length() / 2];
        for (int i = 0; i < hexCode.length(); i += 2) {
            try {
                // Each pair is parsed as 0..255 and narrowed to a signed byte, so "ff" becomes -1.
                data[i / 2] = (byte) Integer.parseInt(hexCode.substring(i, i + 2), 16);
            } catch (NumberFormatException e) {
                throw new RuntimeException(String.format("Cannot parse '%s' as emojicon code", hexCode), e);
            }
        }
        emoji = new String(data, Charset.forName("Utf-8"));
    }

    @Override
    public String toString() {
        return emoji;
    }

    public String getHexCode() {
        // Formats each byte of getBytes() with %x and joins them with no separator.
        // SmilesRecentsManager stores this form.
        String hexCode = "";
        for (byte b : emoji.getBytes()) {
            hexCode += String.format("%x", b);
        }
        return hexCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Smile smile = (Smile) o;

        return emoji.equals(smile.emoji);
    }

    @Override
    public int hashCode() {
        return 541 * emoji.hashCode();
    }
}
