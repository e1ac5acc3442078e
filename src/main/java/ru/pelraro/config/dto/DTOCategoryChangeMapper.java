/*
 * Exposes a change-category config DTO as Configuration.CategoryChangeBehavior through an
 * anonymous class that keeps the DTO and reads it on each call. Nothing is cached: every getter
 * call re-parses the view types or rebuilds the category list, so results reflect the DTO's state
 * at call time.
 */
package ru.pelraro.config.dto;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.pelraro.config.Configuration;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOCategoryChangeMapper implements DTOMapper<DTOConfiguration.Config.ChangeCategoryConfig, Configuration.CategoryChangeBehavior> {

    @Override
    public Configuration.CategoryChangeBehavior map(
            final DTOConfiguration.Config.ChangeCategoryConfig changeCategoryConfig) {
        return new Configuration.CategoryChangeBehavior() {

            @Override
            public Set<ViewType> getVisibleViewTypes() {
                // Visible view types come from the DTO's categories list, and hidden ones from its
                // defaults list.
                return parseViewTypes(changeCategoryConfig.getCategories());
            }

            @Override
            public Set<ViewType> getHiddenViewTypes() {
                return parseViewTypes(changeCategoryConfig.getDefaults());
            }

            @Override
            public boolean isSwipeAllowed() {
                return changeCategoryConfig.getAllowCustom();
            }

            @Override
            public List<MailItemTransactionCategory> getCategories() {
                // A fresh DTOCategoriesMapper maps the DTO's hidden list on every call.
                return new DTOCategoriesMapper().map(changeCategoryConfig.getHidden());
            }
        };
    }

    private Set<Configuration.CategoryChangeBehavior.ViewType> parseViewTypes(List<String> viewTypes) {
        final EnumSet<Configuration.CategoryChangeBehavior.ViewType> viewTypesSet =
                EnumSet.noneOf(Configuration.CategoryChangeBehavior.ViewType.class);
        // Names are upper-cased under the English locale before valueOf. Unknown names are dropped
        // silently and duplicates collapse in the EnumSet; for example, two copies of one valid
        // lowercase name plus one unknown name give a one-element set.
        for (String vt : viewTypes) {
            try {
                viewTypesSet.add(Configuration.CategoryChangeBehavior.ViewType.valueOf(vt.toUpperCase(Locale.ENGLISH)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return viewTypesSet;
    }

}
