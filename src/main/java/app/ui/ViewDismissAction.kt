package app.ui

import android.app.Dialog
import android.view.View

/**
 * An AppDialog button action that closes the dialog.
 */
class ViewDismissAction(private val dialog: Dialog) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
    }
}
