/*
 * Loads an image as a BitmapDrawable synchronously on the "FILE_IO" executor. loadImage looks up
 * ImageLoaderRepository through Locator and picks a loader: the mail image loader when Params
 * marks the image as a resource, otherwise the loader for the Params url. It then calls
 * loadDrawableSync with the key, the target width and height, and a downloader made from the
 * chosen Downloader constant. Params are normally made with the nested Builder, which fills in
 * screen dimensions for unset sizes, and the drawable is returned wrapped in Result.
 */
package ru.pelraro.data.cmd.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.downloader.CommonImageDownloader;
import ru.pelraro.imageloader.downloader.ResourceImageDownloader;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.Locator;

public class LoadImageCommand extends Command {

    private Context context;
    private Downloader downloader;

    public LoadImageCommand(Context context, Params params) {
        // Defaults to the RESOURCE downloader. This choice is separate from Params.isResource, so
        // url-based params still get a ResourceImageDownloader unless the three-argument
        // constructor is given COMMON.
        this(context, Downloader.RESOURCE, params);
    }

    public LoadImageCommand(Context context, Downloader downloader, Params params) {
        super(params);
        this.context = context;
        this.downloader = downloader;
    }

    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return loadImage(selector);
    }

    protected Result loadImage(ExecutorSelector selector) {
        final BitmapDrawable drawable = (((Params) getParams()).isResource() ?
                Locator.from(context).locate(ImageLoaderRepository.class).getMailImageLoader() :
                Locator.from(context).locate(ImageLoaderRepository.class).getImageLoader(((Params) getParams()).getUrl()))
                .loadDrawableSync(new ImageParameters(((Params) getParams()).getKey()),
                        ((Params) getParams()).width, ((Params) getParams()).height, downloader.getDownloader(), context);
        return new Result(drawable);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("FILE_IO");
    }

    /**
     * Maps each choice to a factory; getDownloader builds a new ImageDownloader on every call
     * rather than sharing one.
     */
    public enum Downloader {

        RESOURCE(new ResourceDownloaderFactory()),
        COMMON(new CommonDownloaderFactory());

        private DownloaderFactory mFactory;

        Downloader(DownloaderFactory factory) {
            this.mFactory = factory;
        }

        ImageDownloader getDownloader() {
            return mFactory.createDownloader();
        }
    }

    private interface DownloaderFactory {
        ImageDownloader createDownloader();
    }

    private static class ResourceDownloaderFactory implements DownloaderFactory {

        @Override
        public ImageDownloader createDownloader() {
            return new ResourceImageDownloader();
        }
    }

    private static class CommonDownloaderFactory implements DownloaderFactory {

        @Override
        public ImageDownloader createDownloader() {
            return new CommonImageDownloader();
        }
    }


    public static class Params {

        private final String key;

        private final String url;

        private final boolean resource;

        private final int width;

        private final int height;

        public Params(String key, String url, boolean resource, int width, int height) {
            this.key = key;
            this.url = url;
            this.resource = resource;
            this.width = width;
            this.height = height;
        }

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }

        public boolean isResource() {
            return resource;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass comparison means only objects of exactly this class can be equal. All
            // five fields take part, with key and url compared null-safely, matching hashCode
            // below.
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (resource != params.resource) return false;
            if (width != params.width) return false;
            if (height != params.height) return false;
            if (key != null ? !key.equals(params.key) : params.key != null) return false;
            return url != null ? url.equals(params.url) : params.url == null;

        }

        @Override
        public int hashCode() {
            // Combines the same five fields as equals using the usual 31 multiplier; a null key or
            // url adds 0.
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + (resource ? 1 : 0);
            result = 31 * result + width;
            result = 31 * result + height;
            return result;
        }

        public static class Builder {

            private String key;

            private String url = null;

            /**
             * Defaults to a resource image; only setUrl switches it to false.
             */
            private boolean resource = true;

            /**
             * -1 marks the size as unset, and build replaces it with the display size.
             */
            private int width = -1;

            private int height = -1;

            public Builder(String key) {
                this.key = key;
            }

            public Builder setUrl(@NonNull String url) {
                this.url = url;
                this.resource = false;
                return this;
            }

            public Builder setSize(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            /**
             * Any width or height of zero or less is replaced by the screen's pixel dimension; for
             * example, setSize(0, 200) on a 1080x1920 display builds width 1080 and height 200.
             * The resolved values are written back into the builder, so later build calls reuse
             * them.
             */
            public Params build(Context context) {
                if (height <= 0) {
                    height = context.getResources().getDisplayMetrics().heightPixels;
                }

                if (width <= 0) {
                    width = context.getResources().getDisplayMetrics().widthPixels;
                }

                return new Params(key, url, resource, width, height);
            }
        }
    }

    public static class Result {

        private final BitmapDrawable drawable;

        public Result(BitmapDrawable drawable) {
            this.drawable = drawable;
        }

        public BitmapDrawable getDrawable() {
            return drawable;
        }
    }
}
