/*
 * Binds sticker cells for one pack page of the grid. EmojiAdapter inflates the item layout and
 * calls createViewHolder and bindSmile, and bindSmile hands the cell's image view to the image
 * loader. The loader's callback then writes the measured size into the Sticker object that the
 * pack also holds.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the sticker images of a pack. Loading an image also records the sticker's size, which
 * inserting it needs.
 */
class StickersAdapter extends EmojiAdapter<Sticker, StickersAdapter.ViewHolder> {

    private static final int STICKER_SIZE_DP = 96;

    StickersAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindSmile(ViewHolder holder, final Sticker sticker) {
        EmojiImageLoader imageLoader = getImageLoader();
        // Without a loader the cell is not bound, and no size is recorded for the sticker.
        if (imageLoader == null) {
            return;
        }
        // The request size in pixels follows the display density: 96 dp at a density of 2.0 gives
        // 192 px.
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STICKER_SIZE_DP,
                getContext().getResources().getDisplayMetrics()));
        imageLoader.loadIntoView(size, size, sticker.getId(), holder.imageView, new EmojiImageLoader.DimensionResolvedCallback() {
            @Override
            public void onDimensionResolved(Point dimensions) {
                // The Sticker instance is the same one the pack holds, so the size becomes visible
                // to anyone reading the pack's list.
                sticker.setSize(dimensions);
            }
        });
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.emojicon_sticker_item;
    }

    static class ViewHolder extends EmojiAdapter.ViewHolder {
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            // The image view is found once per inflated cell and reused on every bind of that
            // cell.
            imageView = (ImageView) itemView.findViewById(R.id.emojicon_image);
        }
    }
}
