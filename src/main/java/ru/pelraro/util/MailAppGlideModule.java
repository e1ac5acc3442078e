/*
 * When Glide builds its options, this points its disk cache at the app's internal cache directory
 * and sizes it from the configuration.
 */
package ru.pelraro.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;

public class MailAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        final Configuration configuration = ConfigurationRepository.getInstance(context).getConfiguration();
        final int maxAttachments = configuration.getGlideCacheSizeKb();
        // The configured value is in kilobytes. Multiplying by 1024L turns it into bytes using
        // long arithmetic, so 2048 gives 2097152 bytes and large values do not overflow an int.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, maxAttachments * 1024L));
    }
}
