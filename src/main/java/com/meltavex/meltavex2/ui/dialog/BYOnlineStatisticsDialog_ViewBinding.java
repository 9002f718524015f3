/*
 * Connects the five voting buttons of the statistics dialog to its voting method. The constructor
 * finds each button in the source view. It stores the button and gives it a debouncing click
 * listener that casts the clicked view to ImageButton and passes it to target.voting. unbind
 * clears the target and removes every listener, and it can run only once.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYOnlineStatisticsDialog_ViewBinding implements Unbinder {
  private BYOnlineStatisticsDialog target;

  private View view7f09024f;

  private View view7f09024b;

  private View view7f09024c;

  private View view7f09024d;

  private View view7f090250;

  /**
   * findRequiredView fails if any of the five ids is absent from the source view.
   */
  @UiThread
  public BYOnlineStatisticsDialog_ViewBinding(BYOnlineStatisticsDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.voting_very_bad, "method 'voting'");
    view7f09024f = view;
    // A DebouncingOnClickListener ignores a second click that arrives right after the first, so a
    // quick double tap sends one vote.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voting(Utils.castParam(p0, "doClick", 0, "voting", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.voting_bad, "method 'voting'");
    view7f09024b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voting(Utils.castParam(p0, "doClick", 0, "voting", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.voting_neutral, "method 'voting'");
    view7f09024c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voting(Utils.castParam(p0, "doClick", 0, "voting", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.voting_positive, "method 'voting'");
    view7f09024d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voting(Utils.castParam(p0, "doClick", 0, "voting", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.voting_very_positive, "method 'voting'");
    view7f090250 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voting(Utils.castParam(p0, "doClick", 0, "voting", 0, ImageButton.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared first, so a second unbind throws instead of touching the already
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners stops the buttons from holding a reference to the dialog.
    view7f09024f.setOnClickListener(null);
    view7f09024f = null;
    view7f09024b.setOnClickListener(null);
    view7f09024b = null;
    view7f09024c.setOnClickListener(null);
    view7f09024c = null;
    view7f09024d.setOnClickListener(null);
    view7f09024d = null;
    view7f090250.setOnClickListener(null);
    view7f090250 = null;
  }
}
