/*
 * Regenerates a view's background from its current size on every layout change, using either the
 * stateful checkbox drawable or the plain icon as chosen at construction.
 */
package ru.pelraro.filemanager;

import android.content.Context;
import android.view.View;

public class IconGeneratorListener implements View.OnLayoutChangeListener {

    private final Context context;
    private final boolean useStateIcon;

    public IconGeneratorListener(Context context, boolean useStateIcon) {
        this.context = context;
        this.useStateIcon = useStateIcon;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateBackground(v);
    }

    public void updateBackground(View view) {
        // A new generator is made on each call from the view's current size; a zero size yields a
        // null background.
        IconGenerator iconGenerator = new IconGenerator(context, view.getWidth(), view.getHeight());
        view.setBackground(useStateIcon ? iconGenerator.createStateIcon() : iconGenerator.createIcon());
    }
}
