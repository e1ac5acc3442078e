/*
 * Installs a LayoutInflater factory on an activity so that each TextView the factory creates from
 * layout XML gets its text and hint string resources looked up again through Context.getString
 * after creation. For AppCompat activities, AppCompat's delegate creates the view first and the
 * plain framework factory is the fallback, chained by a composite that stops at the first non-null
 * view. Plain activities get only the framework factory. Only later inflations are affected, and
 * nothing is installed when the inflater already holds a Factory2.
 */
package ru.pelraro.config.translations;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.LayoutInflaterCompat;

import ru.pelraro.util.log.Log;

public class DynamicStringsFactoryInstaller {

    @UiThread
    public static void install(AppCompatActivity activity) {
        // Both factories share the activity as the lookup context; if the delegate yields null,
        // the framework factory gets its turn.
        setFactory(activity, new CompositeInflaterFactory(
                new AppCompatInflaterFactory(activity.getDelegate(), new ViewStringReplacer(activity)),
                new FrameworkInflaterFactory(new ViewStringReplacer(activity))
        ));
    }


    @UiThread
    public static void install(Activity activity) {
        setFactory(activity, new FrameworkInflaterFactory(new ViewStringReplacer(activity)));
    }

    private static void setFactory(Activity activity, LayoutInflater.Factory2 factory) {
        // LayoutInflater refuses a second factory, so when one is already set, this call does
        // nothing and strings are not replaced.
        if (activity.getLayoutInflater().getFactory2() == null) {
            LayoutInflaterCompat.setFactory2(activity.getLayoutInflater(), factory);
        }
    }

    /**
     * Post-processing hook run on each view a factory produces; v is null when nothing was
     * created.
     */
    interface ViewDecorator {
        void decorate(@Nullable View v, AttributeSet attrs);
    }

    /**
     * Reads text and hint back as resource ids and sets them again from context.getString, so the
     * view shows what that lookup returns rather than the value the inflater resolved.
     */
    private static class ViewStringReplacer implements ViewDecorator {
        private Context context;

        private ViewStringReplacer(Context context) {
            this.context = context;
        }

        @Override
        public void decorate(@Nullable View v, AttributeSet attrs) {
            if (v instanceof TextView) {
                TextView textView = (TextView) v;

                // Index 0 is text and 1 is hint, following this array's order; getResourceId gives
                // -1 when the attribute is absent or holds a literal string, and such values are
                // left untouched.
                TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text,
                        android.R.attr.hint});

                int textRes = typedArray.getResourceId(0, -1);
                if (textRes != -1) {
                    textView.setText(context.getString(textRes));
                }

                int hintRes = typedArray.getResourceId(1, -1);
                if (hintRes != -1) {
                    textView.setHint(context.getString(hintRes));
                }

                // Recycling must come after both reads, since the array may not be used once
                // recycled.
                typedArray.recycle();
            }
        }
    }


    /**
     * Lets AppCompat create the view so widget substitution still applies, then decorates the
     * result.
     */
    private static class AppCompatInflaterFactory implements LayoutInflater.Factory2 {
        private AppCompatDelegate delegate;
        private ViewDecorator decorator;

        public AppCompatInflaterFactory(AppCompatDelegate delegate, ViewDecorator decorator) {
            this.delegate = delegate;
            this.decorator = decorator;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View v = delegate.createView(parent, name, context, attrs);

            // Also called when the delegate returns null; the decorator ignores null, so null
            // still reaches the composite, which then tries the next factory.
            decorator.decorate(v, attrs);

            return v;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // The legacy callback declines, leaving such views to the inflater's own creation.
            return null;
        }
    }

    /**
     * Creates only TextView and Button under the android.widget. prefix, plus any dotted tag as a
     * full class name; other short tags such as LinearLayout give null, so the inflater builds
     * them itself, undecorated.
     */
    private static class FrameworkInflaterFactory implements LayoutInflater.Factory2 {

        private ViewStringReplacer replacer;

        private FrameworkInflaterFactory(ViewStringReplacer replacer) {
            this.replacer = replacer;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = null;

            try {
                if ("TextView".equals(name) || "Button".equals(name)) {
                    v = inflater.createView(name, "android.widget.", attrs);
                } else if (name.indexOf('.') != -1) {
                    v = inflater.createView(name, null, attrs);
                }
            } catch (Exception e) {
                Log.getLog(this).d("Failed to inflate view " + name);
            }

            replacer.decorate(v, attrs);

            return v;
        }

        @Override
        public View onCreateView(String s, Context context, AttributeSet attributeSet) {
            return null;
        }
    }

    private static class CompositeInflaterFactory implements LayoutInflater.Factory2 {
        private LayoutInflater.Factory2[] factories;

        private CompositeInflaterFactory(LayoutInflater.Factory2... factories) {
            this.factories = factories;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = null;
            // Stops at the first non-null view; with every factory declining, null is returned and
            // the inflater creates the view.
            for (int i = 0; i < factories.length && view == null; i++) {
                view = factories[i].onCreateView(parent, name, context, attrs);
            }
            return view;
        }

        @Override
        public View onCreateView(String s, Context context, AttributeSet attributeSet) {
            return null;
        }
    }
}
