package ru.pelraro.logic.shrink;

/**
 * A transfer step failed; carries the entity class whose table was being copied.
 */
public class TransferException extends Exception {

    private final Class<?> classFailed;

    public TransferException(Class<?> classFailed, Throwable cause) {
        super("Unable to transfer " + classFailed.getName(), cause);
        this.classFailed = classFailed;
    }

    public Class<?> getClassFailed() {
        return classFailed;
    }
}
