/*
 * Binds BYRegisterActivity's six view fields by id. The one-argument constructor searches the
 * activity's decor view, so it works only after setContentView(); each findRequiredViewAsType
 * lookup fails with the quoted field name when the id is absent or has a different type. unbind()
 * nulls every field and drops the target.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYRegisterActivity_ViewBinding implements Unbinder {
  private BYRegisterActivity target;

  @UiThread
  public BYRegisterActivity_ViewBinding(BYRegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BYRegisterActivity_ViewBinding(BYRegisterActivity target, View source) {
    this.target = target;

    target.emailField = Utils.findRequiredViewAsType(source, R.id.emailForRegistrationEdit, "field 'emailField'", EditText.class);
    target.passwordField = Utils.findRequiredViewAsType(source, R.id.passwordForRegistrationEdit, "field 'passwordField'", EditText.class);
    target.licenceField = Utils.findRequiredViewAsType(source, R.id.licencekeyRegistrationEdit, "field 'licenceField'", EditText.class);
    target.showPassword = Utils.findRequiredViewAsType(source, R.id.show_password, "field 'showPassword'", ImageButton.class);
    target.acceptAGB = Utils.findRequiredViewAsType(source, R.id.acceptAGBCheckBox, "field 'acceptAGB'", CheckBox.class);
    target.acceptDataSecurity = Utils.findRequiredViewAsType(source, R.id.acceptDataSecurityCheckBox, "field 'acceptDataSecurity'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYRegisterActivity target = this.target;
    // A second unbind() finds the target already null and throws, so bindings can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailField = null;
    target.passwordField = null;
    target.licenceField = null;
    target.showPassword = null;
    target.acceptAGB = null;
    target.acceptDataSecurity = null;
  }
}
