/*
 * Wraps each configured manufacturer name in a ManufacturerItem.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.Configuration;

/**
 * Manufacturer names whose devices get the notification settings hint, in the configured order.
 */
public class DTONotificationSettingsMapper implements DTOMapper<List<String>, List<Configuration.ManufacturerItem>> {

    @Override
    public List<Configuration.ManufacturerItem> map(List<String> manufacturers) {
        // Makes one item per name, in order, with duplicates kept. An empty list gives an empty
        // list, and the input must not be null.
        List<Configuration.ManufacturerItem> result = new ArrayList<>(manufacturers.size());
        for (String manufacturer : manufacturers) {
            result.add(new Configuration.ManufacturerItem(manufacturer));
        }
        return result;
    }
}
