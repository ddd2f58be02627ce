/*
 * Gives typed fields for the eight views in the activity_gallery_detail layout. inflate builds the
 * view tree, and bind finds each view by id in a fixed order. Only after all eight are found does
 * bind call the private constructor, so every field holds a real view. The first missing id stops
 * binding with an exception naming it. Unlike the other screens, this layout has no included
 * sub-layout, so no nested binding is made.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.sysalor.dazhi.R;
import com.sysalor.dazhi.mvvm.ui.view.AnimationView;

public final class ActivityGalleryDetailBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnEdit;

  @NonNull
  public final ConstraintLayout clImageScrollAnime;

  @NonNull
  public final ConstraintLayout clProgress;

  @NonNull
  public final ConstraintLayout clTop;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final AnimationView lavLoading;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final ViewPager2 viewPager2;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityGalleryDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnEdit, @NonNull ConstraintLayout clImageScrollAnime,
      @NonNull ConstraintLayout clProgress, @NonNull ConstraintLayout clTop,
      @NonNull ImageView ivBack, @NonNull AnimationView lavLoading,
      @NonNull AppCompatTextView tvTitle, @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.clImageScrollAnime = clImageScrollAnime;
    this.clProgress = clProgress;
    this.clTop = clTop;
    this.ivBack = ivBack;
    this.lavLoading = lavLoading;
    this.tvTitle = tvTitle;
    this.viewPager2 = viewPager2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind expects. A true
    // value would return the parent instead.
    View root = inflater.inflate(R.layout.activity_gallery_detail, parent, false);
    // Attaching is done here after inflation, and parent must be non-null when this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryDetailBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, naming its id.
    int id;
    // Checks run btn_edit first and view_pager2 last, and only the first missing view is named in
    // the error.
    missingId: {
      id = R.id.btn_edit;
      AppCompatButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.cl_image_scroll_anime;
      ConstraintLayout clImageScrollAnime = ViewBindings.findChildViewById(rootView, id);
      if (clImageScrollAnime == null) {
        break missingId;
      }

      id = R.id.cl_progress;
      ConstraintLayout clProgress = ViewBindings.findChildViewById(rootView, id);
      if (clProgress == null) {
        break missingId;
      }

      id = R.id.cl_top;
      ConstraintLayout clTop = ViewBindings.findChildViewById(rootView, id);
      if (clTop == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.lav_loading;
      // The found view is cast to AnimationView by the generic return type, and a view of another
      // class would fail here with ClassCastException.
      AnimationView lavLoading = ViewBindings.findChildViewById(rootView, id);
      if (lavLoading == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_pager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The cast fails if rootView is not a
      // ConstraintLayout.
      return new ActivityGalleryDetailBinding((ConstraintLayout) rootView, btnEdit,
          clImageScrollAnime, clProgress, clTop, ivBack, lavLoading, tvTitle, viewPager2);
    }
    // id still holds the failing lookup's value, which getResourceName turns into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
