/*
 * Binds layout_gallery_view, a ConstraintLayout with a TabLayout, a ViewPager2 and an included
 * loading layout. bind resolves the tabs, then the loading include, then the pager. The include is
 * wrapped in its own LayoutImageLoadingBinding, so its children are reached through viewLoading
 * rather than as fields here.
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
import androidx.viewpager2.widget.ViewPager2;

import com.sysalor.dazhi.R;
import com.google.android.material.tabs.TabLayout;

public final class LayoutGalleryViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * A nested binding rather than a view; its getRoot is the included view found under
   * view_loading.
   */
  @NonNull
  public final LayoutImageLoadingBinding viewLoading;

  @NonNull
  public final ViewPager2 viewPager2;

  private LayoutGalleryViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout tabLayout, @NonNull LayoutImageLoadingBinding viewLoading,
      @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewLoading = viewLoading;
    this.viewPager2 = viewPager2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGalleryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGalleryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_gallery_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGalleryViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_loading;
      // Fetched as a plain View because LayoutImageLoadingBinding.bind checks the include's root
      // type by casting it to ConstraintLayout.
      View viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }
      // If the include lacks lav_loading, the nested bind throws its own NullPointerException
      // here, before view_pager2 is ever checked.
      LayoutImageLoadingBinding binding_viewLoading = LayoutImageLoadingBinding.bind(viewLoading);

      id = R.id.view_pager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      return new LayoutGalleryViewBinding((ConstraintLayout) rootView, tabLayout,
          binding_viewLoading, viewPager2);
    }
    // Only failures of the three lookups in this method reach this line, because a failure inside
    // the nested bind has already thrown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
