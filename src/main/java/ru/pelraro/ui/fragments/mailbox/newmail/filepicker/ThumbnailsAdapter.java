/*
 * Feeds a RecyclerView with one thumbnail row per ThumbnailViewModel plus one trailing static row,
 * or with a single permission row when showPermission is set. View types are layout resource ids,
 * so onCreateViewHolder inflates the type directly and picks a ThumbnailHolder or a
 * StaticViewHolder. Binding a thumbnail sets its checked overlay, aspect ratio, orientation and
 * video duration, then asks the presenter to load the image into the view. Clicks go back to the
 * presenter by adapter position or by row type, and notifyCheckedChanged sends a payload so that
 * only the checked overlay is rebound.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.my.mail.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.filemanager.IconGeneratorListener;
import ru.pelraro.filemanager.widget.CheckableView;
import ru.pelraro.ui.fragments.view.ScalingImageView;

public class ThumbnailsAdapter extends RecyclerView.Adapter<ViewHolder> {

    private FilePickerPresenter presenter;

    /**
     * Null until setModels is called; getItemCount reports zero rows until then.
     */
    private List<ThumbnailViewModel> models;

    /**
     * When true, the list collapses to one permission row regardless of the models.
     */
    private boolean showPermission;

    private IconGeneratorListener iconListener;

    /**
     * These bounds are passed to the presenter for every thumbnail load; the minimum width goes
     * only to the load callback.
     */
    private int maxThumbHeight;
    private int maxThumbWidth;

    private final int minThumbWidth;

    public ThumbnailsAdapter(Context context, FilePickerPresenter presenter) {
        Resources resources = context.getResources();
        maxThumbHeight = resources.getDimensionPixelSize(R.dimen.thumbnail_max_height);
        maxThumbWidth = resources.getDimensionPixelSize(R.dimen.thumbnail_max_width);
        minThumbWidth = resources.getDimensionPixelSize(R.dimen.thumbnail_min_width);
        this.presenter = presenter;
        // This must run before the adapter is attached, because RecyclerView rejects stable-id
        // changes once observers are registered; the ids come from getItemId.
        setHasStableIds(true);
        iconListener = new IconGeneratorListener(context, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, @LayoutRes int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(viewType, parent, false);
        // Every layout other than thumbnail_item (the empty, permission and open-all-media rows)
        // gets a StaticViewHolder.
        return viewType == R.layout.thumbnail_item ? new ThumbnailHolder(view) : new StaticViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding with no payloads takes the full-rebind branch of the three-argument overload.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    /**
     * The list is stored by reference and the whole adapter is refreshed; no diff is computed.
     */
    public void setModels(@NonNull List<ThumbnailViewModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Static rows need no binding, so only thumbnail_item rows are handled.
        int layoutId = holder.getItemViewType();
        if (layoutId == R.layout.thumbnail_item) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            ThumbnailViewModel model = models.get(position);

            final CheckableView checkView = thumbnailHolder.checkable;
            checkView.setChecked(model.isChecked());
            // Checked rows keep iconListener on the check view so that its background is
            // regenerated on layout. Unchecked rows drop the listener and turn transparent, so a
            // recycled holder does not keep a previous row's background.
            if (model.isChecked()) {
                checkView.addOnLayoutChangeListener(iconListener);
                iconListener.updateBackground(checkView);
            } else {
                checkView.removeOnLayoutChangeListener(iconListener);
                checkView.setBackgroundColor(Color.TRANSPARENT);
            }

            // A payload means only the checked state changed, so the thumbnail is kept
            if (payloads.isEmpty()) {
                thumbnailHolder.getAspectLayout().setAspectRatio(model.getDimensions());
                thumbnailHolder.getThumbnail().setImageOrientation(model.getOrientation());
                thumbnailHolder.getThumbnail().setImageSize(model.getDimensions());
                // Clearing the old image and background first keeps a recycled holder from showing
                // another row's picture while the new load runs.
                thumbnailHolder.getThumbnail().setImageDrawable(null);
                if (thumbnailHolder.getThumbnail().getBackground()!=null){
                    thumbnailHolder.getThumbnail().setBackgroundDrawable(null);
                }
                bindDuration(model, thumbnailHolder);
                presenter.loadThumbnail(model, thumbnailHolder.getThumbnail(), maxThumbWidth, maxThumbHeight, new FilepickerThumbnailLoadCallback(thumbnailHolder, minThumbWidth, maxThumbWidth));
            }
        }
    }

    private void bindDuration(ThumbnailViewModel model, ThumbnailHolder holder) {
        // A zero or negative duration hides the video icon, so formatDuration is only reached with
        // positive values.
        if (model.getDuration() > 0) {
            holder.videoIcon.setVisibility(View.VISIBLE);
            holder.durationView.setText(formatDuration(model.getDuration()));
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Duration is in seconds. For example 3725 gives hours 1, minutes 62, so 62 - 60 = 2 minutes
     * and 3725 - 3720 = 5 seconds, which prints "1:2:05". Minutes are never zero-padded;
     * seconds under 10 are.
     */
    private String formatDuration(long duration) {
        StringBuilder builder = new StringBuilder();
        long hours = TimeUnit.SECONDS.toHours(duration);
        long minutes = TimeUnit.SECONDS.toMinutes(duration);
        // For example, 65 gives no hour part, minutes 1 and seconds 5, which prints "1:05".
        if (hours > 0) {
            builder.append(hours).append(':');
        }
        builder.append(minutes - TimeUnit.HOURS.toMinutes(hours)).append(':');
        long seconds = duration - TimeUnit.MINUTES.toSeconds(minutes);

        if (seconds < 10) {
            builder.append('0');
        }
        return builder.append(seconds).toString();
    }

    public void setShowPermission(boolean show) {
        showPermission = show;
        notifyDataSetChanged();
    }

    @LayoutRes
    @Override
    public int getItemViewType(int position) {
        // The checks run in the same order as getItemId: permission, then empty list, then the
        // trailing row at index models.size(). With an empty list getItemCount is 1, so position 0
        // becomes the empty row.
        if (showPermission) {
            return R.layout.thumbnail_permission;
        }
        if (models.isEmpty()) {
            return R.layout.thumbnail_empty;
        }
        if (position == models.size()) {
            return R.layout.thumbnail_open_allmedia;
        }
        return R.layout.thumbnail_item;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder.getItemViewType() == R.layout.thumbnail_item) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            // Releases the loaded drawable when a thumbnail row leaves the screen.
            thumbnailHolder.thumbnail.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        if (showPermission) {
            return 1;
        }
        // One extra row follows the models: the open-all-media row, or the empty row when the list
        // has no models. For 3 models this returns 4.
        return models == null ?  0 : models.size() + 1;
    }

    // Static rows use their layout id as a stable id
    @Override
    public long getItemId(int position) {
        if (showPermission) {
            return R.layout.thumbnail_permission;
        }
        if (models.isEmpty()) {
            return R.layout.thumbnail_empty;
        }
        if (position < models.size()) {
            return models.get(position).getId();
        }
        return R.layout.thumbnail_open_allmedia;
    }

    class ThumbnailHolder extends ViewHolder implements OnClickListener {

        private ScalingImageView thumbnail;

        private AspectRatioFrameLayout aspectLayout;

        private CheckableView checkable;

        private View videoIcon;

        private TextView durationView;

        ThumbnailHolder(View view) {
            super(view);
            thumbnail = (ScalingImageView) view.findViewById(R.id.thumbnail);
            checkable = (CheckableView) view.findViewById(R.id.folder_foreground);
            aspectLayout = (AspectRatioFrameLayout) view.findViewById(R.id.aspect_layout);
            videoIcon = view.findViewById(R.id.video_icon);
            durationView = (TextView) view.findViewById(R.id.video_duration);
            thumbnail.enableScaling();
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION while the row is being removed or the data is
            // waiting for a new layout; such clicks are dropped.
            final int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                presenter.onThumbnailClick(adapterPosition);
            }
        }

        public AspectRatioFrameLayout getAspectLayout() {
            return aspectLayout;
        }

        public ScalingImageView getThumbnail() {
            return thumbnail;
        }
    }

    public void notifyCheckedChanged(int position) {
        // Any non-empty payload works here; this one sends the rebind through the path that
        // updates only the checked state.
        notifyItemChanged(position, "checked");
    }

    public void notifyItemRemovedAt(int position) {
        notifyItemRemoved(position);
    }

    private class StaticViewHolder extends ViewHolder implements OnClickListener {

        private View clickableView;

        StaticViewHolder(View view) {
            super(view);
            // Layouts without a clickable_view get no click handling.
            clickableView = view.findViewById(R.id.clickable_view);
            if (clickableView != null) {
                clickableView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The empty row falls through the switch and ignores clicks.
            final int itemViewType = getItemViewType();
            switch (itemViewType) {
                case R.layout.thumbnail_open_allmedia:
                    presenter.onSelectImageClicked();
                    break;
                case R.layout.thumbnail_permission:
                    presenter.onRefresh();
                    break;
            }
        }
    }
}
