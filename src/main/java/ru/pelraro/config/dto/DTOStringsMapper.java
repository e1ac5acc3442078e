/*
 * Flattens the configured string-resource blocks into one list of StringResEntry objects. For each
 * block, map calls addEntries once per item in getValues, passed as the target pool, or once with
 * a null target pool when that list is empty. addEntries adds one entry per args pair, so a block
 * with 3 values and 2 args yields 6 entries.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.mailapp.DTOConfiguration;
import ru.pelraro.utils.StringEscapeUtils;

public class DTOStringsMapper implements DTOMapper<List<DTOConfiguration.Config.Resources.Strings>, Collection<StringResEntry>> {

    public Collection<StringResEntry> map(List<DTOConfiguration.Config.Resources.Strings> dto) {
        ArrayList<StringResEntry> mRuKeysList = new ArrayList<>();
        for (DTOConfiguration.Config.Resources.Strings strings : dto) {
            if (strings.getValues().isEmpty()) {
                addEntries(mRuKeysList, strings, null);
            } else {
               for (String targetPool : strings.getValues()) {
                   addEntries(mRuKeysList, strings, targetPool);
               }
            }
        }
        return mRuKeysList;
    }

    private void addEntries(ArrayList<StringResEntry> mRuKeysList, DTOConfiguration.Config.Resources.Strings strings, String targetPool) {
        String description = strings.getDescription();
        String context = strings.getKey();
        String pluralId = strings.getDefaultValue();
        for (Map.Entry<String, String> entry : strings.getArgs().entrySet()) {
            // The args key becomes the entry key and its value is Java-unescaped, so a literal
            // backslash-n turns into a newline.
            mRuKeysList.add(new StringResEntry(entry.getKey(), StringEscapeUtils.unescapeJava(entry.getValue()), targetPool, context, pluralId, description));
        }
    }
}
