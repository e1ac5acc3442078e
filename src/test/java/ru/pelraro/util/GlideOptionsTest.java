/*
 * Exercises the project's GlideOptions, GlideRequests and GlideRequest against the real Glide
 * library under Robolectric. The options tests check that chained setters return the same instance
 * until auto-clone is on, that auto-clone hands back a GlideOptions copy and leaves the source
 * unchanged, and that locked options reject changes. The request tests build a manager directly
 * with a no-op lifecycle and check that its requests carry the manager's default options merged
 * with options applied later.
 */
package ru.pelraro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Set;

/**
 * The Glide glue against the served Glide: its named methods call the library's real ones and
 * keep the project's subtypes through Glide's own cloning and option merging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GlideOptionsTest {

    @Test
    public void optionsKeepTheirTypeThroughAutoCloneAndRefuseChangesOnceLocked() {
        GlideOptions options = new GlideOptions().override(40, 30).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop();
        // Before auto-clone, each setter mutates and returns the same instance, so values set
        // earlier in the chain stay readable.
        assertSame(options, options.placeholder(7));
        assertEquals(40, options.getOverrideWidth());
        assertEquals(DiskCacheStrategy.NONE, options.getDiskCacheStrategy());
        assertEquals(7, options.getPlaceholderId());
        assertTrue(options.isTransformationSet());

        // The source is cloned first, so only the copy turns on auto-clone and the original
        // options stay mutable.
        GlideOptions shared = options.clone().optionalAutoClone();
        // With auto-clone on, a change produces a new GlideOptions copy that keeps the earlier
        // override, while the shared instance keeps placeholder 7.
        RequestOptions changed = shared.placeholder(9);
        assertTrue(changed instanceof GlideOptions);
        assertNotSame(shared, changed);
        assertEquals(9, changed.getPlaceholderId());
        assertEquals(7, shared.getPlaceholderId());
        assertEquals(40, changed.getOverrideWidth());

        // decodeOnly leaves these options locked, so the next change must throw
        // IllegalStateException.
        GlideOptions locked = new GlideOptions().decodeOnly();
        try {
            locked.override(1, 1);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void requestsOfTheManagerAreGlideRequestsCarryingItsDefaultOptions() {
        Context context = RuntimeEnvironment.getApplication();
        // A lifecycle that ignores its listeners and a tree node with no descendants are enough to
        // build a manager without an activity or a fragment.
        GlideRequests requests = new GlideRequests(Glide.get(context), new Lifecycle() {
            @Override
            public void addListener(LifecycleListener listener) {
            }

            @Override
            public void removeListener(LifecycleListener listener) {
            }
        }, new RequestManagerTreeNode() {
            @Override
            public Set<RequestManager> getDescendants() {
                return Collections.emptySet();
            }
        }, context);
        // These defaults (10 by 20) should reach every request the manager creates from now on.
        requests.applyDefaultRequestOptions(new RequestOptions().override(10, 20));

        GlideRequest<Bitmap> bitmap = requests.asBitmap();
        assertEquals(Bitmap.class, bitmap.getResourceClass());
        assertEquals(10, bitmap.getOverrideWidth());
        assertEquals(20, bitmap.getOverrideHeight());

        // Options applied to a request merge with the manager's defaults: the new placeholder is
        // added and the override width of 10 remains.
        GlideRequest<Drawable> drawable = requests.loadString("https://img.example/a.png");
        drawable.applyOptions(new GlideOptions().placeholderResId(5));
        assertEquals(5, drawable.getPlaceholderId());
        assertEquals(10, drawable.getOverrideWidth());
    }
}
