/*
 * Binds FormEditTextView's five view fields to their ids under the given root. unbind nulls them
 * all and drops the target, and calling it a second time throws.
 */
package com.jallafen.android.common.views;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.joanzapata.iconify.widget.IconTextView;

public class FormEditTextView_ViewBinding implements Unbinder {
  private FormEditTextView target;

  public FormEditTextView_ViewBinding(FormEditTextView target) {
    // Uses the target itself as the root for the lookups.
    this(target, target);
  }

  public FormEditTextView_ViewBinding(FormEditTextView target, View source) {
    this.target = target;

    // Each required lookup throws when the id is missing or, for the typed ones, when the view has
    // the wrong class.
    target.leftWrapperView = Utils.findRequiredViewAsType(source, R.id.leftWrapperView, "field 'leftWrapperView'", LinearLayout.class);
    target.leftImageTextView = Utils.findRequiredViewAsType(source, R.id.leftImageTextView, "field 'leftImageTextView'", IconTextView.class);
    // Bound as a plain View, so any view type is accepted for the separator.
    target.leftSeparatorView = Utils.findRequiredView(source, R.id.leftSeparatorView, "field 'leftSeparatorView'");
    target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.textInputLayout, "field 'textInputLayout'", TextInputLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    FormEditTextView target = this.target;
    // target is cleared before the fields, so a repeated unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftWrapperView = null;
    target.leftImageTextView = null;
    target.leftSeparatorView = null;
    target.textInputLayout = null;
    target.editText = null;
  }
}
