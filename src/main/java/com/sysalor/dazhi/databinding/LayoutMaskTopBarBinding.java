/*
 * Inflates or binds a top-bar layout with a ConstraintLayout root. It looks up a nested
 * ConstraintLayout, an image view and a text view by ID, and keeps them with the root in final
 * fields. inflate hands the new view to bind, which throws on the first missing child, so no field
 * of a returned binding is null. clMaskTopBar is the root itself.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysalor.dazhi.R;

public final class LayoutMaskTopBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMaskExit;

  @NonNull
  public final ConstraintLayout clMaskTopBar;

  @NonNull
  public final AppCompatImageView ivExit;

  @NonNull
  public final AppCompatTextView tvExit;

  private LayoutMaskTopBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMaskExit, @NonNull ConstraintLayout clMaskTopBar,
      @NonNull AppCompatImageView ivExit, @NonNull AppCompatTextView tvExit) {
    this.rootView = rootView;
    this.clMaskExit = clMaskExit;
    this.clMaskTopBar = clMaskTopBar;
    this.ivExit = ivExit;
    this.tvExit = tvExit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMaskTopBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMaskTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given only for layout params. addView below does the attaching, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_mask_top_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMaskTopBarBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      // Lookup order is cl_mask_exit, iv_exit, tv_exit; the first absent one is the ID reported.
      id = R.id.cl_mask_exit;
      ConstraintLayout clMaskExit = ViewBindings.findChildViewById(rootView, id);
      if (clMaskExit == null) {
        break missingId;
      }

      // Uses the root view directly, so getRoot and clMaskTopBar return the same object. A root of
      // another type throws ClassCastException.
      ConstraintLayout clMaskTopBar = (ConstraintLayout) rootView;

      id = R.id.iv_exit;
      AppCompatImageView ivExit = ViewBindings.findChildViewById(rootView, id);
      if (ivExit == null) {
        break missingId;
      }

      id = R.id.tv_exit;
      AppCompatTextView tvExit = ViewBindings.findChildViewById(rootView, id);
      if (tvExit == null) {
        break missingId;
      }

      return new LayoutMaskTopBarBinding((ConstraintLayout) rootView, clMaskExit, clMaskTopBar,
          ivExit, tvExit);
    }
    // getResourceName gives the full name of the ID left in id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
