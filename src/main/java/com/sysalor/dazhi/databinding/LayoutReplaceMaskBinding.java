/*
 * Inflates or binds a layout with a ConstraintLayout root and finds a FrameLayout and a
 * RobotoMediumTextView under it, returning them in a holder with final fields. Both inflate
 * overloads pass through bind, so a missing child ends in an exception instead of a null field.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beldarex.view.RobotoMediumTextView;
import com.sysalor.dazhi.R;

public final class LayoutReplaceMaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flMask;

  @NonNull
  public final RobotoMediumTextView tvMaskTip;

  private LayoutReplaceMaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flMask, @NonNull RobotoMediumTextView tvMaskTip) {
    this.rootView = rootView;
    this.flMask = flMask;
    this.tvMaskTip = tvMaskTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReplaceMaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReplaceMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done by addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_replace_mask, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReplaceMaskBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      // fl_mask is checked before tv_mask_tip, so if both are absent the message names fl_mask.
      id = R.id.fl_mask;
      FrameLayout flMask = ViewBindings.findChildViewById(rootView, id);
      if (flMask == null) {
        break missingId;
      }

      id = R.id.tv_mask_tip;
      RobotoMediumTextView tvMaskTip = ViewBindings.findChildViewById(rootView, id);
      if (tvMaskTip == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new LayoutReplaceMaskBinding((ConstraintLayout) rootView, flMask, tvMaskTip);
    }
    // The ID left in id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
