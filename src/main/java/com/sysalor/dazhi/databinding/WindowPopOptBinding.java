/*
 * Binds the views of the window_pop_opt layout to typed fields so callers can reach each child
 * without their own lookups. A caller either inflates the layout through one of the inflate
 * overloads or passes an already inflated root to bind. Both paths end in bind, which looks up
 * every required child by ID and builds the holder. The root must be a ConstraintLayout, and if
 * any required child is absent, bind throws instead of returning a partial binding.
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

public final class WindowPopOptBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which satisfies the ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAlpha;

  @NonNull
  public final ConstraintLayout clBlur;

  @NonNull
  public final ConstraintLayout clFeather;

  @NonNull
  public final ConstraintLayout clOffset;

  @NonNull
  public final ConstraintLayout clPopBg;

  @NonNull
  public final ConstraintLayout clSize;

  @NonNull
  public final ConstraintLayout clTol;

  @NonNull
  public final ConstraintLayout clTrans;

  @NonNull
  public final AppCompatImageView ivAlpha;

  @NonNull
  public final AppCompatImageView ivBlur;

  @NonNull
  public final AppCompatImageView ivFeather;

  @NonNull
  public final AppCompatImageView ivOffset;

  /**
   * The only image view here without a matching cl container field.
   */
  @NonNull
  public final AppCompatImageView ivOptIndicate;

  @NonNull
  public final AppCompatImageView ivSize;

  @NonNull
  public final AppCompatImageView ivTol;

  @NonNull
  public final AppCompatImageView ivTrans;

  /**
   * The only text view in the binding.
   */
  @NonNull
  public final AppCompatTextView tvSize;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null before calling this.
   */
  private WindowPopOptBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clAlpha,
      @NonNull ConstraintLayout clBlur, @NonNull ConstraintLayout clFeather,
      @NonNull ConstraintLayout clOffset, @NonNull ConstraintLayout clPopBg,
      @NonNull ConstraintLayout clSize, @NonNull ConstraintLayout clTol,
      @NonNull ConstraintLayout clTrans, @NonNull AppCompatImageView ivAlpha,
      @NonNull AppCompatImageView ivBlur, @NonNull AppCompatImageView ivFeather,
      @NonNull AppCompatImageView ivOffset, @NonNull AppCompatImageView ivOptIndicate,
      @NonNull AppCompatImageView ivSize, @NonNull AppCompatImageView ivTol,
      @NonNull AppCompatImageView ivTrans, @NonNull AppCompatTextView tvSize) {
    this.rootView = rootView;
    this.clAlpha = clAlpha;
    this.clBlur = clBlur;
    this.clFeather = clFeather;
    this.clOffset = clOffset;
    this.clPopBg = clPopBg;
    this.clSize = clSize;
    this.clTol = clTol;
    this.clTrans = clTrans;
    this.ivAlpha = ivAlpha;
    this.ivBlur = ivBlur;
    this.ivFeather = ivFeather;
    this.ivOffset = ivOffset;
    this.ivOptIndicate = ivOptIndicate;
    this.ivSize = ivSize;
    this.ivTol = ivTol;
    this.ivTrans = ivTrans;
    this.tvSize = tvSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root comes back detached and its layout_ attributes are
   * not turned into LayoutParams.
   */
  @NonNull
  public static WindowPopOptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowPopOptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching. The parent is passed only so the root gets LayoutParams
    // generated from it, and attaching is done separately below.
    View root = inflater.inflate(R.layout.window_pop_opt, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true, or this call fails.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowPopOptBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so that after a break the error message can name the
    // exact view that was missing.
    int id;
    // Any failed lookup breaks out of this block, skipping the return and falling through to the
    // throw. Lookups run in a fixed order, so only the first missing view is reported. For
    // example, if both cl_blur and iv_tol are absent, the message names cl_blur.
    missingId: {
      id = R.id.cl_alpha;
      // Returns null when no view with this ID is found under rootView, which triggers the break.
      ConstraintLayout clAlpha = ViewBindings.findChildViewById(rootView, id);
      if (clAlpha == null) {
        break missingId;
      }

      id = R.id.cl_blur;
      ConstraintLayout clBlur = ViewBindings.findChildViewById(rootView, id);
      if (clBlur == null) {
        break missingId;
      }

      id = R.id.cl_feather;
      ConstraintLayout clFeather = ViewBindings.findChildViewById(rootView, id);
      if (clFeather == null) {
        break missingId;
      }

      id = R.id.cl_offset;
      ConstraintLayout clOffset = ViewBindings.findChildViewById(rootView, id);
      if (clOffset == null) {
        break missingId;
      }

      id = R.id.cl_pop_bg;
      ConstraintLayout clPopBg = ViewBindings.findChildViewById(rootView, id);
      if (clPopBg == null) {
        break missingId;
      }

      id = R.id.cl_size;
      ConstraintLayout clSize = ViewBindings.findChildViewById(rootView, id);
      if (clSize == null) {
        break missingId;
      }

      id = R.id.cl_tol;
      ConstraintLayout clTol = ViewBindings.findChildViewById(rootView, id);
      if (clTol == null) {
        break missingId;
      }

      id = R.id.cl_trans;
      ConstraintLayout clTrans = ViewBindings.findChildViewById(rootView, id);
      if (clTrans == null) {
        break missingId;
      }

      id = R.id.iv_alpha;
      AppCompatImageView ivAlpha = ViewBindings.findChildViewById(rootView, id);
      if (ivAlpha == null) {
        break missingId;
      }

      id = R.id.iv_blur;
      AppCompatImageView ivBlur = ViewBindings.findChildViewById(rootView, id);
      if (ivBlur == null) {
        break missingId;
      }

      id = R.id.iv_feather;
      AppCompatImageView ivFeather = ViewBindings.findChildViewById(rootView, id);
      if (ivFeather == null) {
        break missingId;
      }

      id = R.id.iv_offset;
      AppCompatImageView ivOffset = ViewBindings.findChildViewById(rootView, id);
      if (ivOffset == null) {
        break missingId;
      }

      id = R.id.iv_opt_indicate;
      AppCompatImageView ivOptIndicate = ViewBindings.findChildViewById(rootView, id);
      if (ivOptIndicate == null) {
        break missingId;
      }

      id = R.id.iv_size;
      AppCompatImageView ivSize = ViewBindings.findChildViewById(rootView, id);
      if (ivSize == null) {
        break missingId;
      }

      id = R.id.iv_tol;
      AppCompatImageView ivTol = ViewBindings.findChildViewById(rootView, id);
      if (ivTol == null) {
        break missingId;
      }

      id = R.id.iv_trans;
      AppCompatImageView ivTrans = ViewBindings.findChildViewById(rootView, id);
      if (ivTrans == null) {
        break missingId;
      }

      id = R.id.tv_size;
      AppCompatTextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout, even
      // when every child was found.
      return new WindowPopOptBinding((ConstraintLayout) rootView, clAlpha, clBlur, clFeather,
          clOffset, clPopBg, clSize, clTol, clTrans, ivAlpha, ivBlur, ivFeather, ivOffset,
          ivOptIndicate, ivSize, ivTol, ivTrans, tvSize);
    }
    // Turns the numeric ID into its full resource name, so the message is readable rather than a
    // raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break, so id always refers to the first view that could not be found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
