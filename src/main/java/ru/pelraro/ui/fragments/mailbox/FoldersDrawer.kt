/*
 * Bottom drawer whose view is a bare FrameLayout with a fixed id. On first creation a
 * FoldersFragment is added into it as a tagged child.
 */
package ru.pelraro.ui.fragments.mailbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.my.mail.R
import ru.pelraro.ui.bottomdrawer.BottomDrawerFragment

/**
 * The drawer of folders of the leeloo design: a bottom drawer holding the folders screen.
 */
class FoldersDrawer : BottomDrawerFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply {
            // This id is the container the child transaction targets. It has to be set before
            // onViewCreated adds the fragment.
            id = R.id.folders_fragment_frame
            // Full width, with the height wrapping the folders content.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child manager restores the folders screen itself.
        if (childFragmentManager.findFragmentByTag(FOLDERS_TAG) == null) {
            // The commit is asynchronous, so the child attaches after this method returns.
            childFragmentManager.beginTransaction()
                    .add(R.id.folders_fragment_frame, FoldersFragment(), FOLDERS_TAG)
                    .commit()
        }
    }

    companion object {
        /**
         * Tag used to find an existing folders child so it is never added twice.
         */
        private const val FOLDERS_TAG = "navigation_drawer_folders"
    }
}
