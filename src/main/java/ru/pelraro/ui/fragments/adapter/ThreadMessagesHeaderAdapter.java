/*
 * Shows a thread's subject, plus unread, flag and overflow icons, as a single header row in a
 * RecyclerView. The constructor fixes the action mode once. In the two-pane layout it is NOTHING;
 * otherwise the configured mode decides whether the flag and overflow icons are hidden here. Click
 * listeners are attached only when a ViewHolder is built, so they must be set before the row is
 * created. setThread and setEnabled rebind the existing row through notifyDataSetChanged.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepositoryImpl;
import ru.pelraro.data.entities.ThreadModel;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.uikit.view.CheckableImageView;

public class ThreadMessagesHeaderAdapter extends RecyclerView.Adapter  {

    /**
     * Final and resolved in the constructor, so a later configuration change needs a new adapter
     * to take effect.
     */
    private final Configuration.ThreadViewActionMode actionMode;
    private Context context;
    private ThreadModel thread;
    private final LayoutInflater inflater;
    private View.OnClickListener unreadClickListener;
    private View.OnClickListener flagClickListener;
    private View.OnClickListener overflowClickListener;
    /**
     * Applied to the icons on every bind; starts true so a fresh header is interactive.
     */
    private boolean enabled = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns this adapter's ViewHolder.
        bindHeader((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    public ThreadMessagesHeaderAdapter(Context context, ThreadModel thread) {
        this.context = context;
        this.thread = thread;
        this.inflater = LayoutInflater.from(context);
        // In the two-pane layout the configured mode is ignored and NOTHING is used instead.
        this.actionMode = SlideStackActivity.hasTwoPanes(context.getResources()) ?
                Configuration.ThreadViewActionMode.NOTHING : ConfigurationRepositoryImpl.getInstance(context)
                .getConfiguration().getThreadViewActionMode();
    }

    public void setThread(ThreadModel thread) {
        this.thread = thread;
        // There is only one row, so a full refresh just rebinds the header with the new thread.
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Rebinding pushes the new flag to all three icons' enabled state.
        notifyDataSetChanged();
    }

    /**
     * Read only by the ViewHolder constructor, so it has no effect on a header row that already
     * exists.
     */
    public void setUnreadClickListener(View.OnClickListener unreadClickListener) {
        this.unreadClickListener = unreadClickListener;
    }

    public void setFlagClickListener(View.OnClickListener flagClickListener) {
        this.flagClickListener = flagClickListener;
    }

    public void setOverflowClickListener(View.OnClickListener overflowClickListener) {
        this.overflowClickListener = overflowClickListener;
    }

    public ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the layout root must be
        // a ViewGroup for the cast.
        return new ViewHolder((ViewGroup) inflater.inflate(R.layout.thread_mail_list_header, parent, false));

    }

    public ThreadModel getThread() {
        return thread;
    }

    public void bindHeader(ViewHolder holder, int position) {
        // A null or empty subject falls back to the localized empty-subject string.
        String subjectText = TextUtils.isEmpty(thread.getSubject()) ? context.getString(R.string.mailbox_mailmessage_empty_subject) : thread.getSubject();
        holder.subjectView.setText(subjectText);
        // When the toolbar carries the flag, the flag icon is removed from layout and the subject
        // takes the flag-less end margin. Otherwise the icon mirrors the thread's flag and the
        // with-flag margin is used.
        if (actionMode.needShowFlagOnToolbar()) {
            holder.flagIcon.setVisibility(View.GONE);
            setSubjectMarginEnd(holder.subjectView, R.dimen.thread_header_subject_margin_right_without_flag);
        } else {
            holder.flagIcon.setVisibility(View.VISIBLE);
            holder.flagIcon.setChecked(thread.isFlagged());
            holder.flagIcon.setEnabled(enabled);
            setSubjectMarginEnd(holder.subjectView, R.dimen.thread_header_subject_margin_right_with_flag);
        }
        // The unread icon is always visible; only its checked and enabled states change per bind.
        holder.unreadIcon.setChecked(thread.isUnread());
        holder.unreadIcon.setEnabled(enabled);
        // The overflow icon is hidden whenever the mode puts functions on the toolbar.
        if (actionMode.needShowFunctionOnToolbar()) {
            holder.overflowIcon.setVisibility(View.GONE);
        } else {
            holder.overflowIcon.setVisibility(View.VISIBLE);
            holder.overflowIcon.setEnabled(enabled);
        }
    }

    private void setSubjectMarginEnd(View view, @DimenRes int id) {
        // Converts the dimen resource to whole pixels. The cast requires the subject's parent to
        // be a LinearLayout, and the margin is skipped if the view has no layout params yet.
        final int marginEnd = view.getContext().getResources().getDimensionPixelSize(id);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMarginEnd(marginEnd);
        }
    }

    @Override
    public int getItemCount() {
        // The header always has exactly one row, even before any thread data is meaningful.
        return 1;
    }

    /**
     * An inner class, so its constructor reads the adapter's context and current listener fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements RelativePositionViewHolder {

        private final CheckableImageView unreadIcon;
        private final CheckableImageView flagIcon;
        private final CheckableImageView overflowIcon;
        private final TextView subjectView;
        private int relativeStart;
        private int relativeEnd;

        public ViewHolder(ViewGroup itemView) {
            super(itemView);
            unreadIcon = (CheckableImageView) itemView.findViewById(R.id.thread_header_unread);
            // The unread and flag drawables come from MailViewFragment's factory methods, not from
            // the layout.
            unreadIcon.setImageDrawable(MailViewFragment.createUnreadIconDrawable(context));
            unreadIcon.setOnClickListener(unreadClickListener);
            flagIcon = (CheckableImageView) itemView.findViewById(R.id.thread_header_flag);
            flagIcon.setOnClickListener(flagClickListener);
            flagIcon.setImageDrawable(MailViewFragment.createFlagIconDrawable(context));
            overflowIcon = (CheckableImageView) itemView.findViewById(R.id.thread_header_overflow);
            overflowIcon.setOnClickListener(overflowClickListener);
            subjectView = (TextView) itemView.findViewById(R.id.thread_header_subject);
        }

        @Override
        public void setPosition(int position) {
            relativeStart = position;
        }

        @Override
        public void updatePosition(int position) {
            relativeEnd = position;
        }
    }
}
