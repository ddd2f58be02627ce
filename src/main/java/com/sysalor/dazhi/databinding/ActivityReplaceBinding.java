/*
 * Gives typed references to the views of the activity_replace layout, including two included bars
 * held as their own bindings, a seek bar and a ViewStub that can be inflated later. inflate builds
 * the layout, and bind resolves 18 ids in a fixed order under the root, wrapping each included bar
 * as it is found, then passes everything to the private constructor. bind throws a
 * NullPointerException naming the first id it cannot find, so any binding that is returned has
 * every field set.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysalor.dazhi.R;
import com.sysalor.dazhi.mvvm.ui.view.LottieLoadingView;

public final class ActivityReplaceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBottomBar;

  @NonNull
  public final ConstraintLayout clOperation;

  @NonNull
  public final ConstraintLayout clOptions;

  @NonNull
  public final ConstraintLayout clProcessLoading;

  @NonNull
  public final ConstraintLayout clTopBar;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final FrameLayout flMaterial;

  /**
   * Included layouts are stored as their own bindings rather than as views, so the views inside
   * each bar are reached through includedMaskBottomBar and includedMaskTopBar.
   */
  @NonNull
  public final LayoutMaskBottomBarBinding includedMaskBottomBar;

  @NonNull
  public final LayoutMaskTopBarBinding includedMaskTopBar;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivExport;

  @NonNull
  public final AppCompatImageView ivGallery;

  @NonNull
  public final AppCompatImageView ivOpIcon;

  @NonNull
  public final AppCompatImageView ivTutorial;

  @NonNull
  public final LinearLayout llMask;

  @NonNull
  public final LottieLoadingView llvLoading;

  @NonNull
  public final SeekBar seekBar;

  /**
   * Holds the stub, not what it inflates. ViewStub.inflate replaces the stub in the tree with the
   * loaded layout, so views from that layout have to be found from its return value, since this
   * class has no fields for them.
   */
  @NonNull
  public final ViewStub vsMask;

  private ActivityReplaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBottomBar, @NonNull ConstraintLayout clOperation,
      @NonNull ConstraintLayout clOptions, @NonNull ConstraintLayout clProcessLoading,
      @NonNull ConstraintLayout clTopBar, @NonNull FrameLayout flContainer,
      @NonNull FrameLayout flMaterial,
      @NonNull LayoutMaskBottomBarBinding includedMaskBottomBar,
      @NonNull LayoutMaskTopBarBinding includedMaskTopBar, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivExport, @NonNull AppCompatImageView ivGallery,
      @NonNull AppCompatImageView ivOpIcon, @NonNull AppCompatImageView ivTutorial,
      @NonNull LinearLayout llMask, @NonNull LottieLoadingView llvLoading, @NonNull SeekBar seekBar,
      @NonNull ViewStub vsMask) {
    this.rootView = rootView;
    this.clBottomBar = clBottomBar;
    this.clOperation = clOperation;
    this.clOptions = clOptions;
    this.clProcessLoading = clProcessLoading;
    this.clTopBar = clTopBar;
    this.flContainer = flContainer;
    this.flMaterial = flMaterial;
    this.includedMaskBottomBar = includedMaskBottomBar;
    this.includedMaskTopBar = includedMaskTopBar;
    this.ivClose = ivClose;
    this.ivExport = ivExport;
    this.ivGallery = ivGallery;
    this.ivOpIcon = ivOpIcon;
    this.ivTutorial = ivTutorial;
    this.llMask = llMask;
    this.llvLoading = llvLoading;
    this.seekBar = seekBar;
    this.vsMask = vsMask;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReplaceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReplaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the layout; a given parent only provides layout params, so the
    // result is the inflated root itself.
    View root = inflater.inflate(R.layout.activity_replace, parent, false);
    // parent has to be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReplaceBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the error can name it.
    int id;
    // Each lookup first sets id, so a break carries the failing id out of the block. For example,
    // with the first seven views present and included_mask_bottom_bar absent, the block exits at
    // the eighth check and neither included layout is bound.
    missingId: {
      id = R.id.cl_bottom_bar;
      ConstraintLayout clBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (clBottomBar == null) {
        break missingId;
      }

      id = R.id.cl_operation;
      ConstraintLayout clOperation = ViewBindings.findChildViewById(rootView, id);
      if (clOperation == null) {
        break missingId;
      }

      id = R.id.cl_options;
      ConstraintLayout clOptions = ViewBindings.findChildViewById(rootView, id);
      if (clOptions == null) {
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

      id = R.id.fl_material;
      FrameLayout flMaterial = ViewBindings.findChildViewById(rootView, id);
      if (flMaterial == null) {
        break missingId;
      }

      id = R.id.included_mask_bottom_bar;
      View includedMaskBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (includedMaskBottomBar == null) {
        break missingId;
      }
      // The included root is wrapped right after it is found, so LayoutMaskBottomBarBinding.bind
      // runs before the top bar lookup, and any exception it throws leaves this method directly.
      LayoutMaskBottomBarBinding binding_includedMaskBottomBar = LayoutMaskBottomBarBinding.bind(includedMaskBottomBar);

      id = R.id.included_mask_top_bar;
      View includedMaskTopBar = ViewBindings.findChildViewById(rootView, id);
      if (includedMaskTopBar == null) {
        break missingId;
      }
      // The top bar is wrapped the same way, ahead of the image view lookups.
      LayoutMaskTopBarBinding binding_includedMaskTopBar = LayoutMaskTopBarBinding.bind(includedMaskTopBar);

      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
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

      id = R.id.iv_op_icon;
      AppCompatImageView ivOpIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivOpIcon == null) {
        break missingId;
      }

      id = R.id.iv_tutorial;
      AppCompatImageView ivTutorial = ViewBindings.findChildViewById(rootView, id);
      if (ivTutorial == null) {
        break missingId;
      }

      id = R.id.ll_mask;
      LinearLayout llMask = ViewBindings.findChildViewById(rootView, id);
      if (llMask == null) {
        break missingId;
      }

      id = R.id.llv_loading;
      LottieLoadingView llvLoading = ViewBindings.findChildViewById(rootView, id);
      if (llvLoading == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.vs_mask;
      // This lookup needs vs_mask to still be an uninflated ViewStub in the tree, since inflating
      // replaces the stub; bind therefore has to run before the stub is inflated.
      ViewStub vsMask = ViewBindings.findChildViewById(rootView, id);
      if (vsMask == null) {
        break missingId;
      }

      // Reached only when all 18 lookups succeed; the cast requires the bound root to be a
      // ConstraintLayout.
      return new ActivityReplaceBinding((ConstraintLayout) rootView, clBottomBar, clOperation,
          clOptions, clProcessLoading, clTopBar, flContainer, flMaterial,
          binding_includedMaskBottomBar, binding_includedMaskTopBar, ivClose, ivExport, ivGallery,
          ivOpIcon, ivTutorial, llMask, llvLoading, seekBar, vsMask);
    }
    // Reached only through a break. The failing id's resource name goes into the message, and no
    // partial binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
