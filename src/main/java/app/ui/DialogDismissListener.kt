package app.ui

import android.app.Dialog
import android.view.View

/**
 * Closes the dialog it was given when its view is clicked.
 */
class DialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
