/*
 * Shows the edit-mode tutorial over an avatar and reports the outcome to the hosting activity.
 * onCreateView inflates the layout, wires the close button and hands the AvatarParams from its
 * arguments to EditModeTutorialView along with tutorialHandler, whose calls go to the activity's
 * editModeTutorialListener. Configuration and the activity cast are looked up again on every
 * access.
 */
package ru.pelraro.ui.fragments.tutorial.editmode

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.my.mail.R

import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.EditModeTutorialResolver
import ru.pelraro.ui.NavDrawerResolver
import ru.pelraro.ui.fragments.mailbox.BaseMailFragment
import ru.pelraro.ui.fragments.tutorial.AvatarParams
import ru.pelraro.ui.fragments.view.EditModeTutorialView
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.CastUtils

@LogConfig(logLevel = Level.D, logTag = "EditModeTutorial")
class EditModeTutorial : BaseMailFragment() {

    companion object {
        private const val ITEM_AVATAR_PARAMS = "avatar_params"
    }

    /**
     * Because the property is private, the anonymous object's own type is kept, which lets the
     * close button call onSecondaryAction even though TutorialHandler does not declare it.
     */
    private val tutorialHandler = object : TutorialHandler {
        override fun onAvatarTouched() = activityResolver.editModeTutorialListener.onTutorialComplete()
        fun onSecondaryAction() = activityResolver.editModeTutorialListener.onTutorialSkip()
        override fun onOutsideTouched() = activityResolver.editModeTutorialListener.onTutorialFinish()
    }

    private var tutorialView : EditModeTutorialView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tutorial_edit_mode, container, false)
        view.findViewById<View>(R.id.tutorial_close).also {
            // Non-skippable slides hide the close button entirely rather than leaving it inert.
            if (!slideConfiguration.isSkippable) it.visibility = View.GONE else it.setOnClickListener { tutorialHandler.onSecondaryAction() }
        }

        tutorialView = view.findViewById<EditModeTutorialView>(R.id.tutorial_view)
        // Arguments must hold an AvatarParams under ITEM_AVATAR_PARAMS, because a missing entry
        // makes this cast throw.
        setAvatarParams(arguments?.getParcelable<Parcelable>(ITEM_AVATAR_PARAMS) as AvatarParams)

        CastUtils.checkedCastTo<NavDrawerResolver>(activity, NavDrawerResolver::class.java).closeNavigationDrawer()

        return view
    }

    /**
     * Does nothing while tutorialView is null, which is before onCreateView, and each call
     * reattaches the handler and shows the tutorial again.
     */
    fun setAvatarParams(avatarsParams: AvatarParams) {
        tutorialView?.run {
            setTutorialHandler(tutorialHandler)
            show(avatarsParams, slideConfiguration.isAnimated)
        }
    }

    private val slideConfiguration get() = ConfigurationRepository.getInstance(context?.applicationContext).let { config ->
        config.configuration.editModeTutorial.slide
    }

    private val activityResolver get() = CastUtils.checkedCastTo<EditModeTutorialResolver>(activity, EditModeTutorialResolver::class.java)

    interface TutorialHandler {
        fun onAvatarTouched()
        fun onOutsideTouched()
    }
}
