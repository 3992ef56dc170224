package app.camera.common.guide

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.example.jing_pic.R

/**
 * The albums screen's first-use guide. prefKey is the Prefs flag that says it was shown; a tap
 * closes it.
 */
class GuidePopup(context: Context) : PopupWindow(context) {
    val prefKey = "ALBUMS_GUIDE_SHOWN"
    val popupView: View = LayoutInflater.from(context).inflate(R.layout.layout_guide_popup, null)

    init {
        contentView = popupView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = context.resources.displayMetrics.heightPixels / 5
        isOutsideTouchable = true
        popupView.setOnClickListener { dismiss() }
    }
}
