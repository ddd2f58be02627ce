/*
 * Binds the fragment_remove_brush layout, a ConstraintLayout root holding top and bottom bars, a
 * FrameLayout container, six image views and a brush-size SeekBar. Both inflate overloads end in
 * bind, which finds every required child by ID in a fixed order and then builds the holder with
 * final fields. The root is exposed twice, through getRoot and as clRemoveBrushFragment, and both
 * refer to the same view object.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysalor.dazhi.R;

public final class FragmentRemoveBrushBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBottomBar;

  /**
   * This is the same object as rootView. bind assigns it from the root instead of searching for
   * it.
   */
  @NonNull
  public final ConstraintLayout clRemoveBrushFragment;

  @NonNull
  public final ConstraintLayout clTopBar;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivExport;

  @NonNull
  public final AppCompatImageView ivGallery;

  @NonNull
  public final AppCompatImageView ivRedo;

  @NonNull
  public final AppCompatImageView ivTutorial;

  @NonNull
  public final AppCompatImageView ivUndo;

  @NonNull
  public final SeekBar sbBrushSize;

  private FragmentRemoveBrushBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBottomBar, @NonNull ConstraintLayout clRemoveBrushFragment,
      @NonNull ConstraintLayout clTopBar, @NonNull FrameLayout flContainer,
      @NonNull AppCompatImageView ivClose, @NonNull AppCompatImageView ivExport,
      @NonNull AppCompatImageView ivGallery, @NonNull AppCompatImageView ivRedo,
      @NonNull AppCompatImageView ivTutorial, @NonNull AppCompatImageView ivUndo,
      @NonNull SeekBar sbBrushSize) {
    this.rootView = rootView;
    this.clBottomBar = clBottomBar;
    this.clRemoveBrushFragment = clRemoveBrushFragment;
    this.clTopBar = clTopBar;
    this.flContainer = flContainer;
    this.ivClose = ivClose;
    this.ivExport = ivExport;
    this.ivGallery = ivGallery;
    this.ivRedo = ivRedo;
    this.ivTutorial = ivTutorial;
    this.ivUndo = ivUndo;
    this.sbBrushSize = sbBrushSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemoveBrushBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRemoveBrushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater derive layout params from it, and addView
    // below keeps those params. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_remove_brush, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemoveBrushBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so a break out of the block leaves the missing
    // view's ID here for the error message.
    int id;
    // Lookups run in declaration order and stop at the first null. If several views are absent,
    // only the earliest one is reported.
    missingId: {
      id = R.id.cl_bottom_bar;
      ConstraintLayout clBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (clBottomBar == null) {
        break missingId;
      }

      // findChildViewById searches only below the view it is given, so the root's own ID could
      // never be found that way and the root is cast instead. The cast throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      ConstraintLayout clRemoveBrushFragment = (ConstraintLayout) rootView;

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

      id = R.id.iv_redo;
      AppCompatImageView ivRedo = ViewBindings.findChildViewById(rootView, id);
      if (ivRedo == null) {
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

      id = R.id.sb_brush_size;
      SeekBar sbBrushSize = ViewBindings.findChildViewById(rootView, id);
      if (sbBrushSize == null) {
        break missingId;
      }

      return new FragmentRemoveBrushBinding((ConstraintLayout) rootView, clBottomBar,
          clRemoveBrushFragment, clTopBar, flContainer, ivClose, ivExport, ivGallery, ivRedo,
          ivTutorial, ivUndo, sbBrushSize);
    }
    // getResourceName turns the numeric ID into its package:type/name form so the message names
    // the view. For example, an absent iv_undo gives a message ending in id/iv_undo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
