/*
 * Gives typed fields for the views in the activity_aiphotography layout. inflate builds the view
 * tree from the layout resource and passes its root to bind. bind looks up each of the fourteen
 * required child views by id, and only when all are found does it call the private constructor.
 * Because bind is the only way in, every public field holds a view that was really found. A
 * missing view stops binding with an exception that names its id, so no field is ever left null.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beldarex.view.RobotoMediumTextView;
import com.sysalor.dazhi.R;

public final class ActivityAiphotographyBinding implements ViewBinding {
  /**
   * The root view handed to bind, cast to ConstraintLayout and returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnExport;

  @NonNull
  public final Button btnImage;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ImageView ivOriginalImage;

  @NonNull
  public final LinearLayout llFailed;

  @NonNull
  public final LinearLayout llLoading;

  @NonNull
  public final LinearLayout llRetry;

  @NonNull
  public final ProgressBar pbProgress;

  @NonNull
  public final RelativeLayout rlBottom;

  @NonNull
  public final RecyclerView rvMaterialList;

  @NonNull
  public final RobotoMediumTextView tvFreetime;

  @NonNull
  public final RobotoMediumTextView tvProgress;

  @NonNull
  public final RobotoMediumTextView tvProgressTip;

  /**
   * Private so that bind is the only caller. It stores the views as given and checks nothing
   * itself, leaning on bind's lookups.
   */
  private ActivityAiphotographyBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnExport, @NonNull Button btnImage, @NonNull AppCompatImageView ivClose,
      @NonNull ImageView ivOriginalImage, @NonNull LinearLayout llFailed,
      @NonNull LinearLayout llLoading, @NonNull LinearLayout llRetry, @NonNull ProgressBar pbProgress,
      @NonNull RelativeLayout rlBottom, @NonNull RecyclerView rvMaterialList,
      @NonNull RobotoMediumTextView tvFreetime, @NonNull RobotoMediumTextView tvProgress,
      @NonNull RobotoMediumTextView tvProgressTip) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnExport = btnExport;
    this.btnImage = btnImage;
    this.ivClose = ivClose;
    this.ivOriginalImage = ivOriginalImage;
    this.llFailed = llFailed;
    this.llLoading = llLoading;
    this.llRetry = llRetry;
    this.pbProgress = pbProgress;
    this.rlBottom = rlBottom;
    this.rvMaterialList = rvMaterialList;
    this.tvFreetime = tvFreetime;
    this.tvProgress = tvProgress;
    this.tvProgressTip = tvProgressTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiphotographyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached, so the
    // caller must add it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiphotographyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // is false because true would make inflate return the parent instead of the layout root, and
    // bind needs the layout root.
    View root = inflater.inflate(R.layout.activity_aiphotography, parent, false);
    // Attaching happens here, after inflation. When attachToParent is true, parent is dereferenced
    // directly, so it must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiphotographyBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, naming its id.
    int id;
    // Views are checked in this fixed order, so if both btn_back and tv_progress were absent, only
    // btn_back would be reported.
    missingId: {
      id = R.id.btn_back;
      // findChildViewById returns null when no view under rootView has this id. A found view of
      // another class fails the assignment with ClassCastException instead.
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_export;
      Button btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btn_image;
      Button btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_original_image;
      ImageView ivOriginalImage = ViewBindings.findChildViewById(rootView, id);
      if (ivOriginalImage == null) {
        break missingId;
      }

      id = R.id.ll_failed;
      LinearLayout llFailed = ViewBindings.findChildViewById(rootView, id);
      if (llFailed == null) {
        break missingId;
      }

      id = R.id.ll_loading;
      LinearLayout llLoading = ViewBindings.findChildViewById(rootView, id);
      if (llLoading == null) {
        break missingId;
      }

      id = R.id.ll_retry;
      LinearLayout llRetry = ViewBindings.findChildViewById(rootView, id);
      if (llRetry == null) {
        break missingId;
      }

      id = R.id.pb_progress;
      ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      id = R.id.rl_bottom;
      RelativeLayout rlBottom = ViewBindings.findChildViewById(rootView, id);
      if (rlBottom == null) {
        break missingId;
      }

      id = R.id.rv_material_list;
      RecyclerView rvMaterialList = ViewBindings.findChildViewById(rootView, id);
      if (rvMaterialList == null) {
        break missingId;
      }

      id = R.id.tv_freetime;
      RobotoMediumTextView tvFreetime = ViewBindings.findChildViewById(rootView, id);
      if (tvFreetime == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      RobotoMediumTextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_progress_tip;
      RobotoMediumTextView tvProgressTip = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressTip == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed. The cast throws ClassCastException if the
      // view given to bind is not a ConstraintLayout.
      return new ActivityAiphotographyBinding((ConstraintLayout) rootView, btnBack, btnExport,
          btnImage, ivClose, ivOriginalImage, llFailed, llLoading, llRetry, pbProgress, rlBottom,
          rvMaterialList, tvFreetime, tvProgress, tvProgressTip);
    }
    // id still holds the value from the last lookup tried, which is the one that failed.
    // getResourceName turns that number into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
