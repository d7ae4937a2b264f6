/*
 * Connects LoginFragment to its inflated view. The constructor, run by ButterKnife.bind in
 * onCreateView, looks up each required view by id, casts it, assigns it to the fragment's
 * protected fields and attaches click listeners that forward to the fragment's handlers. unbind
 * reverses this by clearing those fields and listeners, and it may run only once.
 */
package com.jallafen.android.common.fragments.splash;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.jallafen.android.common.views.FormEditTextView;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  private View loginClickView;
  private View registerClickView;
  private View forgotPasswordClickView;

  /**
   * Each findRequired call throws, with a message naming the field or method, when the id is
   * missing or the view has the wrong type. A layout lacking any of these views therefore cannot
   * be bound.
   */
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    target.emailContainerView = Utils.findRequiredViewAsType(source, R.id.emailContainerView, "field 'emailContainerView'", FormEditTextView.class);
    target.passwordContainerView = Utils.findRequiredViewAsType(source, R.id.passwordContainerView, "field 'passwordContainerView'", FormEditTextView.class);
    view = Utils.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'handleLoginButtonTap'");
    target.loginButton = Utils.castView(view, R.id.loginButton, "field 'loginButton'", Button.class);
    // The clickable view is kept apart from the fragment's field, so unbind can still remove its
    // listener after the field is cleared.
    loginClickView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // runs handleLoginButtonTap once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleLoginButtonTap();
      }
    });
    view = Utils.findRequiredView(source, R.id.registerButton, "field 'registerButton' and method 'handleRegisterButtonTap'");
    target.registerButton = Utils.castView(view, R.id.registerButton, "field 'registerButton'", Button.class);
    registerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleRegisterButtonTap();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgotPasswordButton, "field 'forgotPasswordButton' and method 'handleForgotPasswordButtonTap'");
    target.forgotPasswordButton = Utils.castView(view, R.id.forgotPasswordButton, "field 'forgotPasswordButton'", Button.class);
    forgotPasswordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleForgotPasswordButtonTap();
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind finds target null and throws, so the clearing below runs at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailContainerView = null;
    target.passwordContainerView = null;
    target.loginButton = null;
    target.registerButton = null;
    target.forgotPasswordButton = null;

    loginClickView.setOnClickListener(null);
    loginClickView = null;
    registerClickView.setOnClickListener(null);
    registerClickView = null;
    forgotPasswordClickView.setOnClickListener(null);
    forgotPasswordClickView = null;
  }
}
