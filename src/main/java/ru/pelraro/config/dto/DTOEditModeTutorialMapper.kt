/*
 * Converts the edit-mode tutorial section of the parsed configuration into a
 * Configuration.EditModeTutorial by copying its values into private immutable data classes. map
 * reads the top-level values and the slide and list sub-sections, builds one slide holder and one
 * list holder, and nests both inside the tutorial holder. The getters return the copied values
 * unchanged, except that the tutorial type and list type strings are turned into enum values on
 * every call, with unknown strings falling back to SLIDE and PULSAR.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

internal class DTOEditModeTutorialMapper :
    DTOMapper<DTOConfiguration.Config.EditModeTutorial, Configuration.EditModeTutorial> {
    override fun map(editModeTutorial: DTOConfiguration.Config.EditModeTutorial): Configuration.EditModeTutorial {
        val edtSlideCfg = editModeTutorial.slide
        val edtListCfg = editModeTutorial.list
        // Each DTO value feeds the constructor parameter named beside it, and each getter of
        // EditModeTutorialImpl returns exactly one of them: stepCount comes back from
        // getShowCount, delay from getMaxShows, repeat from getDelayMs and duration from
        // getIconRes.
        return EditModeTutorialImpl(
            enabled = editModeTutorial.enabled,
            launchesBeforeFirstShowing = editModeTutorial.stepCount,
            launchesBeforeSecondShowing = editModeTutorial.delay,
            launchesWithoutUserInteractionBeforeFirstShowing = editModeTutorial.repeat,
            launchesWithoutUserInteractionBeforeSecondShowing = editModeTutorial.duration,
            editModeTutorialType = editModeTutorial.title,
            slideConfig = EditModeTutorialSlideImpl(
                edtSlideCfg.enabled,
                edtSlideCfg.showHints,
                edtSlideCfg.autoAdvance
            ),
            listConfig = EditModeTutorialListImpl(
                edtListCfg.id
            )
        )
    }

    /**
     * Holds the three slide flags by position: the slide's enabled value is returned by
     * isAnimated, showHints by isSkippable and autoAdvance by isFinal.
     */
    private data class EditModeTutorialSlideImpl(
        private val isAddPulsarOnEditModeTutorialSlide: Boolean,
        private val isAddCloseOnEditModeTutorialSlide: Boolean,
        private val isCloseOnClickEverywhereInEditModeTutorialSlide: Boolean
    ) : Configuration.EditModeTutorialSlide {
        override fun isAnimated(): Boolean = isAddPulsarOnEditModeTutorialSlide

        override fun isSkippable(): Boolean = isAddCloseOnEditModeTutorialSlide

        override fun isFinal(): Boolean = isCloseOnClickEverywhereInEditModeTutorialSlide
    }

    private data class EditModeTutorialListImpl(
        private val editModeTutorialAnimationType: String
    ) : Configuration.EditModeTutorialList {
        /**
         * The string is matched on every call rather than stored as an enum, and the match is
         * exact and case-sensitive, so any value other than "icon", such as "Icon", gives PULSAR
         * without an error.
         */
        override fun getListType(): Configuration.EditModeTutorialListType =
            when (editModeTutorialAnimationType) {
                "pulsar" -> Configuration.EditModeTutorialListType.PULSAR
                "icon" -> Configuration.EditModeTutorialListType.ICON
                else -> Configuration.EditModeTutorialListType.PULSAR
            }
    }

    /**
     * As a data class it compares equal to another tutorial built from equal DTO values, and the
     * nested slide and list holders are data classes too.
     */
    private data class EditModeTutorialImpl(
        private val enabled: Boolean,
        private val launchesBeforeFirstShowing: Int,
        private val launchesBeforeSecondShowing: Int,
        private val launchesWithoutUserInteractionBeforeFirstShowing: Int,
        private val launchesWithoutUserInteractionBeforeSecondShowing: Int,
        private val editModeTutorialType: String,
        private val slideConfig: Configuration.EditModeTutorialSlide,
        private val listConfig: Configuration.EditModeTutorialList
    ) : Configuration.EditModeTutorial {
        override fun isEnabled(): Boolean = enabled
        override fun getShowCount(): Int = launchesBeforeFirstShowing
        override fun getMaxShows(): Int = launchesBeforeSecondShowing
        override fun getDelayMs(): Int = launchesWithoutUserInteractionBeforeFirstShowing
        override fun getIconRes(): Int = launchesWithoutUserInteractionBeforeSecondShowing
        /**
         * Only the exact title "list" selects LIST; "slide" and every other string give SLIDE.
         */
        override fun getType(): Configuration.EditModeTutorialType =
            when (editModeTutorialType) {
                "slide" -> Configuration.EditModeTutorialType.SLIDE
                "list" -> Configuration.EditModeTutorialType.LIST
                else -> Configuration.EditModeTutorialType.SLIDE
            }
        override fun getSlide(): Configuration.EditModeTutorialSlide = slideConfig
        override fun getList(): Configuration.EditModeTutorialList = listConfig
    }
}
