/*
 * Declares the cloud section contract: the presenter reacts to the section being shown and to item
 * clicks, driving a View and reporting clicks through Analytics.
 */
package ru.pelraro.ui.cloud.presenter

import ru.pelraro.logic.content.UserMailCloudInfo

interface CloudSectionPresenter {
    fun onSectionShown()
    fun onCloudItemClicked(cloudInfo: UserMailCloudInfo)

    interface View {
        fun collapseSection()
        fun navigateUp()
        fun showCloudInfo(cloudInfo: UserMailCloudInfo)
        fun openCloud(cloudInfo: UserMailCloudInfo, isCloudAppInstalled: Boolean)
    }

    interface Analytics {
        fun trackCloudView(caseName: String, isCloudAppInstalled: Boolean)
    }
}
