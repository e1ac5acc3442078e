/*
 * Supplies MyTargetSectionsAdapter with Leeloo layouts for banner and section rows and a Leeloo
 * icon for more, starting from an empty list.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import com.my.mail.R

class LeelooMyTargetSectionsAdapter(context: Context) : MyTargetSectionsAdapter(context, ArrayList()) {
    override fun getMoreIconRes(): Int =
        R.drawable.leeloo_ic_all_apps

    override fun getBannerLayout(): Int =
        R.layout.leeloo_folder_list_banner_item

    override fun getSectionLayout(): Int =
        R.layout.leeloo_folder_list_section_item
}
