/*
 * Binds layout_load_more_horizontal, a FrameLayout root holding three FrameLayouts whose IDs mark
 * complete, end and fail states. inflate and bind follow the same path as the other bindings:
 * build or take the root, find each child by ID, and fail fast with the missing ID's name. The
 * three IDs match those of the vertical variant; only the layout resource differs.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysalor.dazhi.R;

public final class LayoutLoadMoreHorizontalBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flCompleteLayoutLoadMore;

  @NonNull
  public final FrameLayout flEndLayoutLoadMore;

  @NonNull
  public final FrameLayout flFailLayoutLoadMore;

  private LayoutLoadMoreHorizontalBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flCompleteLayoutLoadMore, @NonNull FrameLayout flEndLayoutLoadMore,
      @NonNull FrameLayout flFailLayoutLoadMore) {
    this.rootView = rootView;
    this.flCompleteLayoutLoadMore = flCompleteLayoutLoadMore;
    this.flEndLayoutLoadMore = flEndLayoutLoadMore;
    this.flFailLayoutLoadMore = flFailLayoutLoadMore;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoadMoreHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoadMoreHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent fails at addView. With attach false, the parent
    // only supplies layout params to the inflated root.
    View root = inflater.inflate(R.layout.layout_load_more_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoadMoreHorizontalBinding bind(@NonNull View rootView) {
    // Holds the ID being searched. For example, if fl_end_layout_load_more is missing, the break
    // leaves that ID here after the complete lookup has already passed.
    int id;
    missingId: {
      id = R.id.fl_complete_layout_load_more;
      FrameLayout flCompleteLayoutLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (flCompleteLayoutLoadMore == null) {
        break missingId;
      }

      id = R.id.fl_end_layout_load_more;
      FrameLayout flEndLayoutLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (flEndLayoutLoadMore == null) {
        break missingId;
      }

      id = R.id.fl_fail_layout_load_more;
      FrameLayout flFailLayoutLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (flFailLayoutLoadMore == null) {
        break missingId;
      }

      // The root cast expects a FrameLayout root and throws ClassCastException otherwise.
      return new LayoutLoadMoreHorizontalBinding((FrameLayout) rootView, flCompleteLayoutLoadMore,
          flEndLayoutLoadMore, flFailLayoutLoadMore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
