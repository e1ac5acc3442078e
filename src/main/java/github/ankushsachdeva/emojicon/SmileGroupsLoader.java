/*
 * A process-wide singleton that parses R.xml.emojicon_groups once into StaticSmilesGroups. Each
 * group element's first attribute supplies the icon resource, and the text node that follows
 * supplies space-separated hex codes. Parse failures surface as a RuntimeException from the first
 * getInstance call, and the context given to later calls is ignored.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SmileGroupsLoader {
    private static SmileGroupsLoader instance;

    public static synchronized SmileGroupsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new SmileGroupsLoader(context);
        }
        return instance;
    }

    private final List<SmilesGroup> groups;

    private SmileGroupsLoader(Context context) {
        try {
            groups = loadGroups(context);
        } catch (IOException | XmlPullParserException e) {
            throw new RuntimeException(e);
        }
    }

    private List<SmilesGroup> loadGroups(Context context) throws IOException, XmlPullParserException {
        List<SmilesGroup> result = new ArrayList<>();
        XmlPullParser xml = context.getResources().getXml(R.xml.emojicon_groups);
        AttributeSet attrs = Xml.asAttributeSet(xml);

        // Steps past START_DOCUMENT before the loop reads events.
        xml.next();
        int eventType = xml.getEventType();
        int currentIcon = 0;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String name = xml.getName();
                    if ("group".equals(name)) {
                        // Reads the first attribute by index, whatever its name. It yields 0 when
                        // that attribute is not a resource reference.
                        currentIcon = attrs.getAttributeResourceValue(0, 0);
                    }
                    break;
                }

                case XmlPullParser.TEXT:
                    // The icon is cleared after use, so only the first text node after a group tag
                    // forms a group. Text with no icon pending is skipped.
                    if (currentIcon != 0) {
                        result.add(new StaticSmilesGroup(xml.getText(), currentIcon));
                        currentIcon = 0;
                    }
            }
            eventType = xml.next();
        }
        return result;
    }

    public List<SmilesGroup> getGroups() {
        return groups;
    }
}
