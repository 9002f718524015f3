/*
 * Connects the learn-selection fragment's view fields to views in its inflated layout and sends
 * start-button clicks to the fragment's startLearning method. unbind reverses this and may run
 * only once.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYLearnSelectionActivity$BYLearnSelectionFragment_ViewBinding implements Unbinder {
  private BYLearnSelectionActivity.BYLearnSelectionFragment target;

  private View startLearningView;

  @UiThread
  public BYLearnSelectionActivity$BYLearnSelectionFragment_ViewBinding(
      final BYLearnSelectionActivity.BYLearnSelectionFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a layout change fails at binding time instead of later.
    target.containerView = Utils.findRequiredViewAsType(source, R.id.treeview_container, "field 'containerView'", ViewGroup.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.category_spinner, "field 'spinner'", AppCompatSpinner.class);
    view = Utils.findRequiredView(source, R.id.btn_start_learning, "field 'startLearning' and method 'startLearning'");
    target.startLearning = Utils.castView(view, R.id.btn_start_learning, "field 'startLearning'", Button.class);
    // The button view is kept here so unbind can detach the listener even after the fragment's own
    // field has been cleared.
    startLearningView = view;
    // The debouncing listener from the view-binding library drops a click that comes right after
    // another, so quick taps do not start learning twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startLearning();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BYLearnSelectionActivity.BYLearnSelectionFragment target = this.target;
    // A second unbind call fails here, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerView = null;
    target.spinner = null;
    target.startLearning = null;

    // Clearing the listener drops the anonymous class's reference to the fragment, so the view no
    // longer keeps it alive.
    startLearningView.setOnClickListener(null);
    startLearningView = null;
  }
}
