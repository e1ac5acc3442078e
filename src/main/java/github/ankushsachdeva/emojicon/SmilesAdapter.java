/*
 * Binds Smile items to rows whose layout depends on the theme attribute emojiconUseGridLayout. The
 * grid item is used by default, and the list item when the attribute is false. Each row shows the
 * emoji text, plus its hex code when the layout has a code view.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

public class SmilesAdapter extends EmojiAdapter<Smile, SmilesAdapter.ViewHolder> {

    private boolean useGridLayout;

    public SmilesAdapter(Context context) {
        super(context);
        TypedArray typedArray = context.obtainStyledAttributes(null, new int[]{R.attr.emojiconUseGridLayout});
        // Defaults to true when the theme does not set the attribute.
        useGridLayout = typedArray.getBoolean(0, true);
        typedArray.recycle();
    }

    @Override
    protected void bindSmile(ViewHolder holder, Smile smile) {
        // findViewById returns null when the chosen layout has no emojicon_code view, so the code
        // is shown only where that view exists.
        if (holder.descriptionText != null) {
            holder.descriptionText.setText(smile.getHexCode());
        }
        holder.emojiText.setText(smile.toString());
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return useGridLayout ? R.layout.emojicon_grid_item : R.layout.emojicon_list_item;
    }

    class ViewHolder extends EmojiAdapter.ViewHolder {
        TextView emojiText;
        TextView descriptionText;

        public ViewHolder(View itemView) {
            super(itemView);
            emojiText = (TextView) itemView.findViewById(R.id.emojicon_text);
            descriptionText = (TextView) itemView.findViewById(R.id.emojicon_code);
        }
    }
}
