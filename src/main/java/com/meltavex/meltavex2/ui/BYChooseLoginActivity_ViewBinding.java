/*
 * Binds the three buttons of BYChooseLoginActivity to their layout views and clears them again on
 * unbind. Each lookup fails if an id is missing or its view has the wrong type. Unbinding twice
 * throws, because the first call nulls the target.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYChooseLoginActivity_ViewBinding implements Unbinder {
  private BYChooseLoginActivity target;

  @UiThread
  public BYChooseLoginActivity_ViewBinding(BYChooseLoginActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BYChooseLoginActivity_ViewBinding(BYChooseLoginActivity target, View source) {
    this.target = target;

    target.loginButton = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'loginButton'", Button.class);
    target.registerButton = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'registerButton'", Button.class);
    target.startNowButton = Utils.findRequiredViewAsType(source, R.id.btn_start_now, "field 'startNowButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYChooseLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginButton = null;
    target.registerButton = null;
    target.startNowButton = null;
  }
}
