/*
 * Gives typed fields for the views in the activity_face_choose layout. inflate builds the view
 * tree and passes its root to bind. bind finds six views by id plus the view_loading include,
 * wraps that include in a LayoutImageLoadingBinding, and then builds this object. The first
 * missing view ends binding with an exception naming its id, so every field holds a found view.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysalor.dazhi.R;

public final class ActivityFaceChooseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View baseline;

  @NonNull
  public final ConstraintLayout clChoose;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivChooseCancel;

  @NonNull
  public final AppCompatImageView ivChooseOk;

  /**
   * Holds the binding for the included loading layout, not the raw view, so the views inside the
   * include are reached through it.
   */
  @NonNull
  public final LayoutImageLoadingBinding viewLoading;

  /**
   * Only bind calls this constructor. By then each argument has passed a null check, or came from
   * binding the include.
   */
  private ActivityFaceChooseBinding(@NonNull ConstraintLayout rootView, @NonNull View baseline,
      @NonNull ConstraintLayout clChoose, @NonNull FrameLayout flContainer,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivChooseCancel,
      @NonNull AppCompatImageView ivChooseOk, @NonNull LayoutImageLoadingBinding viewLoading) {
    this.rootView = rootView;
    this.baseline = baseline;
    this.clChoose = clChoose;
    this.flContainer = flContainer;
    this.ivBack = ivBack;
    this.ivChooseCancel = ivChooseCancel;
    this.ivChooseOk = ivChooseOk;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceChooseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the value returned is the layout root. The parent only supplies
    // layout params, and attaching, if asked for, is done below with addView.
    View root = inflater.inflate(R.layout.activity_face_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceChooseBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, naming its id.
    int id;
    // The loading include is checked last, so a missing view earlier in the list is reported
    // before it.
    missingId: {
      id = R.id.baseline;
      View baseline = ViewBindings.findChildViewById(rootView, id);
      if (baseline == null) {
        break missingId;
      }

      id = R.id.cl_choose;
      ConstraintLayout clChoose = ViewBindings.findChildViewById(rootView, id);
      if (clChoose == null) {
        break missingId;
      }

      id = R.id.fl_container;
      FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_choose_cancel;
      AppCompatImageView ivChooseCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivChooseCancel == null) {
        break missingId;
      }

      id = R.id.iv_choose_ok;
      AppCompatImageView ivChooseOk = ViewBindings.findChildViewById(rootView, id);
      if (ivChooseOk == null) {
        break missingId;
      }

      id = R.id.view_loading;
      // Found as a plain View because it is the root of the included layout. Its typed wrapper is
      // made on the next step.
      View viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }
      // Runs only after the null check above, so LayoutImageLoadingBinding.bind always gets the
      // found include root.
      LayoutImageLoadingBinding binding_viewLoading = LayoutImageLoadingBinding.bind(viewLoading);

      return new ActivityFaceChooseBinding((ConstraintLayout) rootView, baseline, clChoose,
          flContainer, ivBack, ivChooseCancel, ivChooseOk, binding_viewLoading);
    }
    // id holds the last id tried, which is the failing one, and getResourceName turns it into a
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
