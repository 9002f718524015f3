/*
 * Looks up the required searchSpinner view in the activity's window, or in a given root view, and
 * stores it in the activity's spinner field. unbind clears that field and the stored target again.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

public class BYLoginActivity_ViewBinding implements Unbinder {
  private BYLoginActivity target;

  @UiThread
  public BYLoginActivity_ViewBinding(BYLoginActivity target) {
    // With no source view given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BYLoginActivity_ViewBinding(BYLoginActivity target, View source) {
    this.target = target;

    target.spinner = Utils.findRequiredViewAsType(source, R.id.searchSpinner, "field 'spinner'", SearchableSpinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYLoginActivity target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
  }
}
