/*
 * Binds the ShareWorkoutFragment view fields from the inflated layout and wires the share and next
 * buttons to the fragment's tap handlers. unbind reverses both steps. Base-class bindings are
 * handled by the superclass constructor and unbind.
 */
package com.jallafen.android.common.fragments.workouts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.ScreenFragment_ViewBinding;
import com.jallafen.android.common.fragments.workouts.views.ShareWorkoutStatsView;

public class ShareWorkoutFragment_ViewBinding extends ScreenFragment_ViewBinding {
  /**
   * Set to null by unbind, which also marks the binding as cleared.
   */
  private ShareWorkoutFragment target;

  /**
   * Kept so unbind can remove the click listener from this button.
   */
  private View shareButtonView;

  private View nextButtonView;

  public ShareWorkoutFragment_ViewBinding(final ShareWorkoutFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type. The
    // description string is used in that error message.
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.backgroundImageView, "field 'backgroundImageView'", ImageView.class);
    target.workoutNameLabelView = Utils.findRequiredViewAsType(source, R.id.workoutNameLabelView, "field 'workoutNameLabelView'", TextView.class);
    target.statsView = Utils.findRequiredViewAsType(source, R.id.statsView, "field 'statsView'", ShareWorkoutStatsView.class);
    target.buttonsWrapperView = Utils.findRequiredView(source, R.id.buttonsWrapperView, "field 'buttonsWrapperView'");
    View view;
    view = Utils.findRequiredView(source, R.id.shareButtonView, "method 'handleShareButtonViewTap'");
    shareButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not share twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleShareButtonViewTap();
      }
    });
    view = Utils.findRequiredView(source, R.id.nextButtonView, "method 'handleNextButtonViewTap'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleNextButtonViewTap();
      }
    });
  }

  @Override
  public void unbind() {
    ShareWorkoutFragment target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundImageView = null;
    target.workoutNameLabelView = null;
    target.statsView = null;
    target.buttonsWrapperView = null;

    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    // The base bindings are cleared after this class's own.
    super.unbind();
  }
}
