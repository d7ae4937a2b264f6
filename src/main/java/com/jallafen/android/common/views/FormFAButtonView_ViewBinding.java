/*
 * Wires FormFAButtonView to its layout. The constructor fills its textView field and hooks the
 * buttonView clicks, and unbind undoes both, exactly once per binding.
 */
package com.jallafen.android.common.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;
import com.jallafen.android.common.R;

/**
 * Binds the icon title of FormFAButtonView and routes buttonView's clicks to handleButtonTap;
 * unbind reverses both.
 */
public class FormFAButtonView_ViewBinding implements Unbinder {
  private FormFAButtonView target;

  private View buttonViewSource;

  public FormFAButtonView_ViewBinding(FormFAButtonView target) {
    this(target, target);
  }

  public FormFAButtonView_ViewBinding(final FormFAButtonView target, View source) {
    this.target = target;

    View view;
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", IconTextView.class);
    view = Utils.findRequiredView(source, R.id.buttonView, "method 'handleButtonTap'");
    buttonViewSource = view;
    // DebouncingOnClickListener drops clicks that come right after one it has just handled, so a
    // quick double tap calls handleButtonTap once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleButtonTap();
      }
    });
  }

  @Override
  public void unbind() {
    FormFAButtonView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;

    // The listener captures target, so it is removed here rather than only dropping the reference;
    // otherwise taps after unbind would still reach the view.
    buttonViewSource.setOnClickListener(null);
    buttonViewSource = null;
  }
}
