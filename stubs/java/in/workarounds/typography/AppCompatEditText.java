// Stand-in for the typography library's AppCompatEditText (in.workarounds.typography, not served): the support
// AppCompatEditText without the custom font handling.
package in.workarounds.typography;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatEditText extends android.support.v7.widget.AppCompatEditText {

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
