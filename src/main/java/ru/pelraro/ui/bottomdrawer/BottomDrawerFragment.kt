/*
 * Hosts its content in a BottomDrawerDialog and lets callers read the drawer state, close it and
 * add slide or state listeners whether or not the dialog exists yet. drawerDialog is set in
 * onCreateDialog and cleared in onDestroyView. While it is null, each public method takes a path
 * that needs no dialog.
 */
package ru.pelraro.ui.bottomdrawer

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Fragment shown as a [BottomDrawerDialog]; its view is the drawer's content.
 */
open class BottomDrawerFragment : AppCompatDialogFragment() {

    private var drawerDialog: BottomDrawerDialog? = null
    /**
     * Listeners waiting for the dialog; emptied once they are handed over, so no listener is added
     * twice.
     */
    private val pendingCallbacks = mutableListOf<BottomDrawerDialog.BottomSheetCallback.() -> Unit>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomDrawerDialog(requireContext(), theme)
        pendingCallbacks.forEach { dialog.addBottomSheetCallback(it) }
        pendingCallbacks.clear()
        drawerDialog = dialog
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here getDrawerState reports STATE_HIDDEN and new listeners queue again; queued ones
        // only reach a dialog created later.
        drawerDialog = null
    }

    /**
     * The state of the drawer (one of the [BottomSheetBehavior] states); hidden while there is no
     * drawer.
     */
    fun getDrawerState(): Int = drawerDialog?.getDrawerState() ?: BottomSheetBehavior.STATE_HIDDEN

    /**
     * Slides the drawer away; the fragment goes with it.
     */
    fun closeDrawer() {
        val dialog = drawerDialog
        if (dialog != null && dialog.isShowing) {
            dialog.closeDrawer()
        } else {
            // With no dialog on screen there is nothing to slide, so the fragment is dismissed at
            // once, even after its state has been saved.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Listens to the drawer's slide and state; a listener added before the drawer exists is added
     * once it does.
     */
    fun addBottomSheetCallback(init: BottomDrawerDialog.BottomSheetCallback.() -> Unit) {
        val dialog = drawerDialog
        if (dialog != null) {
            dialog.addBottomSheetCallback(init)
        } else {
            pendingCallbacks.add(init)
        }
    }
}
