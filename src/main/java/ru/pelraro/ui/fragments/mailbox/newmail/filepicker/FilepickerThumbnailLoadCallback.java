/*
 * Places a loaded thumbnail bitmap into its list cell and widens or narrows the cell to fit the
 * image's shape. The holder is held weakly, so a recycled or released cell is skipped. A drawable
 * without a bitmap gets a tinted broken-image icon on a secondary background instead.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.filemanager.loaders.ThumbnailLoadCallback;
import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.ui.fragments.view.ScalingImageView;

public class FilepickerThumbnailLoadCallback implements ThumbnailLoadCallback<ScalingImageView> {

	private WeakReference<ThumbnailsAdapter.ThumbnailHolder> holderRef;
	private final int maxWidth;
	private final int minWidth;

	public FilepickerThumbnailLoadCallback(ThumbnailsAdapter.ThumbnailHolder holder, int minWidth, int maxWidth) {
		this.holderRef = new WeakReference<>(holder);
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
	}

	@Override
	public void onThumbnailLoaded(@NonNull BitmapDrawable drawable, Thumbnail thumbnail, ScalingImageView targetView) {
		ThumbnailsAdapter.ThumbnailHolder holder = holderRef.get();
		if (holder != null) {
			if (drawable.getBitmap() != null) {
				holder.getThumbnail().setScaleType(ImageView.ScaleType.MATRIX);
				holder.getThumbnail().setImageDrawable(drawable);
				AspectRatioFrameLayout aspectLayout = holder.getAspectLayout();
				// Uses the rotation-adjusted size: a 400x300 bitmap with rotation 90 gives
				// 300x400.
				Point rotatedSize = getRotatedSize(drawable.getBitmap(), holder.getThumbnail().getImageRotation());
				// The cell is resized only when updateAspectRatio reports true.
				if (aspectLayout.updateAspectRatio(rotatedSize)) {
					resizeLayout(aspectLayout, rotatedSize.x, rotatedSize.y);
				}
			} else {
				showBrokenImage(holder);
			}
		}
	}

	private void showBrokenImage(@NonNull ThumbnailsAdapter.ThumbnailHolder holder) {
		Context ctx = holder.getAspectLayout().getContext();
		Drawable imageDrawable = ctx.getDrawable(R.drawable.browser_broken_image);
		if (imageDrawable != null) {
			imageDrawable.setTint(ContextCompat.getColor(ctx, R.color.color_icon_light));
			holder.getThumbnail().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.getThumbnail().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ctx,
					R.color.color_bg_secondary)));
			holder.getThumbnail().setImageDrawable(imageDrawable);
		}

	}

	private Point getRotatedSize(Bitmap bitmap, int rotation) {
		return rotation == 90 || rotation == 270
				? new Point(bitmap.getHeight(), bitmap.getWidth())
				: new Point(bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * Keeps the cell height and derives its width from the image ratio, then clamps it to the
	 * width limits. For example, a height of 200 and a 300x400 image give 150, which is then held
	 * within minWidth and maxWidth.
	 */
	private void resizeLayout(AspectRatioFrameLayout frameLayout, int imageWidth, int imageHeight) {
		ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
		float newWidth = layoutParams.height * 1f * imageWidth / imageHeight;
		layoutParams.width = Math.max(minWidth, Math.min(maxWidth, (int) newWidth));
		frameLayout.setLayoutParams(layoutParams);
	}
}
