/*
 * ButterKnife binding for ProfileFragment. The constructor looks up infoHeaderView in the inflated
 * view and fails if it is absent; unbind clears that field before the base binding unbinds its
 * own.
 */
package com.jallafen.android.common.fragments.account;

import android.view.View;

import butterknife.internal.Utils;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.CollectionFragment_ViewBinding;
import com.jallafen.android.common.fragments.account.views.ProfileInfoHeaderView;

public class ProfileFragment_ViewBinding extends CollectionFragment_ViewBinding {
  private ProfileFragment target;

  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    super(target, source);

    this.target = target;

    target.infoHeaderView = Utils.findRequiredViewAsType(source, R.id.infoHeaderView, "field 'infoHeaderView'", ProfileInfoHeaderView.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // A second unbind throws, because the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.infoHeaderView = null;

    super.unbind();
  }
}
