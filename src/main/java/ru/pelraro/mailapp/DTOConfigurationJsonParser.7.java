package ru.pelraro.mailapp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the configuration objects from JSON. Every section follows the same rule: an absent key
 * leaves the setter uncalled, so the object keeps its constructor default. A scalar of the wrong
 * type is reported through analyticsSender and also leaves the default in place.
 */
public class DTOConfigurationJsonParser {

    /**
     * Used by every parse method to report rejected values, so it must be set before any of them
     * runs.
     */
    private AnalyticsSender analyticsSender;

    /**
     * A missing "show_email" or "show_user_info_multiple_accounts" key sends no event. Only a key
     * that is present but is not a boolean sends one.
     */
    private DTOConfiguration.Config.OAuthButtonConfig parseOAuthButtonConfig(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.OAuthButtonConfigImpl oauthButtonConfig =
                new DTOConfigurationImpl.ConfigImpl.OAuthButtonConfigImpl();

        if (parent.has("show_email")) {
            // getBoolean also accepts the strings "true" and "false" in any case. Any other value
            // throws and ends up in the catch below.
            try {
                oauthButtonConfig.setVisible(parent.getBoolean("show_email"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_email", "bad_type", "default_substituted");
            }
        }

        if (parent.has("show_user_info_multiple_accounts")) {
            try {
                oauthButtonConfig.setEnabled(parent.getBoolean("show_user_info_multiple_accounts"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_user_info_multiple_accounts", "bad_type", "default_substituted");
            }
        }

        return oauthButtonConfig;
    }

    /**
     * Scalar fields are guarded one by one, so one bad field does not stop the rest from being
     * read. The "folders" and "status" lookups sit outside any try, though. If either key holds
     * the wrong kind of value, the JSONException leaves this method and the caller gets no
     * MetaThreadConfig at all.
     */
    private DTOConfiguration.Config.MetaThreadConfig parseMetaThreadConfig(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MetaThreadConfigImpl metaThreadConfig =
                new DTOConfigurationImpl.ConfigImpl.MetaThreadConfigImpl();

        if (parent.has("show_subject")) {
            try {
                metaThreadConfig.setShowSubject(parent.getBoolean("show_subject"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_subject", "bad_type", "default_substituted");
            }
        }

        // getJSONArray throws here when "folders" is present but is not an array. Nothing in this
        // method catches that exception.
        if (parent.has("folders")) {
            metaThreadConfig.setFolders(parseFolderIds(
                    parent.getJSONArray("folders")));
        }

        // getJSONObject throws when "status" is not an object. That exception also propagates to
        // the caller.
        if (parent.has("status")) {
            metaThreadConfig.setStatus(parseMetaThreadStatus(
                    parent.getJSONObject("status")));
        }

        if (parent.has("show_new_counter")) {
            try {
                metaThreadConfig.setShowNewCounter(parent.getBoolean("show_new_counter"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("show_new_counter", "bad_type", "default_substituted");
            }
        }

        if (parent.has("bold_domains_enabled")) {
            try {
                metaThreadConfig.setBoldDomainsEnabled(parent.getBoolean("bold_domains_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("bold_domains_enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("undo_enabled")) {
            try {
                metaThreadConfig.setUndoEnabled(parent.getBoolean("undo_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("undo_enabled", "bad_type", "default_substituted");
            }
        }

        return metaThreadConfig;

    }

    /**
     * Reads the array in order and stops at the first element that getLong rejects. The elements
     * read before it are kept. For [1, 2, "x", 4] the result is [1, 2] and one event is sent. An
     * empty array gives an empty list, not null.
     */
    private List<Long> parseFolderIds(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<Long> folders = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                // getLong also accepts numeric strings. It truncates fractional numbers, so 3.9
                // becomes 3.
                folders.add(array.getLong(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("folders", "bad_type", "default_substituted");
        }
        return folders;
    }

    /**
     * All four fields are read with getString. getString rejects non-string values such as
     * booleans and numbers, so a JSON true here counts as a bad type.
     */
    private DTOConfiguration.Config.MetaThreadConfig.Status parseMetaThreadStatus(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MetaThreadConfigImpl.StatusImpl status =
                new DTOConfigurationImpl.ConfigImpl.MetaThreadConfigImpl.StatusImpl();

        if (parent.has("force_enabled")) {
            try {
                status.setForceEnabled(parent.getString("force_enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("force_enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("force_disabled")) {
            try {
                status.setForceDisabled(parent.getString("force_disabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("force_disabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("use_ui_flag")) {
            try {
                status.setUseUiFlag(parent.getString("use_ui_flag"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("use_ui_flag", "bad_type", "default_substituted");
            }
        }

        if (parent.has("default_policy")) {
            try {
                status.setDefaultPolicy(parent.getString("default_policy"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("default_policy", "bad_type", "default_substituted");
            }
        }

        return status;

    }

    /**
     * "folders" and "actions" are read outside any try. If either has the wrong JSON kind, the
     * exception leaves this method uncaught.
     */
    private DTOConfiguration.Config.MassOperations parseMassOperations(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsImpl massOperations =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsImpl();

        // The event key is just "enabled". The same key is sent from the other sections that have
        // an "enabled" field, so the event does not say which section failed.
        if (parent.has("enabled")) {
            try {
                massOperations.setEnabled(parent.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("folders")) {
            massOperations.setFolders(parseMassOperationFolderIds(
                    parent.getJSONArray("folders")));
        }

        if (parent.has("actions")) {
            massOperations.setActions(parseMassOperationActions(
                    parent.getJSONObject("actions")));
        }

        return massOperations;

    }

    /**
     * Behaves like parseFolderIds: parsing stops at the first bad element and keeps the ones
     * before it. The event key "folders" is the same one parseFolderIds sends.
     */
    private List<Long> parseMassOperationFolderIds(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<Long> folders = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                folders.add(array.getLong(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("folders", "bad_type", "default_substituted");
        }
        return folders;
    }

    /**
     * Each sub-object is optional. If one of them is present but is not a JSON object,
     * getJSONObject throws out of this method.
     */
    private DTOConfiguration.Config.MassOperations.Actions parseMassOperationActions(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl actions =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl();

        if (parent.has("has_unread_mail")) {
            actions.setHasUnreadMail(parseHasUnreadMail(
                    parent.getJSONObject("has_unread_mail")));
        }

        if (parent.has("no_unread_mail")) {
            actions.setNoUnreadMail(parseNoUnreadMail(
                    parent.getJSONObject("no_unread_mail")));
        }

        return actions;

    }

    /**
     * "main" is kept exactly as given, with no check against a set of allowed values. "overflow"
     * is handed to parseHasUnreadOverflow, and a non-array value there throws.
     */
    private DTOConfiguration.Config.MassOperations.Actions.HasUnreadMail parseHasUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl.HasUnreadMailImpl hasUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl.HasUnreadMailImpl();

        if (parent.has("main")) {
            try {
                hasUnreadMail.setMain(parent.getString("main"));
            } catch (JSONException e) {
                // The event key "main" is shared by every unread-mail variant in all three
                // mass-operation sections.
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            hasUnreadMail.setOverflow(parseHasUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return hasUnreadMail;

    }

    /**
     * Builds the list in JSON order and stops at the first element getString rejects. Everything
     * collected before that element is returned. The same rule holds for every overflow parser
     * below.
     */
    private List<String> parseHasUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * Has the same structure and failure rules as parseHasUnreadMail.
     */
    private DTOConfiguration.Config.MassOperations.Actions.NoUnreadMail parseNoUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl.NoUnreadMailImpl noUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsImpl.ActionsImpl.NoUnreadMailImpl();

        if (parent.has("main")) {
            try {
                noUnreadMail.setMain(parent.getString("main"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            noUnreadMail.setOverflow(parseNoUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return noUnreadMail;

    }

    private List<String> parseNoUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * The same shape as parseMassOperations, but with no folder list. "actions" goes through
     * parseAnyFolderActions and is not validated beyond its JSON kind.
     */
    private DTOConfiguration.Config.MassOperationsAnyFolder parseMassOperationsAnyFolder(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl massOperationsAnyFolder =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl();

        if (parent.has("enabled")) {
            try {
                massOperationsAnyFolder.setEnabled(parent.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("actions")) {
            massOperationsAnyFolder.setActions(parseAnyFolderActions(
                    parent.getJSONObject("actions")));
        }

        return massOperationsAnyFolder;

    }

    private DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions parseAnyFolderActions(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl anyFolderActions =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl();

        if (parent.has("has_unread_mail")) {
            anyFolderActions.setHasUnreadMail(parseAnyFolderHasUnreadMail(
                    parent.getJSONObject("has_unread_mail")));
        }

        if (parent.has("no_unread_mail")) {
            anyFolderActions.setNoUnreadMail(parseAnyFolderNoUnreadMail(
                    parent.getJSONObject("no_unread_mail")));
        }

        return anyFolderActions;

    }

    /**
     * In this section the JSON key "main" feeds setDisplayMode and "overflow" feeds setFilters.
     */
    private DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderHasUnreadMail parseAnyFolderHasUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl.AnyFolderHasUnreadMailImpl anyFolderHasUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl.AnyFolderHasUnreadMailImpl();

        if (parent.has("main")) {
            try {
                anyFolderHasUnreadMail.setDisplayMode(parent.getString("main"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            anyFolderHasUnreadMail.setFilters(parseAnyFolderHasUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return anyFolderHasUnreadMail;

    }

    private List<String> parseAnyFolderHasUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * Has the same key-to-setter mapping and failure rules as parseAnyFolderHasUnreadMail.
     */
    private DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderNoUnreadMail parseAnyFolderNoUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl.AnyFolderNoUnreadMailImpl anyFolderNoUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsAnyFolderImpl.AnyFolderActionsImpl.AnyFolderNoUnreadMailImpl();

        if (parent.has("main")) {
            try {
                anyFolderNoUnreadMail.setDisplayMode(parent.getString("main"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            anyFolderNoUnreadMail.setFilters(parseAnyFolderNoUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return anyFolderNoUnreadMail;

    }

    private List<String> parseAnyFolderNoUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * Mirrors parseMassOperationsAnyFolder with the search-specific types. A wrongly typed
     * "actions" throws out of this method.
     */
    private DTOConfiguration.Config.MassOperationsSearch parseMassOperationsSearch(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl massOperationsSearch =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl();

        if (parent.has("enabled")) {
            try {
                massOperationsSearch.setEnabled(parent.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("actions")) {
            massOperationsSearch.setActions(parseSearchActions(
                    parent.getJSONObject("actions")));
        }

        return massOperationsSearch;

    }

    /**
     * Reads the optional "has_unread_mail" and "no_unread_mail" objects. Either one throws if
     * present with a non-object value.
     */
    private DTOConfiguration.Config.MassOperationsSearch.SearchActions parseSearchActions(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl searchActions =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl();

        if (parent.has("has_unread_mail")) {
            searchActions.setHasUnreadMail(parseSearchHasUnreadMail(
                    parent.getJSONObject("has_unread_mail")));
        }

        if (parent.has("no_unread_mail")) {
            searchActions.setNoUnreadMail(parseSearchNoUnreadMail(
                    parent.getJSONObject("no_unread_mail")));
        }

        return searchActions;

    }

    /**
     * "main" goes to setDisplayMode and "overflow" goes to setFilters, as in the any-folder
     * section.
     */
    private DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchHasUnreadMail parseSearchHasUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl.SearchHasUnreadMailImpl searchHasUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl.SearchHasUnreadMailImpl();

        if (parent.has("main")) {
            try {
                searchHasUnreadMail.setDisplayMode(parent.getString("main"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            searchHasUnreadMail.setFilters(parseSearchHasUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return searchHasUnreadMail;

    }

    private List<String> parseSearchHasUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * Has the same mapping and failure rules as parseSearchHasUnreadMail.
     */
    private DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchNoUnreadMail parseSearchNoUnreadMail(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl.SearchNoUnreadMailImpl searchNoUnreadMail =
                new DTOConfigurationImpl.ConfigImpl.MassOperationsSearchImpl.SearchActionsImpl.SearchNoUnreadMailImpl();

        if (parent.has("main")) {
            try {
                searchNoUnreadMail.setDisplayMode(parent.getString("main"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("main", "bad_type", "default_substituted");
            }
        }

        if (parent.has("overflow")) {
            searchNoUnreadMail.setFilters(parseSearchNoUnreadOverflow(
                    parent.getJSONArray("overflow")));
        }

        return searchNoUnreadMail;

    }

    private List<String> parseSearchNoUnreadOverflow(
            JSONArray array) throws JSONException, RequiredFieldException {
        List<String> overflow = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                overflow.add(array.getString(i));
            }
        } catch (JSONException e) {
            analyticsSender.sendEvent("overflow", "bad_type", "default_substituted");
        }
        return overflow;
    }

    /**
     * The four launch-count fields are read with getInt, and the JSON key names differ from the
     * setter names they feed. A non-numeric value sends a bad_type event. The nested
     * "edit_mode_tutorial_slide" and "edit_mode_tutorial_list" objects throw if present with a
     * non-object value.
     */
    private DTOConfiguration.Config.EditModeTutorial parseEditModeTutorial(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl editModeTutorial =
                new DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl();

        if (parent.has("enabled")) {
            try {
                editModeTutorial.setEnabled(parent.getBoolean("enabled"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("enabled", "bad_type", "default_substituted");
            }
        }

        if (parent.has("min_launches_before_first_showing")) {
            try {
                // getInt truncates 2.7 to 2. It also parses numeric strings such as "3". No range
                // check is made, so 0 and negative counts pass through unchanged.
                editModeTutorial.setStartDelay(parent.getInt("min_launches_before_first_showing"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("min_launches_before_first_showing", "bad_type", "default_substituted");
            }
        }

        if (parent.has("min_launches_before_second_showing")) {
            try {
                editModeTutorial.setMaxShows(parent.getInt("min_launches_before_second_showing"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("min_launches_before_second_showing", "bad_type", "default_substituted");
            }
        }

        if (parent.has("min_launches_without_user_interaction_before_first_showing")) {
            try {
                editModeTutorial.setSkipCount(parent.getInt("min_launches_without_user_interaction_before_first_showing"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("min_launches_without_user_interaction_before_first_showing", "bad_type", "default_substituted");
            }
        }

        if (parent.has("min_launches_without_user_interaction_before_second_showing")) {
            try {
                editModeTutorial.setDismissCount(parent.getInt("min_launches_without_user_interaction_before_second_showing"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("min_launches_without_user_interaction_before_second_showing", "bad_type", "default_substituted");
            }
        }

        if (parent.has("edit_mode_tutorial_type")) {
            // The comparison is case-insensitive, because the input is lowercased with
            // Locale.ENGLISH first. That fixed locale keeps the result the same on devices whose
            // default locale changes letter case differently.
            Set<String> goodValues = new HashSet<String>(Arrays.asList("slide", "list"));
            try {
                String goodValue = parent.getString("edit_mode_tutorial_type");
                if (goodValues.contains(goodValue.toLowerCase(Locale.ENGLISH))) {
                    // The value is stored with its original casing. "Slide" is accepted and stored
                    // as "Slide", not as "slide".
                    editModeTutorial.setType(goodValue);
                } else {
                    // A string outside the allowed set is rejected with a bad_value event, which
                    // is a different event from bad_type. The default type stays in place.
                    analyticsSender.sendEvent("edit_mode_tutorial_type", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("edit_mode_tutorial_type", "bad_type", "default_substituted");
            }
        }

        if (parent.has("edit_mode_tutorial_slide")) {
            editModeTutorial.setSlide(parseEditModeTutorialSlide(
                    parent.getJSONObject("edit_mode_tutorial_slide")));
        }

        if (parent.has("edit_mode_tutorial_list")) {
            editModeTutorial.setList(parseEditModeTutorialList(
                    parent.getJSONObject("edit_mode_tutorial_list")));
        }

        return editModeTutorial;

    }

    /**
     * Each JSON key feeds a setter with a different name: "add_pulsar…" goes to setShowTitle,
     * "add_close…" to setShowSubtitle, and "close_on_click…" to setShowImage. Keep this mapping
     * when adding fields.
     */
    private DTOConfiguration.Config.EditModeTutorial.EditModeTutorialSlide parseEditModeTutorialSlide(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl.EditModeTutorialSlideImpl editModeTutorialSlide =
                new DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl.EditModeTutorialSlideImpl();

        if (parent.has("add_pulsar_on_edit_mode_tutorial_slide")) {
            try {
                editModeTutorialSlide.setShowTitle(parent.getBoolean("add_pulsar_on_edit_mode_tutorial_slide"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("add_pulsar_on_edit_mode_tutorial_slide", "bad_type", "default_substituted");
            }
        }

        if (parent.has("add_close_on_edit_mode_tutorial_slide")) {
            try {
                editModeTutorialSlide.setShowSubtitle(parent.getBoolean("add_close_on_edit_mode_tutorial_slide"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("add_close_on_edit_mode_tutorial_slide", "bad_type", "default_substituted");
            }
        }

        if (parent.has("close_on_click_everywhere_in_edit_mode_tutorial_slide")) {
            try {
                editModeTutorialSlide.setShowImage(parent.getBoolean("close_on_click_everywhere_in_edit_mode_tutorial_slide"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("close_on_click_everywhere_in_edit_mode_tutorial_slide", "bad_type", "default_substituted");
            }
        }

        return editModeTutorialSlide;

    }

    private DTOConfiguration.Config.EditModeTutorial.EditModeTutorialList parseEditModeTutorialList(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl.EditModeTutorialListImpl editModeTutorialList =
                new DTOConfigurationImpl.ConfigImpl.EditModeTutorialImpl.EditModeTutorialListImpl();

        if (parent.has("animation_type")) {
            // Only "pulsar" and "icon" are accepted, in any letter case. The value is stored as
            // given, and anything else sends bad_value.
            Set<String> goodValues = new HashSet<String>(Arrays.asList("pulsar", "icon"));
            try {
                String goodValue = parent.getString("animation_type");
                if (goodValues.contains(goodValue.toLowerCase(Locale.ENGLISH))) {
                    editModeTutorialList.setListType(goodValue);
                } else {
                    analyticsSender.sendEvent("animation_type", "bad_value", "configuration_not_accepted");
                }
            } catch (JSONException e) {
                analyticsSender.sendEvent("animation_type", "bad_type", "default_substituted");
            }
        }

        return editModeTutorialList;

    }


    /**
     * String and boolean fields are mixed in this section. "feature_name" and
     * "highlight_settings_item" need strings. The other three keys need booleans and reject a
     * value such as "yes".
     */
    private DTOConfiguration.Config.Highlights parseHighlights(
            JSONObject parent) throws JSONException, RequiredFieldException {

        DTOConfigurationImpl.ConfigImpl.HighlightsImpl highlights =
                new DTOConfigurationImpl.ConfigImpl.HighlightsImpl();

        if (parent.has("feature_name")) {
            try {
                highlights.setLabel(parent.getString("feature_name"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("feature_name", "bad_type", "default_substituted");
            }
        }

        if (parent.has("highlight_settings_button")) {
            try {
                highlights.setHighlighted(parent.getBoolean("highlight_settings_button"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("highlight_settings_button", "bad_type", "default_substituted");
            }
        }

        if (parent.has("highlight_toolbar_counter")) {
            try {
                highlights.setPinned(parent.getBoolean("highlight_toolbar_counter"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("highlight_toolbar_counter", "bad_type", "default_substituted");
            }
        }

        if (parent.has("highlight_settings_item")) {
            try {
                // This key is read as a string. A boolean in the JSON therefore counts as
                // bad_type, and the default color is kept.
                highlights.setColor(parent.getString("highlight_settings_item"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("highlight_settings_item", "bad_type", "default_substituted");
            }
        }

        if (parent.has("go_straight_to_highlighted_item")) {
            try {
                highlights.setVisible(parent.getBoolean("go_straight_to_highlighted_item"));
            } catch (JSONException e) {
                analyticsSender.sendEvent("go_straight_to_highlighted_item", "bad_type", "default_substituted");
            }
        }

        return highlights;

    }

}
