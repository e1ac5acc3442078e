/*
 * Immutable pair of a folder name and its UID validity value, compared as a value. Two instances
 * are equal only when both the name and the number match, and hashCode combines the same two
 * fields.
 */
package ru.pelraro.logic.content;

public class ImapFolderName {
    private final String name;
    private final long uidValidity;

    public ImapFolderName(String name, long uidValidity) {
        this.name = name;
        this.uidValidity = uidValidity;
    }

    public String getName() {
        return name;
    }

    public long getUidValidity() {
        return uidValidity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImapFolderName that = (ImapFolderName) o;
        // The negated ternary is a null-safe name equality, so a null name equals only another
        // null name.
        return uidValidity == that.uidValidity && !(name != null ? !name.equals(that.name) : that.name != null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Folds the 64-bit value into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (uidValidity ^ (uidValidity >>> 32));
        return result;
    }
}
