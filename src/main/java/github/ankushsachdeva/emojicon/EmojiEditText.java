/*
 * An EditText that passes each stretch of newly inserted text to a StickersReplacer, which works
 * on the editable buffer in place. Every constructor creates the replacer, and setImageLoader
 * hands the given loader to it.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class EmojiEditText extends EditText {

    private StickersReplacer stickersReplacer;

    public EmojiEditText(Context context) {
        super(context);
        initReplacer();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReplacer();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReplacer();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initReplacer();
    }

    private void initReplacer() {
        stickersReplacer = new StickersReplacer(this);
    }

    public void setImageLoader(EmojiImageLoader imageLoader) {
        stickersReplacer.setImageLoader(imageLoader);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Log.d("edittext", "changed " + text + " " + start + " " + lengthBefore + " " + lengthAfter);
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The null check is needed because the super constructor can call onTextChanged while
        // setting the initial text, before initReplacer has run. Deletions, where lengthAfter is
        // 0, are skipped; pasting 5 characters at offset 3 passes start 3 and length 5.
        if (lengthAfter > 0 && stickersReplacer != null) {
            stickersReplacer.replaceStickers(getEditableText(), start, lengthAfter);
        }
    }
}
