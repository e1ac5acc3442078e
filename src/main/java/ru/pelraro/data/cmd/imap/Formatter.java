/*
 * Single abstract method, so a lambda or method reference can implement it.
 */
package ru.pelraro.data.cmd.imap;

/**
 * Rewrites one value found in a text, such as a cid link matched in an HTML body.
 */
public interface Formatter {
    String format(String value);
}
