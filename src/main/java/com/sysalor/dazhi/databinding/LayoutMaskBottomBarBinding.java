/*
 * Inflates or binds a bar layout whose root is a ConstraintLayout, and gathers four
 * ConstraintLayouts, three image views and three text views into one holder with final fields.
 * Both inflate overloads end in bind, which searches the root for each child by ID in a fixed
 * order and throws NullPointerException naming the first ID it cannot find. clMask is not looked
 * up: it is the root itself, so it and getRoot return the same object.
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

public final class LayoutMaskBottomBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clEraser;

  /**
   * Holds the root view, not a child; bind fills it with the cast rootView.
   */
  @NonNull
  public final ConstraintLayout clMask;

  @NonNull
  public final ConstraintLayout clReset;

  @NonNull
  public final ConstraintLayout clRestore;

  @NonNull
  public final AppCompatImageView ivEraser;

  @NonNull
  public final AppCompatImageView ivReset;

  @NonNull
  public final AppCompatImageView ivRestore;

  @NonNull
  public final AppCompatTextView tvEraser;

  @NonNull
  public final AppCompatTextView tvReset;

  @NonNull
  public final AppCompatTextView tvRestore;

  private LayoutMaskBottomBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clEraser, @NonNull ConstraintLayout clMask,
      @NonNull ConstraintLayout clReset, @NonNull ConstraintLayout clRestore,
      @NonNull AppCompatImageView ivEraser, @NonNull AppCompatImageView ivReset,
      @NonNull AppCompatImageView ivRestore, @NonNull AppCompatTextView tvEraser,
      @NonNull AppCompatTextView tvReset, @NonNull AppCompatTextView tvRestore) {
    this.rootView = rootView;
    this.clEraser = clEraser;
    this.clMask = clMask;
    this.clReset = clReset;
    this.clRestore = clRestore;
    this.ivEraser = ivEraser;
    this.ivReset = ivReset;
    this.ivRestore = ivRestore;
    this.tvEraser = tvEraser;
    this.tvReset = tvReset;
    this.tvRestore = tvRestore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMaskBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMaskBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout params, and attachment is done by hand below.
    // attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_mask_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMaskBottomBarBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      // Checks run cl_eraser, cl_reset, cl_restore, then the three iv_ IDs and the three tv_ IDs.
      // If, say, cl_reset and tv_reset are both missing, id still holds cl_reset when the block is
      // left, so only that one is reported.
      id = R.id.cl_eraser;
      ConstraintLayout clEraser = ViewBindings.findChildViewById(rootView, id);
      if (clEraser == null) {
        break missingId;
      }

      // Taken from the root rather than searched for, so it adds no failure case. The cast throws
      // ClassCastException if the root has another type.
      ConstraintLayout clMask = (ConstraintLayout) rootView;

      id = R.id.cl_reset;
      ConstraintLayout clReset = ViewBindings.findChildViewById(rootView, id);
      if (clReset == null) {
        break missingId;
      }

      id = R.id.cl_restore;
      ConstraintLayout clRestore = ViewBindings.findChildViewById(rootView, id);
      if (clRestore == null) {
        break missingId;
      }

      id = R.id.iv_eraser;
      AppCompatImageView ivEraser = ViewBindings.findChildViewById(rootView, id);
      if (ivEraser == null) {
        break missingId;
      }

      id = R.id.iv_reset;
      AppCompatImageView ivReset = ViewBindings.findChildViewById(rootView, id);
      if (ivReset == null) {
        break missingId;
      }

      id = R.id.iv_restore;
      AppCompatImageView ivRestore = ViewBindings.findChildViewById(rootView, id);
      if (ivRestore == null) {
        break missingId;
      }

      id = R.id.tv_eraser;
      AppCompatTextView tvEraser = ViewBindings.findChildViewById(rootView, id);
      if (tvEraser == null) {
        break missingId;
      }

      id = R.id.tv_reset;
      AppCompatTextView tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      id = R.id.tv_restore;
      AppCompatTextView tvRestore = ViewBindings.findChildViewById(rootView, id);
      if (tvRestore == null) {
        break missingId;
      }

      // The root is cast a second time here for the private field; both casts yield the same
      // object as clMask.
      return new LayoutMaskBottomBarBinding((ConstraintLayout) rootView, clEraser, clMask, clReset,
          clRestore, ivEraser, ivReset, ivRestore, tvEraser, tvReset, tvRestore);
    }
    // The saved ID is turned into its resource name so the exception names the missing view, not a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
