package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.example.jing_pic.R

/**
 * The app's message dialog: a message, a negative button that closes it and a positive button
 * with its own action.
 */
class AppDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.layout_app_dialog)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun setMessage(message: String) {
        findViewById<TextView>(R.id.dialog_message).text = message
    }

    fun setNegativeButton(text: String) {
        findViewById<TextView>(R.id.dialog_negative).apply {
            this.text = text
            setOnClickListener { dismiss() }
        }
    }

    fun setPositiveButton(text: String, action: (View) -> Unit) {
        findViewById<TextView>(R.id.dialog_positive).apply {
            this.text = text
            setOnClickListener(action)
        }
    }
}
