/*
 * Subclasses androidx's DrawerLayout without changing its behaviour, so layouts and code can name
 * this type. Each constructor passes its arguments straight to the matching androidx one.
 * DrawerListener below adds nothing to androidx's listener, so any implementation of it is
 * accepted wherever androidx's is.
 */
package ru.pelraro.ui.fragments.view.drawer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The navigation drawer of the mail screens. Its listeners are told of the drawer's slides,
 * opening, closing and state changes (idle, dragging, settling) as androidx's are.
 */
public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Gets onDrawerSlide, onDrawerOpened, onDrawerClosed and onDrawerStateChanged; registered with
     * addDrawerListener and removed with removeDrawerListener.
     */
    public interface DrawerListener extends androidx.drawerlayout.widget.DrawerLayout.DrawerListener {
    }
}
