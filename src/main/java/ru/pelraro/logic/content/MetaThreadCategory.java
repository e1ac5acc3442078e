/*
 * Fixed set of three mail categories, each paired with a CategoryInfo that gives its icon, color
 * and title resources, a numeric id and a lowercase name from toString. from looks up a category
 * by id. getAvailableCategories keeps each category whose id is listed in the configuration's
 * meta-thread folder ids and is also found in the folders cache.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.my.mail.R;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepositoryImpl;
import ru.pelraro.data.cache.FoldersCache;
import ru.pelraro.logic.content.impl.CommonDataManager;

public enum MetaThreadCategory {
    SOCIALS(new CategoryInfo() {
        @Override
        public int getIconResId() {
            return R.drawable.ic_category_social;
        }

        @Override
        public int getColorResId() {
            return R.color.metathread_socials;
        }

        @Override
        public int getTitleResId() {
            return R.string.social_meta_thread_folder;
        }

        // This id is the key compared with the argument of from and with folder ids in
        // getAvailableCategories.
        @Override
        public long getId() {
            return 500011L;
        }

        @Override
        public String toString() {
            return "socials";
        }
    }),
    MAILINGS(new CategoryInfo() {
        @Override
        public int getIconResId() {
            return R.drawable.ic_category_mailings;
        }

        @Override
        public int getColorResId() {
            return R.color.metathread_mailings;
        }

        @Override
        public int getTitleResId() {
            return R.string.newsletters_meta_thread_folder;
        }

        @Override
        public long getId() {
            return 500013L;
        }

        @Override
        public String toString() {
            return "mailings";
        }
    }),
    SALES(new CategoryInfo() {
        @Override
        public int getIconResId() {
            return R.drawable.ic_category_discounts;
        }

        @Override
        public int getColorResId() {
            return R.color.metathread_sales;
        }

        @Override
        public int getTitleResId() {
            return R.string.discounts_meta_thread_folder;
        }

        @Override
        public long getId() {
            return 500012L;
        }

        @Override
        public String toString() {
            return "sales";
        }
    });
    /**
     * Set once by the constructor, and each constant passes a non-null CategoryInfo.
     */
    private CategoryInfo mCategoryInfo;

    MetaThreadCategory(@Nullable CategoryInfo categoryInfo) {
        mCategoryInfo = categoryInfo;
    }

    public CategoryInfo getCategoryInfo() {
        return mCategoryInfo;
    }

    /**
     * Linear scan over the constants. from(500012) returns SALES, and an id that matches none,
     * such as 0, returns null, so callers must check the result.
     */
    @Nullable
    public static MetaThreadCategory from(long categoryId) {
        for (MetaThreadCategory category : values()) {
            if (category.getCategoryInfo().getId() == categoryId) {
                return category;
            }
        }
        return null;
    }

    public static Set<MetaThreadCategory> getAvailableCategories(Context context) {
        // Both singletons are fetched from the context on each call, so the result reflects the
        // cache and configuration at that moment.
        FoldersCache cache = CommonDataManager.getInstance(context).getMailCache().getFoldersCache();
        Configuration config = ConfigurationRepositoryImpl.getInstance(context).getConfiguration();
        // Copies the configured ids into a HashSet so each lookup in the loop takes constant time.
        Set<Long> enabledFolders = new HashSet<>(config.getMetaThreadsFolderIds());
        // An EnumSet iterates in declaration order, so the result yields SOCIALS, MAILINGS and
        // SALES in that order whenever they are present.
        Set<MetaThreadCategory> result = EnumSet.noneOf(MetaThreadCategory.class);
        for (MetaThreadCategory category : values()) {
            long id = category.getCategoryInfo().getId();
            // Both conditions must hold: if the configuration lists 500011 but the cache has no
            // folder with that own id, SOCIALS is left out.
            if (enabledFolders.contains(id) && cache.findByOwnId(id) != null) {
                result.add(category);
            }
        }
        return result;
    }

    /**
     * Gives a category's display resources and its id; the annotations mark which kind of resource
     * each int refers to.
     */
    public interface CategoryInfo {
        @DrawableRes
        int getIconResId();

        @ColorRes
        int getColorResId();

        @StringRes
        int getTitleResId();

        long getId();
    }
}
