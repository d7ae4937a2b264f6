/*
 * Wires a LogWorkoutNavWidgetView to its layout with ButterKnife. The constructor looks up four
 * required child views and stores them in the target's fields. It also attaches debounced click
 * listeners that forward taps on the main and next buttons to the target's handler methods. unbind
 * reverses all of this and may run only once per binding.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class LogWorkoutNavWidgetView_ViewBinding implements Unbinder {
  private LogWorkoutNavWidgetView target;

  /**
   * Kept so unbind can detach the click listener, because the target has no field for this button.
   */
  private View mainButtonView;

  private View nextButtonView;

  @UiThread
  public LogWorkoutNavWidgetView_ViewBinding(LogWorkoutNavWidgetView target) {
    // With no separate source, the lookups run against the target view itself.
    this(target, target);
  }

  @UiThread
  public LogWorkoutNavWidgetView_ViewBinding(final LogWorkoutNavWidgetView target, View source) {
    this.target = target;

    View view;
    target.nameLabelView = Utils.findRequiredViewAsType(source, R.id.nameLabelView, "field 'nameLabelView'", TextView.class);
    target.descriptionLabelView = Utils.findRequiredViewAsType(source, R.id.descriptionLabelView, "field 'descriptionLabelView'", TextView.class);
    target.exerciseImageView = Utils.findRequiredViewAsType(source, R.id.exerciseImageView, "field 'exerciseImageView'", ImageView.class);
    target.nextLabelView = Utils.findRequiredViewAsType(source, R.id.nextLabelView, "field 'nextLabelView'", TextView.class);
    // A missing required view throws here, and the quoted text names the field or method in the
    // error message.
    view = Utils.findRequiredView(source, R.id.mainButtonView, "method 'handleMainButtonTap'");
    mainButtonView = view;
    // The debouncing listener drops repeat taps that arrive before it re-enables itself, so one
    // double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleMainButtonTap();
      }
    });
    view = Utils.findRequiredView(source, R.id.nextButtonView, "method 'handleNextButtonTap'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleNextButtonTap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LogWorkoutNavWidgetView target = this.target;
    // A second call fails fast because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabelView = null;
    target.descriptionLabelView = null;
    target.exerciseImageView = null;
    target.nextLabelView = null;

    // The listeners are removed so the buttons no longer hold the anonymous classes, which
    // reference the target.
    mainButtonView.setOnClickListener(null);
    mainButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
