/*
 * Welcome-screen design that inflates welcome_activity and installs its toolbar as the support
 * action bar unchanged.
 */
package ru.pelraro.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.my.mail.R

class LegacyWelcomeDesignDelegate(activity: AppCompatActivity) : WelcomeDesignDelegate(activity) {

    override fun attach() {
        activity.setContentView(R.layout.welcome_activity)
        val toolbar: Toolbar = activity.findViewById(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
    }
}
