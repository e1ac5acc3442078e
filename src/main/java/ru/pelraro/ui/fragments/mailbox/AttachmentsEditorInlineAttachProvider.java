/*
 * Supplies inline attachments to the mail web view client. At construction it turns each inline
 * entry of an attachments editor into an Attach built from the entry's part id and content id.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

public class AttachmentsEditorInlineAttachProvider implements MailWebViewClient.InlineAttachProvider {

    private final Collection<Attach> attachments;

    public AttachmentsEditorInlineAttachProvider(AttachmentsEditor editor) {
        // Built once, so inline entries added to the editor later are not seen by getAttaches.
        attachments = CollectionUtils.collect(editor.getInlineEntries(),
                new Transformer<MailAttacheEntry, Attach>() {

                    @Override
                    public Attach transform(MailAttacheEntry entry) {
                        return new Attach(entry.getPartId(), entry.getCid());
                    }
                });

    }

    @Override
    public Collection<Attach> getAttaches() {
        return attachments;
    }

}
