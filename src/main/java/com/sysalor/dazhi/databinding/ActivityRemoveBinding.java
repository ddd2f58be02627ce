/*
 * Gives typed references to the views of the activity_remove layout, a mix of containers, image,
 * text and animation views plus one included loading layout. inflate builds the layout, and bind
 * looks up 21 ids in a fixed order under the root, wrapping the included one in its own
 * LayoutLoadingBinding, before the private constructor stores them. A missing id ends bind with a
 * NullPointerException naming it, so a returned binding holds all of its views.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.sysalor.dazhi.R;
import com.sysalor.dazhi.mvvm.ui.view.LottieLoadingView;

/**
 * Each field is final and non-null because the constructor is private and is only called from bind
 * after every lookup has passed.
 */
public final class ActivityRemoveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBottomBar;

  @NonNull
  public final ConstraintLayout clProcess;

  @NonNull
  public final ConstraintLayout clProcessLoading;

  @NonNull
  public final ConstraintLayout clTopBar;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final AppCompatImageView ivCancel;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivCompare;

  @NonNull
  public final AppCompatImageView ivExport;

  @NonNull
  public final AppCompatImageView ivGallery;

  @NonNull
  public final AppCompatImageView ivLoadingClose;

  @NonNull
  public final AppCompatImageView ivRedo;

  @NonNull
  public final AppCompatImageView ivStar;

  @NonNull
  public final AppCompatImageView ivTutorial;

  @NonNull
  public final AppCompatImageView ivUndo;

  @NonNull
  public final LottieAnimationView lavDots;

  @NonNull
  public final LottieLoadingView llvLoading;

  @NonNull
  public final AppCompatTextView tvProcess;

  @NonNull
  public final AppCompatTextView tvTips;

  /**
   * Unlike the other fields, this holds a nested binding for the included loading layout, so that
   * layout's own views are reached through viewLoading rather than directly on this class.
   */
  @NonNull
  public final LayoutLoadingBinding viewLoading;

  /**
   * Typed as plain View, so only View methods such as visibility changes are available without a
   * cast.
   */
  @NonNull
  public final View viewMask;

  private ActivityRemoveBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBottomBar, @NonNull ConstraintLayout clProcess,
      @NonNull ConstraintLayout clProcessLoading, @NonNull ConstraintLayout clTopBar,
      @NonNull FrameLayout flContainer, @NonNull AppCompatImageView ivCancel,
      @NonNull AppCompatImageView ivClose, @NonNull AppCompatImageView ivCompare,
      @NonNull AppCompatImageView ivExport, @NonNull AppCompatImageView ivGallery,
      @NonNull AppCompatImageView ivLoadingClose, @NonNull AppCompatImageView ivRedo,
      @NonNull AppCompatImageView ivStar, @NonNull AppCompatImageView ivTutorial,
      @NonNull AppCompatImageView ivUndo, @NonNull LottieAnimationView lavDots,
      @NonNull LottieLoadingView llvLoading, @NonNull AppCompatTextView tvProcess,
      @NonNull AppCompatTextView tvTips, @NonNull LayoutLoadingBinding viewLoading,
      @NonNull View viewMask) {
    this.rootView = rootView;
    this.clBottomBar = clBottomBar;
    this.clProcess = clProcess;
    this.clProcessLoading = clProcessLoading;
    this.clTopBar = clTopBar;
    this.flContainer = flContainer;
    this.ivCancel = ivCancel;
    this.ivClose = ivClose;
    this.ivCompare = ivCompare;
    this.ivExport = ivExport;
    this.ivGallery = ivGallery;
    this.ivLoadingClose = ivLoadingClose;
    this.ivRedo = ivRedo;
    this.ivStar = ivStar;
    this.ivTutorial = ivTutorial;
    this.ivUndo = ivUndo;
    this.lavDots = lavDots;
    this.llvLoading = llvLoading;
    this.tvProcess = tvProcess;
    this.tvTips = tvTips;
    this.viewLoading = viewLoading;
    this.viewMask = viewMask;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoveBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; a non-null parent only lends its layout params, which
    // keeps the returned root as the inflated ConstraintLayout instead of the parent.
    View root = inflater.inflate(R.layout.activity_remove, parent, false);
    // A true attachToParent needs a non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoveBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the error can name it.
    int id;
    // id is updated before every lookup, so on a break it still holds the id that failed. For
    // example, with cl_bottom_bar through iv_cancel present and iv_close absent, the block exits
    // at the seventh check and the message names iv_close.
    missingId: {
      id = R.id.cl_bottom_bar;
      ConstraintLayout clBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (clBottomBar == null) {
        break missingId;
      }

      id = R.id.cl_process;
      ConstraintLayout clProcess = ViewBindings.findChildViewById(rootView, id);
      if (clProcess == null) {
        break missingId;
      }

      id = R.id.cl_process_loading;
      ConstraintLayout clProcessLoading = ViewBindings.findChildViewById(rootView, id);
      if (clProcessLoading == null) {
        break missingId;
      }

      id = R.id.cl_top_bar;
      ConstraintLayout clTopBar = ViewBindings.findChildViewById(rootView, id);
      if (clTopBar == null) {
        break missingId;
      }

      id = R.id.fl_container;
      FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.iv_cancel;
      AppCompatImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_compare;
      AppCompatImageView ivCompare = ViewBindings.findChildViewById(rootView, id);
      if (ivCompare == null) {
        break missingId;
      }

      id = R.id.iv_export;
      AppCompatImageView ivExport = ViewBindings.findChildViewById(rootView, id);
      if (ivExport == null) {
        break missingId;
      }

      id = R.id.iv_gallery;
      AppCompatImageView ivGallery = ViewBindings.findChildViewById(rootView, id);
      if (ivGallery == null) {
        break missingId;
      }

      id = R.id.iv_loading_close;
      AppCompatImageView ivLoadingClose = ViewBindings.findChildViewById(rootView, id);
      if (ivLoadingClose == null) {
        break missingId;
      }

      id = R.id.iv_redo;
      AppCompatImageView ivRedo = ViewBindings.findChildViewById(rootView, id);
      if (ivRedo == null) {
        break missingId;
      }

      id = R.id.iv_star;
      AppCompatImageView ivStar = ViewBindings.findChildViewById(rootView, id);
      if (ivStar == null) {
        break missingId;
      }

      id = R.id.iv_tutorial;
      AppCompatImageView ivTutorial = ViewBindings.findChildViewById(rootView, id);
      if (ivTutorial == null) {
        break missingId;
      }

      id = R.id.iv_undo;
      AppCompatImageView ivUndo = ViewBindings.findChildViewById(rootView, id);
      if (ivUndo == null) {
        break missingId;
      }

      id = R.id.lav_dots;
      LottieAnimationView lavDots = ViewBindings.findChildViewById(rootView, id);
      if (lavDots == null) {
        break missingId;
      }

      id = R.id.llv_loading;
      // findChildViewById is generic, so the cast to LottieLoadingView happens at this assignment.
      // A view with this id but of another type throws ClassCastException here instead of breaking
      // out of the block.
      LottieLoadingView llvLoading = ViewBindings.findChildViewById(rootView, id);
      if (llvLoading == null) {
        break missingId;
      }

      id = R.id.tv_process;
      AppCompatTextView tvProcess = ViewBindings.findChildViewById(rootView, id);
      if (tvProcess == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      AppCompatTextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.view_loading;
      View viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }
      // The included view is wrapped at once, before view_mask is checked, so any exception from
      // LayoutLoadingBinding.bind leaves this method ahead of the missing-id path.
      LayoutLoadingBinding binding_viewLoading = LayoutLoadingBinding.bind(viewLoading);

      id = R.id.view_mask;
      View viewMask = ViewBindings.findChildViewById(rootView, id);
      if (viewMask == null) {
        break missingId;
      }

      // Reached only after all 21 lookups succeed; the cast requires the bound root to be a
      // ConstraintLayout.
      return new ActivityRemoveBinding((ConstraintLayout) rootView, clBottomBar, clProcess,
          clProcessLoading, clTopBar, flContainer, ivCancel, ivClose, ivCompare, ivExport,
          ivGallery, ivLoadingClose, ivRedo, ivStar, ivTutorial, ivUndo, lavDots, llvLoading,
          tvProcess, tvTips, binding_viewLoading, viewMask);
    }
    // Reached only by a break. The resource name of the failed id goes into the message, and the
    // exception keeps a partial binding from ever being returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
