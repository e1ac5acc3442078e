/*
 * Both injectTag overloads have empty bodies, so injecting a tag, including through inject, leaves
 * the view unchanged.
 */
package ru.pelraro.util;

import android.view.View;

public class TagsInjector {

    public void injectTag(View viewWithTag, Object tag) {
    }

    public void injectTag(View viewWithTag, int key, Object tag) {
    }

    public void inject(View viewWithTag, int key, Object tag) {
        injectTag(viewWithTag, key, tag);
    }
}
