/*
 * Visitor contract for attachment URIs: buildUri takes a visitor with one Uri-returning method per
 * attachment entity type, from plain attaches to mail attache entries.
 */
package ru.pelraro.logic.content;

import android.net.Uri;

import java.io.UnsupportedEncodingException;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;

public interface AttachUriBuilder {
    /**
     * Callers must handle UnsupportedEncodingException raised while the Uri is built.
     */
    public Uri buildUri(AttachUriVisitor attachUriVisitor) throws UnsupportedEncodingException;

    public interface AttachUriVisitor {
        public Uri visitAttach(Attach entity);

        public Uri visitLink(AttachLink entity);

        public Uri visitCloudStock(AttachCloudStock entity);

        public Uri visitCloud(AttachCloud entity);

		Uri visitMailAttache(MailAttacheEntry mailAttacheEntry);
    }
}
