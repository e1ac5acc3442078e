/*
 * Flattens drawable groups into DrawableResEntry items, one per density value, each tagged with
 * its group's name as the key.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTODrawablesMapper implements DTOMapper<List<DTOConfiguration.Config.Resources.Drawable>, Collection<DrawableResEntry>> {

    @Override
    public Collection<DrawableResEntry> map(List<DTOConfiguration.Config.Resources.Drawable> drawableList) {
        List<DrawableResEntry> drawables = new ArrayList<>();

        for (DTOConfiguration.Config.Resources.Drawable drawableGroup : drawableList) {
            String drawableKey = drawableGroup.getName();

            // Entries follow group order, then value order, and a group with no values adds
            // nothing; for example, groups with 2 and 3 values give 5 entries.
            for (DTOConfiguration.Config.Resources.Drawable.DrawableValue drawableValue : drawableGroup.getValues()) {
                drawables.add(new DrawableResEntry(drawableValue.getDensity(), drawableValue.getPath(), drawableKey));
            }
        }
        return drawables;
    }
}
