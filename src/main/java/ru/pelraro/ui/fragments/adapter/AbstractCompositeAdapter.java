/*
 * Joins several child RecyclerView adapters into one list. A ListPositionsConverter maps each
 * absolute position to a child index and a relative position, and it also receives the data
 * observers registered on this adapter. View types are shifted by 10000 for each child index and
 * item ids by the index shifted left 32 bits, so values from different children do not collide.
 * onCreateViewHolder undoes the type shift before delegating, and attach and detach callbacks are
 * passed to every child.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.asserter.Descriptions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AbstractCompositeAdapter")
public abstract class AbstractCompositeAdapter<S> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final Log log = Log.getLog(AbstractCompositeAdapter.class);

    /**
     * Keeps the low 31 bits of a combined id. For example, child 1 with child id 5 has combined id
     * (1<<32)+5, and masking gives back 5.
     */
    public static long getRelativeItemId(long absoluteId) {
        return absoluteId & 0x7fffffffL;
    }

    @NotNull
    private final ListPositionsConverter positionsConverter;
    /**
     * Position in this list is the child index used for type and id offsets. addAdapters appends,
     * so existing indices stay as they are.
     */
    private final List<RecyclerView.Adapter<? extends RelativePositionViewHolder>> adapters = new ArrayList<>();

    @Nullable
    private final S extraData;

    protected AbstractCompositeAdapter(@NotNull ListPositionsConverter positionsConverter, @Nullable S extraData, RecyclerView.Adapter<? extends RelativePositionViewHolder>... adapters) {
        this.positionsConverter = positionsConverter;
        this.extraData = extraData;
        addAdapters(adapters);
    }

    @SafeVarargs
    public AbstractCompositeAdapter(ListPositionsConverter positionsConverter, RecyclerView.Adapter<? extends RelativePositionViewHolder>... adapters) {
        this(positionsConverter, null, adapters);
    }

    public final void addAdapters(RecyclerView.Adapter<? extends RelativePositionViewHolder>... adapters) {
        this.adapters.addAll(Arrays.asList(adapters));
    }

    protected ListPositionsConverter getPositionsConverter() {
        return positionsConverter;
    }

    @Nullable
    public S getExtraData() {
        return extraData;
    }

    /**
     * The events service of a composite list carrying one as its extra data (a
     * BannersAdapterWrapper); null otherwise.
     */
    @Nullable
    public S getEventsService() {
        return getExtraData();
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Observers are handed to the converter instead of the base adapter's registry.
        getPositionsConverter().add(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        getPositionsConverter().remove(observer);
    }

    public void resetConverter() {
        getPositionsConverter().clear();
    }

    @Override
    public int getItemCount() {
        // Sums the item counts of all children.
        int count = 0;
        for (RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter : getAdapters()) {
            count += adapter.getItemCount();
        }
        return count;
    }

    /**
     * Returns the first index i with itemType < (i+1)*10000: type 20003 with three or more
     * children gives 2. A type beyond the last child's band falls back to 0, so child types must
     * stay below 10000.
     */
    private int getAdapterIndex(int itemType) {
        for (int i = 0; i < getAdapters().size(); i++) {
            if (itemType - i * 10000 < 10000) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        final AdapterConvertPositionInfo positionInfo = getPositionsConverter().convertPosition(position);
        RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter = getAdapters().get(positionInfo.getAdapterIndex());
        final int typeOffset = positionInfo.getAdapterIndex() * 10000;
        final int relativePosition = positionInfo.getRelativePosition();

        int viewType;
        // If the child throws for this relative position, a report is filed when a host context
        // exists, and the type of the child's first item is used instead. That fallback throws
        // again for an empty child.
        try {
            viewType = adapter.getItemViewType(relativePosition);
        } catch (IndexOutOfBoundsException e) {
            Context context = getHostContext();
            if (context != null) {
                Assertions.forCategory(context.getApplicationContext(), "CompositeAdapterIndexOutOfBounds").report("IndexOutOfBoundsException while getting item view type",
                        Descriptions.join(
                                Descriptions.of("Absolute position: " + position),
                                Descriptions.of("Relative position: " + relativePosition),
                                Descriptions.of("Item count: " + adapter.getItemCount()),
                                Descriptions.of("Position converter state: " + getPositionsConverter()),
                                Descriptions.appLogs(context)
                        )
                );
            }
            viewType = adapter.getItemViewType(0);
        }
        // Child 2 returning type 3 yields 20003.
        return viewType + typeOffset;
    }

    @Override
    public long getItemId(int position) {
        AdapterConvertPositionInfo positionInfo = getPositionsConverter().convertPosition(position);
        int adapterIndex = positionInfo.getAdapterIndex();
        int relativePosition = positionInfo.getRelativePosition();
        RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter = getAdapters().get(adapterIndex);
        final long relativeItemId = adapter.getItemId(relativePosition);
        // Child 1 with child id 7 yields 4294967303 (1<<32 plus 7).
        return relativeItemId + getAdapterIdOffset(adapterIndex);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int adapterIndex = getAdapterIndex(viewType);
        final int typeOffset = adapterIndex * 10000;
        // The child receives the type minus its offset.
        RelativePositionViewHolder holder = getAdapters().get(adapterIndex).onCreateViewHolder(parent, viewType - typeOffset);
        // The new holder is told its child's type offset.
        holder.updatePosition(typeOffset);
        return (RecyclerView.ViewHolder) holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdapterConvertPositionInfo positionInfo = getPositionsConverter().convertPosition(position);
        int adapterIndex = positionInfo.getAdapterIndex();
        int relativePosition = positionInfo.getRelativePosition();
        RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter = getAdapters().get(adapterIndex);
        bindAdapterHolder(adapter, holder, relativePosition);
    }

    /**
     * Stores the relative position on the holder before the child binds it, so the holder must be
     * a RelativePositionViewHolder. The adapter cast is unchecked.
     */
    protected <T extends RecyclerView.ViewHolder> void bindAdapterHolder(RecyclerView.Adapter<?> adapter, T holder, int position) {
        ((RelativePositionViewHolder) holder).setPosition(position);
        RecyclerView.Adapter<RecyclerView.ViewHolder> recycladapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        recycladapter.onBindViewHolder(holder, position);
    }

    protected List<RecyclerView.Adapter<? extends RelativePositionViewHolder>> getAdapters() {
        return adapters;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        for (RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter : adapters) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        for (RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter : adapters) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    private long getAdapterIdOffset(int adapterIndex) {
        return ((long) adapterIndex) << 32;
    }

    @Nullable
    protected Context getHostContext() {
        return null;
    }
}
