package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

internal class DTOEditModeTutorialMapper :
    DTOMapper<DTOConfiguration.Config.EditModeTutorial, Configuration.EditModeTutorial> {
    /**
     * Builds the domain view from the DTO; nested slide and list settings are wrapped at map time,
     * not looked up later.
     */
    override fun map(editModeTutorial: DTOConfiguration.Config.EditModeTutorial): Configuration.EditModeTutorial {
        val edtSlideCfg = editModeTutorial.slideConfig
        val edtListCfg = editModeTutorial.listConfig
        return EditModeTutorialImpl(
            isEnabled = editModeTutorial.isEnabled,
            launchesBeforeFirstShowing = editModeTutorial.minLaunchesBeforeFirstShowing,
            launchesBeforeSecondShowing = editModeTutorial.minLaunchesBeforeSecondShowing,
            launchesWithoutUserInteractionBeforeFirstShowing = editModeTutorial.minLaunchesWithoutUserInteractionBeforeFirstShowing,
            launchesWithoutUserInteractionBeforeSecondShowing = editModeTutorial.minLaunchesWithoutUserInteractionBeforeSecondShowing,
            editModeTutorialType = editModeTutorial.editModeTutorialType,
            slideConfig = EditModeTutorialSlideImpl(
                edtSlideCfg.isAddPulsarOnEditModeTutorialSlide,
                edtSlideCfg.isAddCloseOnEditModeTutorialSlide,
                edtSlideCfg.isCloseOnClickEverywhereInEditModeTutorialSlide
            ),
            listConfig = EditModeTutorialListImpl(
                edtListCfg.animationType
            )
        )
    }

    private data class EditModeTutorialSlideImpl(
        private val isAddPulsarOnEditModeTutorialSlide: Boolean,
        private val isAddCloseOnEditModeTutorialSlide: Boolean,
        private val isCloseOnClickEverywhereInEditModeTutorialSlide: Boolean
    ) : Configuration.EditModeTutorialSlide {
        /**
         * Each slide flag is exposed under a different name; the pairing is by position in the
         * constructor call above.
         */
        override val isAnimated: Boolean
            get() = isAddPulsarOnEditModeTutorialSlide

        override val isSkippable: Boolean
            get() = isAddCloseOnEditModeTutorialSlide

        override val isFinal: Boolean
            get() = isCloseOnClickEverywhereInEditModeTutorialSlide
    }

    private data class EditModeTutorialListImpl(
        private val editModeTutorialAnimationType: String
    ) : Configuration.EditModeTutorialList {
        /**
         * Only "pulsar" and "icon" are recognised; unknown values fall back to PULSAR rather than
         * failing.
         */
        override val listType: Configuration.EditModeTutorialListType
            get() = when (editModeTutorialAnimationType) {
                "pulsar" -> Configuration.EditModeTutorialListType.PULSAR
                "icon" -> Configuration.EditModeTutorialListType.ICON
                else -> Configuration.EditModeTutorialListType.PULSAR
            }
    }

    private data class EditModeTutorialImpl(
        override val isEnabled: Boolean,
        private val launchesBeforeFirstShowing: Int,
        private val launchesBeforeSecondShowing: Int,
        private val launchesWithoutUserInteractionBeforeFirstShowing: Int,
        private val launchesWithoutUserInteractionBeforeSecondShowing: Int,
        private val editModeTutorialType: String,
        private val slideConfig: Configuration.EditModeTutorialSlide,
        private val listConfig: Configuration.EditModeTutorialList
    ) : Configuration.EditModeTutorial {
        /**
         * Each exposed property returns the DTO launch-count field passed in at this position, so
         * changing constructor argument order changes what these getters report.
         */
        override val showCount: Int
            get() = launchesBeforeFirstShowing
        override val maxShows: Int
            get() = launchesBeforeSecondShowing
        override val delayMs: Int
            get() = launchesWithoutUserInteractionBeforeFirstShowing
        override val iconRes: Int
            get() = launchesWithoutUserInteractionBeforeSecondShowing
        /**
         * Only "slide" and "list" are recognised; any other string, including an empty one, falls
         * back to SLIDE, so bad config never throws.
         */
        override val type: Configuration.EditModeTutorialType
            get() = when (editModeTutorialType) {
                "slide" -> Configuration.EditModeTutorialType.SLIDE
                "list" -> Configuration.EditModeTutorialType.LIST
                else -> Configuration.EditModeTutorialType.SLIDE
            }
        override val slide: Configuration.EditModeTutorialSlide
            get() = slideConfig
        override val list: Configuration.EditModeTutorialList
            get() = listConfig
    }
}
