// Stand-in for the typography library's AppCompatTextView (in.workarounds.typography, not served): the support
// AppCompatTextView without the custom font handling.
package in.workarounds.typography;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatTextView extends android.support.v7.widget.AppCompatTextView {

    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
