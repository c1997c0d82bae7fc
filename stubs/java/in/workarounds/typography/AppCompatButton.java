// Stand-in for the typography library's AppCompatButton (in.workarounds.typography, not served): the support
// AppCompatButton without the custom font handling.
package in.workarounds.typography;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatButton extends android.support.v7.widget.AppCompatButton {

    public AppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
