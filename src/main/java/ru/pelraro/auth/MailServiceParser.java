/*
 * Turns an xml resource into an ordered list of MailServiceResources constants by walking the
 * pull-parser events and reading the name attribute of each service tag; the parser is closed
 * however the walk ends.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.content.res.XmlResourceParser;

import androidx.annotation.XmlRes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads a list of mail services from an xml resource: one {@code <service name="GOOGLE"/>}
 * element per service, named by its MailServiceResources constant, in the order to show them.
 */
@LogConfig(logLevel = Level.D, logTag = "MailServiceParser")
public class MailServiceParser {

    private static final Log LOG = Log.getLog(MailServiceParser.class);

    private static final String TAG_SERVICE = "service";
    private static final String ATTRIBUTE_NAME = "name";

    private final Context context;

    public MailServiceParser(Context context) {
        this.context = context;
    }

    /**
     * Services the build does not know are skipped; a broken resource gives the services read
     * before the error.
     */
    public List<EmailServiceResources.MailServiceResources> parse(@XmlRes int xmlResId) {
        // The list fills as events come, so a failure midway still returns the services read up to
        // that point.
        List<EmailServiceResources.MailServiceResources> services = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Only start tags named service count; other tags, text and end tags are passed
                // over, and nesting is not checked.
                if (event == XmlPullParser.START_TAG && TAG_SERVICE.equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, ATTRIBUTE_NAME);
                    try {
                        // valueOf needs the exact constant name, case included; a missing
                        // attribute gives null, which valueOf rejects with a NullPointerException,
                        // hence both catches.
                        services.add(EmailServiceResources.MailServiceResources.valueOf(name));
                    } catch (IllegalArgumentException | NullPointerException e) {
                        LOG.w("Unknown mail service " + name);
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LOG.e("Can't read mail services", e);
        } finally {
            // Releases the parser whether or not reading failed.
            parser.close();
        }
        return services;
    }
}
