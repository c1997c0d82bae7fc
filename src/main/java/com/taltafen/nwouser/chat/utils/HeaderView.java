package com.taltafen.nwouser.chat.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltafen.nwouser.R;

/**
 * Title and sub title shown in the collapsing header of the profile screen. Its two TextViews are
 * its children in the layout and are bound by HeaderView_ViewBinding.
 */
public class HeaderView extends LinearLayout {

    @BindView(R.id.header_view_title)
    TextView title;

    @BindView(R.id.header_view_sub_title)
    TextView subTitle;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void bindTo(String title, String subTitle) {
        this.title.setText(title);
        this.subTitle.setText(subTitle);
    }
}
