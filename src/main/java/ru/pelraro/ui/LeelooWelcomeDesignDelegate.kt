/*
 * Welcome-screen design that inflates leeloo_welcome_activity and installs its toolbar as the
 * support action bar with a transparent background.
 */
package ru.pelraro.ui

import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.my.mail.R

class LeelooWelcomeDesignDelegate(activity: AppCompatActivity) : WelcomeDesignDelegate(activity) {

    override fun attach() {
        activity.setContentView(R.layout.leeloo_welcome_activity)
        val toolbar: Toolbar = activity.findViewById(R.id.toolbar)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        activity.setSupportActionBar(toolbar)
    }
}
