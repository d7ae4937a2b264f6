/*
 * Binds the exercise navigation widget's two labels and wires its main and next button ids to the
 * widget's tap handlers. The two button views are kept in fields so that unbind can remove their
 * listeners. Binding fails if an id is missing, and unbind can run only once.
 */
package com.jallafen.android.common.fragments.workouts.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;

public class LogExercisesNavWidgetView_ViewBinding implements Unbinder {
  private LogExercisesNavWidgetView target;

  /**
   * Kept only so unbind can detach this button's click listener.
   */
  private View mainButtonView;

  private View nextButtonView;

  @UiThread
  public LogExercisesNavWidgetView_ViewBinding(LogExercisesNavWidgetView target) {
    this(target, target);
  }

  @UiThread
  public LogExercisesNavWidgetView_ViewBinding(final LogExercisesNavWidgetView target,
      View source) {
    this.target = target;

    View view;
    target.nameLabelView = Utils.findRequiredViewAsType(source, R.id.nameLabelView, "field 'nameLabelView'", TextView.class);
    target.nextLabelView = Utils.findRequiredViewAsType(source, R.id.nextLabelView, "field 'nextLabelView'", TextView.class);
    // The quoted method name is used in the error message if the button id is not in the layout.
    view = Utils.findRequiredView(source, R.id.mainButtonView, "method 'handleMainButtonTap'");
    mainButtonView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks, so a quick double tap calls the
    // handler once.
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
    LogExercisesNavWidgetView target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabelView = null;
    target.nextLabelView = null;

    // Removing the listeners stops them from keeping the widget alive through the button views.
    mainButtonView.setOnClickListener(null);
    mainButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
