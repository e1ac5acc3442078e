/*
 * A three-column grid whose columns stretch to fill the width. setAdapter wraps whatever adapter
 * it is given in AuthAdapterWrapper, and a click reads both the chosen service and the callback
 * back from that wrapper. setHeight stores a cap that onMeasure applies to the height spec before
 * the grid measures itself.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import ru.pelraro.auth.EmailServiceResources;

/**
 * The grid of mail services on the login chooser. It takes an EmailServicesAdapter and tells the
 * adapter's callback the service tapped; setHeight limits its height to what the screen leaves
 * for it, and the grid scrolls beyond that.
 */
public class EmailServicesView extends GridView implements AdapterView.OnItemClickListener {

    private static final int COLUMNS = 3;

    private int mMaxHeight;

    public EmailServicesView(Context context) {
        this(context, null);
    }

    public EmailServicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMNS);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setOnItemClickListener(this);
    }

    /**
     * The adapter must be an EmailServicesAdapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Because every adapter is wrapped, getAdapter returns the wrapper, which the cast in
        // onItemClick depends on.
        super.setAdapter(new AuthAdapterWrapper(adapter));
    }

    /**
     * The most height in pixels the grid may take; 0 or less leaves it to the layout.
     */
    public void setHeight(int height) {
        mMaxHeight = height;
        // Triggers a new measure pass so the new cap takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            int specHeight = MeasureSpec.getSize(heightMeasureSpec);
            // When the parent sets no limit, the cap alone is the bound; otherwise the smaller
            // value wins, so a spec of 900 and a cap of 600 give AT_MOST 600. The mode is always
            // AT_MOST, so the grid can end up shorter than the cap.
            int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? mMaxHeight : Math.min(specHeight, mMaxHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AuthAdapterWrapper adapter = (AuthAdapterWrapper) getAdapter();
        adapter.getChooserCallback().onServiceChosen(
                (EmailServiceResources.MailServiceResources) adapter.getItem(position), position);
    }
}
