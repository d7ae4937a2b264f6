/*
 * Connects SignupFragment to its inflated view. The constructor, run by ButterKnife.bind in
 * onCreateView, resolves the five form containers and two buttons into the fragment's protected
 * fields. It also routes clicks on the signup, login and toolbar back-arrow views to the matching
 * handlers. unbind clears those fields and listeners, and it throws if called a second time.
 */
package com.jallafen.android.common.fragments.splash;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.jallafen.android.common.views.FormEditTextView;

public class SignupFragment_ViewBinding implements Unbinder {
  private SignupFragment target;

  private View signupClickView;
  private View loginClickView;
  private View toolBarBackArrowClickView;

  /**
   * A missing id or wrong view type makes the findRequired call throw, with the field or method
   * named in the message.
   */
  public SignupFragment_ViewBinding(final SignupFragment target, View source) {
    this.target = target;

    View view;
    target.emailContainerView = Utils.findRequiredViewAsType(source, R.id.emailContainerView, "field 'emailContainerView'", FormEditTextView.class);
    target.firstNameContainerView = Utils.findRequiredViewAsType(source, R.id.firstNameContainerView, "field 'firstNameContainerView'", FormEditTextView.class);
    target.lastNameContainerView = Utils.findRequiredViewAsType(source, R.id.lastNameContainerView, "field 'lastNameContainerView'", FormEditTextView.class);
    target.passwordContainerView = Utils.findRequiredViewAsType(source, R.id.passwordContainerView, "field 'passwordContainerView'", FormEditTextView.class);
    target.repeatPasswordContainerView = Utils.findRequiredViewAsType(source, R.id.repeatPasswordContainerView, "field 'repeatPasswordContainerView'", FormEditTextView.class);
    view = Utils.findRequiredView(source, R.id.signupButton, "field 'signupButton' and method 'handleSignupButtonTap'");
    target.signupButton = Utils.castView(view, R.id.signupButton, "field 'signupButton'", Button.class);
    signupClickView = view;
    // DebouncingOnClickListener ignores rapid repeated clicks, so a double tap sends one signup
    // attempt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSignupButtonTap();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'handleLoginButtonTap'");
    target.loginButton = Utils.castView(view, R.id.loginButton, "field 'loginButton'", Button.class);
    loginClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleLoginButtonTap();
      }
    });
    // The back arrow is bound only for its click, and the fragment has no field for it. Only its
    // view is kept here, so unbind can clear the listener.
    view = Utils.findRequiredView(source, R.id.toolBarBackArrowButton, "method 'handleToolBarBackArrowButtonTap'");
    toolBarBackArrowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleToolBarBackArrowButtonTap();
      }
    });
  }

  @Override
  public void unbind() {
    SignupFragment target = this.target;
    // A second unbind finds target null and throws, so the clearing runs at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailContainerView = null;
    target.firstNameContainerView = null;
    target.lastNameContainerView = null;
    target.passwordContainerView = null;
    target.repeatPasswordContainerView = null;
    target.signupButton = null;
    target.loginButton = null;

    // Listeners are removed through the kept click views, because the fragment's button fields are
    // already null at this point and the back arrow never had a field.
    signupClickView.setOnClickListener(null);
    signupClickView = null;
    loginClickView.setOnClickListener(null);
    loginClickView = null;
    toolBarBackArrowClickView.setOnClickListener(null);
    toolBarBackArrowClickView = null;
  }
}
