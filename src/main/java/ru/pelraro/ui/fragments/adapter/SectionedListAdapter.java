/*
 * Flattens several child adapters into one list, with an optional title row before each non-empty
 * section. Every position-based method walks the sections in order, skipping sections with zero
 * items. It subtracts each section's size (items plus one for a header) until the position falls
 * inside a section, then delegates to that section's adapter with the header row removed. View
 * types are offset per section so child types don't collide with each other or with the header
 * type. Data-set observers registered on this adapter are forwarded to every child adapter,
 * including ones added later.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedListAdapter extends BaseAdapter {

    /**
     * View type used for every header row; item types start just above it.
     */
    private static int headerViewType = 0;
    protected List<Section> sections = new ArrayList<>();

    private final Context context;
    /**
     * When true, all sections are assumed to use the same view types, so the first section's types
     * are reused rather than given a separate range per section.
     */
    private final boolean sharedViewTypes;
    /**
     * Last observer registered, kept so that sections added afterwards can be hooked up to it in
     * addSection.
     */
    private DataSetObserver observer;

    /**
     * One block of the flattened list: a child adapter plus an optional title row shown above its
     * items.
     */
    public static class Section {
        private final String title;
        protected final Adapter adapter;
        private final boolean hasHeader;

        public Section(String title, Adapter adapter, boolean hasHeader) {
            this.title = title;
            this.adapter = adapter;
            this.hasHeader = hasHeader;
        }

        public Section(String name, Adapter adapter) {
            this(name, adapter, true);
        }

        public Section(Adapter adapter) {
            this("", adapter, false);
        }

        public Section(Adapter mAdapter, boolean hasHeader) {
            this("", mAdapter, hasHeader);
        }
    }

    public SectionedListAdapter(Context context, boolean sharedViewTypes) {
        this.context = context;
        this.sharedViewTypes = sharedViewTypes;
    }

    public Context getContext() {
        return context;
    }

    public SectionedListAdapter(Context context) {
        this(context, false);
    }

    /**
     * Sections appear in the order they are added, and subclasses may rely on those indices.
     */
    public void addSection(Section section) {
        sections.add(section);
        if (observer != null) {
            section.adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public int getViewTypeCount() {
        // The first slot is for headers. For example, two child adapters with 2 and 3 view types
        // give 1 + 2 + 3 = 6 types when unshared, or 1 + 2 = 3 when shared.
        int count = 1;
        if (sharedViewTypes) {
            if (sections.size() > 0) {
                count = 1 + sections.get(0).adapter.getViewTypeCount();
            }
        } else {
            for (Section section : sections) {
                count += section.adapter.getViewTypeCount();
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // Item types of the current section start at this offset, so with header type 0 the first
        // section's types begin at 1.
        int sectionOffset = headerViewType + 1;
        for (Section section : sections) {

            int adapterCount = section.adapter.getCount();
            // Empty sections contribute no rows, not even a header, but in unshared mode their
            // type range is still reserved below.
            if (adapterCount != 0) {

                // Check if position inside this section
                if (position == 0 && section.hasHeader) {
                    return headerViewType;
                }
                // Rows this section occupies in the flat list, counting its header.
                int size = adapterCount + (section.hasHeader ? 1 : 0);
                if (position < size) {
                    // A child type of 0 in the second of two unshared sections, where the first
                    // has 2 types, maps to 1 + 2 + 0 = 3.
                    return sectionOffset + section.adapter.getItemViewType(section.hasHeader ? position - 1 : position);
                }

                // Otherwise jump into next section
                position -= size;
            }
            if (!sharedViewTypes) {
                sectionOffset += section.adapter.getViewTypeCount();
            }
        }
        // Returned for a position past the last section.
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows can't be clicked. A position past the end gets -1 and so counts as enabled.
        return getItemViewType(position) != headerViewType;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : sections) {
            int adapterCount = section.adapter.getCount();
            if (adapterCount != 0) {
                // Only non-empty sections add their header, matching the skipping in the lookup
                // methods.
                adapterCount = adapterCount + (section.hasHeader ? 1 : 0);
            }
            total += adapterCount;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {

            int adapterCount = section.adapter.getCount();
            if (adapterCount == 0) {
                continue; // section has no content and no header
            }

            // Check if position inside this section
            if (position == 0 && section.hasHeader) {
                // A header row yields the Section object itself rather than a child item.
                return section;
            }
            int size = adapterCount + (section.hasHeader ? 1 : 0);
            if (position < size) {
                return section.adapter.getItem(section.hasHeader ? position - 1 : position);
            }

            // Otherwise jump into next section
            position -= size;
        }
        // For example, with a headed section of 3 items and an unheaded one of 2, the count is 6;
        // position 5 leaves 1 after the first section's 4 rows and returns the second adapter's
        // item 1.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the flat position, so it changes whenever rows before it are added or
        // removed.
        return position;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Kept so that addSection can register the same observer on later sections.
        this.observer = observer;
        for (Section section : sections) {
            section.adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // The stored observer is cleared whichever observer is passed.
        this.observer = null;
        for (Section section : sections) {
            section.adapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Index of the section, counted over all sections including empty ones, and passed to the
        // header builder.
        int sectionOffset = 0;
        for (Section section : sections) {

            int adapterCount = section.adapter.getCount();
            if (adapterCount != 0) {

                // Check if position inside this section
                if (position == 0 && section.hasHeader) {
                    return getHeaderView(section.title, sectionOffset, convertView, parent);
                }
                int size = adapterCount + (section.hasHeader ? 1 : 0);
                if (position < size) {
                    return section.adapter.getView(section.hasHeader ? position - 1 : position, convertView, parent);
                }

                // Otherwise jump into next section
                position -= size;
            }
            sectionOffset++;
        }
        return null;
    }

    /**
     * Subclasses build the title row; sectionOffset is the section's index in the list.
     */
    protected abstract View getHeaderView(String title, int sectionOffset, View convertView, ViewGroup parent);
}
