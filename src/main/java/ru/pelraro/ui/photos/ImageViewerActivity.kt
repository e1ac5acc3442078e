/*
 * Shows a swipeable pager of images, one ImageViewerFragment page per URL passed in the launching
 * intent. createIntent packs the URL list as a string array extra, and onCreate reads it back
 * before attaching an adapter that builds each page from the URL at its position. The activity
 * also creates a toolbar manager and exposes it through ToolbarManagerResolver, so the page
 * fragments can look up their menu layout from it.
 */
package ru.pelraro.ui.photos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.my.mail.R
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

// Views of image_viewer_activity by id, looked up on each access (in place of kotlinx.android.synthetic).
private val android.app.Activity.toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)

@LogConfig(logLevel = Level.D, logTag = "ImageViewerActivity")
class ImageViewerActivity : BaseMailActivity(),
    ToolbarManagerResolver {

    // Read by the adapter for both the page count and each page's URL, so it has to be filled
    // before the adapter is attached.
    private lateinit var urls: Array<String>

    private lateinit var toolbarManager: ToolbarManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_viewer_activity)
        initToolbar()
        // Must run before the adapter is set two lines down, because the adapter reads urls as
        // soon as it is attached.
        urls = intent.getStringArrayExtra(LOADED_URLS_EXTRA)
        val viewPager = findViewById<ViewPager>(R.id.photos_view_pager)
        viewPager.adapter = PagerAdapter(supportFragmentManager)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow acts as the back button.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Page fragments reach the manager through this resolver to inflate their menu; it is set only
    // once initToolbar has run in onCreate.
    override fun getToolbarManager(): ToolbarManager = toolbarManager

    // The manager is built from the toolbar view first, because the navigation icon set afterwards
    // is taken from the manager's configuration.
    private fun initToolbar() {
        val configurator = ToolbarConfigurator()
        toolbarManager = configurator.createToolbarManager(this, toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(toolbarManager.configuration.upIcon)
    }

    private inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return createFragment(position)
        }

        fun createFragment(position: Int): ImageViewerFragment {
            // Page i shows urls[i]; for example, three URLs give pages 0, 1 and 2.
            return ImageViewerFragment.newInstance(urls[position])
        }

        override fun getCount(): Int {
            return urls.size
        }
    }

    companion object {

        private const val LOADED_URLS_EXTRA = "loaded_urls_extra"

        /**
         * The list is stored as a string array extra; an empty list gives a pager with no pages.
         */
        fun createIntent(context: Context, photos: List<String>): Intent {
            val intent = Intent(context, ImageViewerActivity::class.java)
            intent.putExtra(LOADED_URLS_EXTRA, photos.toTypedArray())
            return intent
        }
    }
}
