/*
 * Clipboard listener that replaces a newly copied plain-text or HTML clip with a version cleaned
 * by HtmlFormatter.removeSoftHyphens. Only the first item and the first MIME type are examined,
 * and a new clip is set only when cleaning changed something. Replacements carry the
 * "no_hyphens_text" label, so the change event caused by setting them is ignored rather than
 * processed again.
 */
package ru.pelraro.ui.readmail;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import ru.pelraro.logic.content.HtmlFormatter;

class RemoveSoftHyphensListener implements ClipboardManager.OnPrimaryClipChangedListener {

    private final ClipboardManager clipboardManager;

    RemoveSoftHyphensListener(ClipboardManager clipboardManager) {
        this.clipboardManager = clipboardManager;
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip != null) {
            ClipDescription description = clip.getDescription();

            // Clips labelled "no_hyphens_text" were already cleaned by this listener
            if (clip.getItemCount() > 0 && description.getMimeTypeCount() > 0
                    && !TextUtils.equals("no_hyphens_text", description.getLabel())) {
                // Any other first MIME type, such as a URI or intent clip, leaves the clipboard
                // untouched.
                String mimeType = description.getMimeType(0);
                ClipData.Item item = clip.getItemAt(0);
                ClipData newClip = null;

                if (isPlainTextMime(mimeType)) {
                    newClip = buildPlainTextClip(item);
                } else if (isHtmlMime(mimeType)) {
                    newClip = buildHtmlClip(item);
                }

                // A null clip means the type is unsupported or there was nothing to remove.
                if (newClip != null) {
                    clipboardManager.setPrimaryClip(newClip);
                }
            }
        }
    }

    private boolean isPlainTextMime(String mimeType) {
        return TextUtils.equals(ClipDescription.MIMETYPE_TEXT_PLAIN, mimeType);
    }

    private ClipData buildPlainTextClip(ClipData.Item item) {
        ClipData newClip = null;
        final CharSequence copiedText = item.getText();
        if (copiedText != null) {
            String copiedRawText = copiedText.toString();
            String modifiedText = HtmlFormatter.removeSoftHyphens(copiedRawText);

            // Unchanged text returns null, so a clip without soft hyphens is never rewritten.
            if (!TextUtils.equals(copiedRawText, modifiedText)) {
                newClip = ClipData.newPlainText("no_hyphens_text", modifiedText);
            }
        }
        return newClip;
    }

    private boolean isHtmlMime(String mimeType) {
        return TextUtils.equals(ClipDescription.MIMETYPE_TEXT_HTML, mimeType);
    }

    @RequiresApi
    private ClipData buildHtmlClip(ClipData.Item item) {
        ClipData newClip = null;
        final String copiedHtmlText = item.getHtmlText();
        final CharSequence copiedText = item.getText();
        // Both the HTML and the plain text must be present; the replacement depends only on the
        // HTML changing, and the plain text is cleaned along with it.
        if (copiedHtmlText != null && copiedText != null) {
            String modifiedText = HtmlFormatter.removeSoftHyphens(copiedText.toString());
            String modifiedHtml = HtmlFormatter.removeSoftHyphens(copiedHtmlText);

            if (!TextUtils.equals(modifiedHtml, copiedHtmlText)) {
                newClip = ClipData.newHtmlText("no_hyphens_text", modifiedText, modifiedHtml);
            }
        }
        return newClip;
    }
}
