/*
 * ButterKnife view binding for UserChatProfileActivity. The constructors look up the two header
 * views in the given view, or in the window's decor view, and assign them to the activity's
 * fields, failing if either view is missing or of another type; unbind clears them.
 */
package com.taltafen.nwouser.chat.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.utils.HeaderView;

public class UserChatProfileActivity_ViewBinding implements Unbinder {
  private UserChatProfileActivity target;

  @UiThread
  public UserChatProfileActivity_ViewBinding(UserChatProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserChatProfileActivity_ViewBinding(UserChatProfileActivity target, View source) {
    this.target = target;

    target.toolbarHeaderView = Utils.findRequiredViewAsType(source, R.id.toolbar_header_view, "field 'toolbarHeaderView'", HeaderView.class);
    target.floatHeaderView = Utils.findRequiredViewAsType(source, R.id.float_header_view, "field 'floatHeaderView'", HeaderView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserChatProfileActivity target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarHeaderView = null;
    target.floatHeaderView = null;
  }
}
