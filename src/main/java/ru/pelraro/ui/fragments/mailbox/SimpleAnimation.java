package ru.pelraro.ui.fragments.mailbox;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the mail lists and the attachment strips: the plain add, remove and move
 * animations of the recycler view; screens switch change animations off where rebinding must not
 * cross-fade.
 */
public class SimpleAnimation extends DefaultItemAnimator {
}
