/*
 * Gives typed fields for the views in the activity_gallery layout. inflate creates the view tree,
 * and bind looks up six views by id plus the view_loading include. It wraps that include in a
 * LayoutImageLoadingBinding before calling the private constructor. The first view it cannot find
 * stops binding with an exception naming that id, so no field is ever left null.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beldarex.view.RobotoMediumTextView;
import com.sysalor.dazhi.R;

public final class ActivityGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clTop;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final RobotoMediumTextView ivPermission;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Holds the nested binding for the included loading layout, so the views inside it are reached
   * through this object.
   */
  @NonNull
  public final LayoutImageLoadingBinding viewLoading;

  /**
   * Only bind calls this constructor, after every lookup has succeeded.
   */
  private ActivityGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTop, @NonNull FrameLayout flContainer,
      @NonNull ImageView ivBack, @NonNull ImageView ivMore,
      @NonNull RobotoMediumTextView ivPermission, @NonNull AppCompatTextView tvTitle,
      @NonNull LayoutImageLoadingBinding viewLoading) {
    this.rootView = rootView;
    this.clTop = clTop;
    this.flContainer = flContainer;
    this.ivBack = ivBack;
    this.ivMore = ivMore;
    this.ivPermission = ivPermission;
    this.tvTitle = tvTitle;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root rather than the parent. The parent
    // is used only for layout params, and is attached by addView below when requested.
    View root = inflater.inflate(R.layout.activity_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, naming its id.
    int id;
    // Lookups run in declaration order, so with both cl_top and tv_title missing, the error names
    // cl_top.
    missingId: {
      id = R.id.cl_top;
      ConstraintLayout clTop = ViewBindings.findChildViewById(rootView, id);
      if (clTop == null) {
        break missingId;
      }

      id = R.id.fl_container;
      FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_permission;
      RobotoMediumTextView ivPermission = ViewBindings.findChildViewById(rootView, id);
      if (ivPermission == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_loading;
      // The include's root is fetched as a plain View, and its typed binding is made only after it
      // is known to be non-null.
      View viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }
      LayoutImageLoadingBinding binding_viewLoading = LayoutImageLoadingBinding.bind(viewLoading);

      // Throws ClassCastException if the view given to bind is not a ConstraintLayout.
      return new ActivityGalleryBinding((ConstraintLayout) rootView, clTop, flContainer, ivBack,
          ivMore, ivPermission, tvTitle, binding_viewLoading);
    }
    // Reports the id of the lookup that failed, turned into its resource name by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
