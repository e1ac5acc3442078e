/*
 * Finds the shared views of a meta-thread row once and hands them to the binders. bindSubjectLine
 * fills one subject line per call, taking the next domain from a shared iterator. Calling it for
 * successive line ids therefore spreads the domains over the lines in order and hides the lines
 * left over. The unread state and subject for each line come from the thread's last senders,
 * matched by name.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.Iterator;

import ru.pelraro.data.entities.MetaThread;

/**
 * The views every meta-thread row has: title, counter, the domains line and the container of the
 * subject lines. A layout without subject lines gets a detached container, so the binders can
 * hide it all the same.
 */
public class CommonHolderComponent {

    private final View root;
    /**
     * Null in layouts without an icon, so callers must check before using it.
     */
    @Nullable
    private final ImageView icon;
    private final TextView title;
    private final TextView counter;
    private final TextView domains;
    private final View subjectsContainer;

    public CommonHolderComponent(View root) {
        this.root = root;
        icon = (ImageView) root.findViewById(R.id.icon);
        title = (TextView) root.findViewById(R.id.title);
        counter = (TextView) root.findViewById(R.id.counter);
        domains = (TextView) root.findViewById(R.id.domains);
        View container = root.findViewById(R.id.subjects_container);
        // A detached View takes visibility changes without showing anything, so
        // getSubjectsContainer never returns null.
        subjectsContainer = container != null ? container : new View(root.getContext());
    }

    @Nullable
    public ImageView getIcon() {
        return icon;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getCounter() {
        return counter;
    }

    public TextView getDomains() {
        return domains;
    }

    public View getSubjectsContainer() {
        return subjectsContainer;
    }

    /**
     * Fills the subject line with the given id from the next domain of the iterator: the domain,
     * bold when its sender has unread mail, then the subject of its last mail. The line is hidden
     * when no domain is left.
     */
    public void bindSubjectLine(Context context, @IdRes int lineId, Iterator<String> domainsIterator, MetaThread metaThread, int maxLines) {
        // A layout without this line leaves the iterator untouched, so the domain goes to the next
        // line that is bound.
        TextView line = (TextView) root.findViewById(lineId);
        if (line == null) {
            return;
        }
        if (!domainsIterator.hasNext()) {
            line.setVisibility(View.GONE);
            return;
        }
        // Taking the domain here ties it to this line; the caller's next call gets the following
        // domain.
        String domain = domainsIterator.next();
        MetaThread.LastSender sender = findSender(metaThread, domain);
        SpannableStringBuilder text = new SpannableStringBuilder(domain);
        // The bold span covers only the domain. It is set before the subject is appended, and an
        // INCLUSIVE_EXCLUSIVE span does not grow over text added at its end.
        if (sender != null && sender.isUnread()) {
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (sender != null && !TextUtils.isEmpty(sender.getSubject())) {
            // Example: domain shop.test with subject Sale gives "shop.test — Sale". With no
            // matching sender, or an empty subject, the line shows only the domain.
            text.append(" \u2014 ").append(sender.getSubject());
        }
        // A limit of 1 also turns on single-line mode, so the text stays on one line instead of
        // wrapping.
        line.setSingleLine(maxLines == 1);
        line.setMaxLines(maxLines);
        line.setText(text);
        line.setVisibility(View.VISIBLE);
    }

    @Nullable
    private static MetaThread.LastSender findSender(MetaThread metaThread, String name) {
        for (MetaThread.LastSender sender : metaThread.getLastSenders()) {
            if (TextUtils.equals(sender.getName(), name)) {
                return sender;
            }
        }
        return null;
    }
}
