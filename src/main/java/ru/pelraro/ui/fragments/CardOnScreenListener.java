/*
 * The card is identified only by its long id.
 */
package ru.pelraro.ui.fragments;

/**
 * Told when a card of a banner carousel has come on screen far enough to count as shown.
 */
public interface CardOnScreenListener {

    void onCardOnScreen(long cardId);
}
