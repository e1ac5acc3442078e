/*
 * Builds link and cloud attachment entities from attachment JSON behind one parse method. Both
 * factories read name, content type and size through JsonUtils with defaults. Both take the
 * download address from a nested "href" object that may be absent.
 */
package ru.pelraro.data.cmd.server.parser;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.util.DateFormat;
import ru.pelraro.utils.JsonUtils;

public interface PlainAttachFactory <T> {
    @NonNull
    T parse(JSONObject json) throws JSONException;

    final class AttachLinkFactory implements PlainAttachFactory<AttachLink> {


        @Override
        @NonNull
        public AttachLink parse(JSONObject json) throws JSONException {
            return parseLink(json);
        }

        @NonNull
        public AttachLink parseLink(JSONObject json) throws JSONException {
            AttachLink link = new AttachLink();
            // Link attachments carry no stored file, so file id and static file are cleared
            // explicitly.
            link.setFileId(null);
            link.setStaticFile(null);
            link.setName(JsonUtils.getStringOrDefault(json, "name", null));
            link.setContentType(JsonUtils.getStringOrDefault(json, "content_type", null));
            link.setSize(JsonUtils.getLongOrDefault(json, "size", 0L));
            link.setDueDate(formatDueDate(json));
            // optJSONObject yields null when "href" is missing or not an object, and that null
            // goes straight to JsonUtils with a null default.
            link.setDownloadLink(JsonUtils.getStringOrDefault(json.optJSONObject("href"), "download", null));
            return link;
        }

        private String formatDueDate(JSONObject json) {
            final String rawDueDate = JsonUtils.getStringOrDefault(json, "duedate", null);
            // The duedate value is taken as seconds and multiplied by 1000 for milliseconds. Only
            // the text after the first comma of the formatted date is kept, so "X, Y" gives " Y"
            // with its leading space. This needs a numeric duedate and a comma in the formatted
            // text.
            return DateFormat.formatLongDate(Long.parseLong(rawDueDate) * 1000L).split(",")[1];
        }
    }



    final class AttachCloudFactory implements PlainAttachFactory<AttachCloud> {

        @Override
        @NonNull
        public AttachCloud parse(JSONObject json) throws JSONException {
            return parseCloud(json);
        }

        @NonNull
        public AttachCloud parseCloud(JSONObject json) throws JSONException {
            AttachCloud cloud = new AttachCloud();
            cloud.setId(JsonUtils.getStringOrDefault(json, "id", null));
            cloud.setName(JsonUtils.getStringOrDefault(json, "name", null));
            cloud.setContentType(JsonUtils.getStringOrDefault(json, "content_type", null));
            cloud.setSize(JsonUtils.getLongOrDefault(json, "size", 0L));
            // The "" default gives startsWith a string to test when no link is present.
            final String link = JsonUtils.getStringOrDefault(json.optJSONObject("href"), "download", "");
            // A link such as "/public/abc" drops its 8-character "/public/" prefix and becomes
            // "abc"; other links pass through unchanged.
            cloud.setDownloadLink(link.startsWith("/public/") ? link.substring(8) : link);
            return cloud;
        }
    }

}
