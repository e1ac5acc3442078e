/*
 * Represents one file rename from fromPath to toPath. It can be reversed, or, as a last resort,
 * undone by deleting the files at both paths. Equality and hash code use both paths.
 */
package ru.pelraro.logic.shrink;

import java.io.File;

class SwapAction {
    private final String fromPath;
    private final String toPath;

    public SwapAction(String fromPath, String toPath) {
        this.fromPath = fromPath;
        this.toPath = toPath;
    }

    public boolean rename() {
        return new File(fromPath).renameTo(new File(toPath));
    }

    public boolean renameBack() {
        return new File(toPath).renameTo(new File(fromPath));
    }

    @SuppressWarnings("PMD.SimplifyBooleanReturns")
    public boolean deleteBoth() {
        boolean firstSuccess = deleteFile(new File(fromPath));
        boolean secondSuccess = deleteFile(new File(toPath));
        // The non-short-circuit & makes the second delete run even when the first one fails.
        return firstSuccess & secondSuccess;
    }

    private boolean deleteFile(File file) {
        // A missing file counts as a failure, so deleteBoth returns true only when both paths
        // existed and both were removed.
        return file.exists() && file.delete();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SwapAction)) return false;

        SwapAction that = (SwapAction) o;

        if (!fromPath.equals(that.fromPath)) return false;
        return toPath.equals(that.toPath);

    }

    @Override
    public int hashCode() {
        int result = fromPath.hashCode();
        result = 31 * result + toPath.hashCode();
        return result;
    }
}
