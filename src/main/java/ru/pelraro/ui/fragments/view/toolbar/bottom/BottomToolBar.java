/*
 * Contract for a bottom toolbar. initialize binds it to a view, an activity and a drawer resolver,
 * and may restore it from a bundle that saveState filled. show, hide and isVisible control whether
 * it is displayed.
 */
package ru.pelraro.ui.fragments.view.toolbar.bottom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.ui.NavDrawerResolver;

public interface BottomToolBar {
    void initialize(@NonNull View view, @NonNull Activity activity, @NonNull NavDrawerResolver navDrawerResolver, @Nullable Bundle savedInstanceState);

    void saveState(@NonNull Bundle outState);

    void setAnimationDuration(long durationInMillis);

    boolean isVisible();

    void show();

    void hide();
}
