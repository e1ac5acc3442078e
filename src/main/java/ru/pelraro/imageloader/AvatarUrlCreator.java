/*
 * Builds an avatar image URL from an email, a display name and a size in pixels.
 */
package ru.pelraro.imageloader;

public interface AvatarUrlCreator {
    String createUrl(String email, String name, int sizeInPx);
}
