/*
 * Holds a fixed set of MIME type constants as a type and subtype pair, with toString giving the
 * usual "type/subtype" form used to compare against a part's content type.
 */
package ru.pelraro.data.cmd.imap;

final class MimeType {

    public static final MimeType MULTIPART = new MimeType("multipart");
    public static final MimeType TEXT = new MimeType("text");
    public static final MimeType IMAGE = new MimeType("image");
    public static final MimeType MULTIPART_ALTERNATIVE = new MimeType("multipart", "alternative");
    public static final MimeType MULTIPART_RELATED = new MimeType("multipart", "related");
    public static final MimeType TEXT_HTML = new MimeType("text", "html");
    public static final MimeType TEXT_PLAIN = new MimeType("text", "plain");
    private final String type;
    private final String subtype;

    private MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    private MimeType(String type) {
        this(type, "*");
    }

    @Override
    public String toString() {
        // For example, MULTIPART_ALTERNATIVE gives "multipart/alternative".
        return type + "/" + subtype;
    }

    public String getSubtype() {
        return subtype;
    }
}
