/*
 * Binds layout_image_loading, a ConstraintLayout root containing one AnimationView. bind can also
 * receive an include that is already inflated, as LayoutGalleryViewBinding does with its loading
 * section. The root is stored twice, as rootView and as clLavLoading.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysalor.dazhi.R;
import com.sysalor.dazhi.mvvm.ui.view.AnimationView;

public final class LayoutImageLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Always the same object as rootView, since bind assigns both from the same root cast.
   */
  @NonNull
  public final ConstraintLayout clLavLoading;

  @NonNull
  public final AnimationView lavLoading;

  private LayoutImageLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clLavLoading, @NonNull AnimationView lavLoading) {
    this.rootView = rootView;
    this.clLavLoading = clLavLoading;
    this.lavLoading = lavLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutImageLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutImageLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_image_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutImageLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the root itself because findChildViewById skips the view it is given. No ID
      // lookup or break can happen for this field.
      ConstraintLayout clLavLoading = (ConstraintLayout) rootView;

      id = R.id.lav_loading;
      AnimationView lavLoading = ViewBindings.findChildViewById(rootView, id);
      // A missing AnimationView is the only way out of the block, so the error message can only
      // name lav_loading.
      if (lavLoading == null) {
        break missingId;
      }

      return new LayoutImageLoadingBinding((ConstraintLayout) rootView, clLavLoading, lavLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
