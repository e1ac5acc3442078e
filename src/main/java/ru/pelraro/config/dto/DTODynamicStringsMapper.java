/*
 * Builds a StringsMemcache from dynamic-string DTOs, adding one StringResEntry for each
 * locale-to-text entry in a DTO's args map. The DTO's key, default value and description are
 * attached to every entry it produces. When a DTO's values list is non-empty, its entries are
 * added once per value, each tagged with that value; otherwise they are added once with a null
 * tag.
 */
package ru.pelraro.config.dto;

import java.util.List;
import java.util.Map;

import ru.pelraro.data.cache.ResourceMemcacheImpl;
import ru.pelraro.data.cache.StringsMemcache;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.mailapp.DTOConfiguration;
import ru.pelraro.utils.StringEscapeUtils;

public class DTODynamicStringsMapper implements DTOMapper<List<DTOConfiguration.Config.DynamicStrings>, StringsMemcache> {

    @Override
    public StringsMemcache map(List<DTOConfiguration.Config.DynamicStrings> dynamicStringsList) {
        StringsMemcache stringsMemcache = new ResourceMemcacheImpl();

        for (DTOConfiguration.Config.DynamicStrings dynamicStrings : dynamicStringsList) {
            // For example, args with 2 locales and a values list of 3 items produce 6 puts, while
            // an empty values list produces 2 puts.
            if (dynamicStrings.getValues().isEmpty()) {
                fillMemcache(stringsMemcache, dynamicStrings, null);
            } else {
                for (String dynamicLocale : dynamicStrings.getValues()) {
                    fillMemcache(stringsMemcache, dynamicStrings, dynamicLocale);
                }
            }
        }
        return stringsMemcache;
    }

    private void fillMemcache(StringsMemcache stringsMemcache,
                              DTOConfiguration.Config.DynamicStrings dynamicStrings,
                              String dynamicLocale) {
        String resId = dynamicStrings.getKey();
        String versionKey = dynamicStrings.getDefaultValue();
        String urlDynamicStrings = dynamicStrings.getDescription();

        for (Map.Entry<String, String> dynamicStringEntry : dynamicStrings.getArgs().entrySet()) {
            String locale = dynamicStringEntry.getKey();
            // The text is Java-unescaped before it is stored.
            String value = StringEscapeUtils.unescapeJava(dynamicStringEntry.getValue());

            stringsMemcache.putString(
                    new StringResEntry(locale, value, dynamicLocale, versionKey, urlDynamicStrings, resId));
        }
    }
}
