/*
 * Bottom toolbar that does nothing, returned when the design feature flag is off; it ignores every
 * call and isVisible always reports false.
 */
package ru.pelraro.ui.fragments.view.toolbar.bottom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.ui.NavDrawerResolver;

public class StubBottomToolBar implements BottomToolBar {
    @Override
    public void initialize(@NonNull View view, @NonNull Activity activity, @NonNull NavDrawerResolver navDrawerResolver, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void saveState(@NonNull Bundle outState) {

    }

    @Override
    public void setAnimationDuration(long durationInMillis) {

    }

    @Override
    public boolean isVisible() {
        // Always false, because show never displays anything.
        return false;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
