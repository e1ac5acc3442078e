/*
 * The smiles page of the popup. It gives EmojiPopupRootView its layout, grid and indicator ids,
 * and draws each group's icon from its resource id.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

class SmilesView extends EmojiPopupRootView<Smile, SmilesGroup> {
    public SmilesView(Context context) {
        // The shorter constructors chain down to the three-argument one, passing null attributes
        // and style 0.
        this(context, null);
    }

    public SmilesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmilesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setGroupIcon(SmilesGroup group, ImageView view) {
        view.setImageDrawable(getContext().getResources().getDrawable(group.getIconResId()));
    }

    @Override
    protected int getGridLayoutId() {
        return R.layout.emojicon_grid;
    }

    @Override
    protected int getIndicatorLayoutId() {
        return R.layout.emojicon_indicator;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.emojicon_smiles_view;
    }
}
