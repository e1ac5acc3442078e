/*
 * Binds one meta thread into a row whose lower part is drawn by a DomainsViewConstructorDelegate
 * that each subclass chooses. setMetaThread stores the thread, fills in the title and counter,
 * tints the category icon and hands the rest to the delegate with the current configuration. The
 * click handlers read the stored thread when clicked, so they act on the last thread bound and do
 * nothing before the first bind. Selection is not flipped here: toggleSelection asks the
 * StateManager, and the row's look changes only when setSelected is called.
 */
package ru.pelraro.ui.fragments.adapter.metathreads.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.ui.fragments.adapter.mailholders.ItemViewHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.Colorizer;
import ru.pelraro.ui.fragments.adapter.metathreads.CommonHolderComponent;
import ru.pelraro.ui.fragments.adapter.metathreads.DomainsViewConstructorDelegate;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.StateManager;

/**
 * A meta-thread row: the folder it stands for with its unread count, and below the senders'
 * domains or subject lines as the subclass's delegate decides. A click opens the folder; a long
 * click, or a click on the icon, (un)selects the row.
 */
public abstract class BaseViewHolder extends ItemViewHolder {

    private final Context context;
    private final StateManager stateManager;
    private final MetaThreadActionListener actionListener;
    private final CommonHolderComponent component;
    private final DomainsViewConstructorDelegate constructorDelegate;
    @Nullable
    private MetaThread metaThread;
    /**
     * The state last passed to setSelected; toggleSelection asks for its opposite.
     */
    private boolean selected;

    protected BaseViewHolder(ViewGroup parent, Context context, StateManager stateManager, MetaThreadActionListener actionListener) {
        super(parent);
        this.context = context;
        this.stateManager = stateManager;
        this.actionListener = actionListener;
        // content comes from ItemViewHolder and is used right away, so the superclass constructor
        // must already have set it.
        this.component = new CommonHolderComponent(content);
        // This subclass hook runs inside the superclass constructor, before the subclass's own
        // field initializers, so it must not rely on them.
        this.constructorDelegate = createConstructorDelegate();
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (metaThread != null) {
                    BaseViewHolder.this.actionListener.onOpenFolder(metaThread);
                }
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
                // Returning true consumes the long press, so no ordinary click follows.
                return true;
            }
        });
        ImageView icon = component.getIcon();
        if (icon != null) {
            // Without an icon in the layout, a long click is the only way to select the row.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(OnMailItemSelectedListener.SelectionChangedReason.AVATAR_CLICK);
                }
            });
        }
    }

    @NonNull
    protected abstract DomainsViewConstructorDelegate createConstructorDelegate();

    private void toggleSelection(OnMailItemSelectedListener.SelectionChangedReason reason) {
        if (metaThread != null) {
            // Asks for the opposite of the stored state; the stored flag changes only when
            // setSelected is called.
            stateManager.setThreadSelected(metaThread, !selected, reason);
        }
    }

    @Nullable
    public MetaThread getMetaThread() {
        return metaThread;
    }

    public void setMetaThread(@NonNull MetaThread metaThread) {
        this.metaThread = metaThread;
        component.getTitle().setText(metaThread.getFolderName());
        long unread = metaThread.getUnreadCount();
        // Example: 0 unread clears and hides the counter, while 7 unread shows "7".
        component.getCounter().setText(unread > 0 ? String.valueOf(unread) : "");
        component.getCounter().setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        bindIcon(metaThread);
        // The configuration is fetched on every bind, so the delegate always sees the current one.
        constructorDelegate.bind(component, context, metaThread,
                ConfigurationRepository.getInstance(context).getConfiguration());
    }

    private void bindIcon(MetaThread metaThread) {
        ImageView icon = component.getIcon();
        if (icon == null) {
            return;
        }
        AppearanceData appearance = getAppearance(metaThread.getFolderId());
        // mutate gives this row's drawable its own state, so the tint applied next does not spill
        // onto other users of the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, appearance.getIconId()).mutate();
        Colorizer.colorize(drawable, ContextCompat.getColor(context, appearance.getColorId()));
        icon.setImageDrawable(drawable);
    }

    /**
     * The icon and colour of the meta folder: social networks, sales or mailings.
     */
    static AppearanceData getAppearance(long folderId) {
        // Socials and discounts get their own look; every other folder id, including ids that are
        // not meta folders, falls back to the mailings look.
        if (MailBoxFolder.isSocials(folderId)) {
            return new AppearanceData(R.drawable.ic_category_social, R.color.metathread_socials);
        } else if (MailBoxFolder.isDiscounts(folderId)) {
            return new AppearanceData(R.drawable.ic_category_discounts, R.color.metathread_sales);
        }
        return new AppearanceData(R.drawable.ic_category_mailings, R.color.metathread_mailings);
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets both selected and activated, so the layout's state lists can use either one for the
     * selected look.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        content.setSelected(selected);
        content.setActivated(selected);
    }

    protected Context getHolderContext() {
        return context;
    }
}
