// Stand-in for the androidx data-binding runtime, which no registry serves.
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * TextView attributes set by the bindings.
 */
public class TextViewBindingAdapter {

    /**
     * Sets the text unless the view already shows the same characters, which spares a relayout.
     * Null and empty text count as the same.
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        boolean bothEmpty = TextUtils.isEmpty(text) && TextUtils.isEmpty(oldText);
        if (bothEmpty || (text != null && oldText != null && TextUtils.equals(text.toString(), oldText.toString()))) {
            return;
        }
        view.setText(text);
    }
}
