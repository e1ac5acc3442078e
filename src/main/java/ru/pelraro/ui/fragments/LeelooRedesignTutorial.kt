/*
 * Shows a one-screen tutorial in a transparent, untitled dialog window that either of two buttons
 * dismisses. On each resume the window is stretched to full screen width.
 */
package ru.pelraro.ui.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.my.mail.R

class LeelooRedesignTutorial : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A window feature has to be requested before content is placed in the window, so this is
        // done before the layout is inflated and returned.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val root = inflater.inflate(R.layout.leeloo_redesign_tutorial, container, false) as ViewGroup
        root.findViewById<View>(R.id.close_plate_btn).setOnClickListener { dismiss() }
        root.findViewById<View>(R.id.tutorial_continue).setOnClickListener { dismiss() }
        return root
    }

    override fun onResume() {
        val window = dialog?.window!!
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The attributes are assigned back so the new width and height take effect. The dialog
        // window is assumed to exist by now.
        window.attributes = layoutParams
        super.onResume()
    }
}
