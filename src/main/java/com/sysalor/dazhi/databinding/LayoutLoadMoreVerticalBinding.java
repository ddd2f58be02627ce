/*
 * Binds layout_load_more_vertical, a FrameLayout root with three FrameLayout children found by IDs
 * for complete, end and fail states. Its fields, IDs and lookup order match the horizontal binding
 * exactly, but each binding checks the children of its own layout resource. inflate delegates to
 * bind, which returns the holder or throws a NullPointerException naming the first missing child.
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

public final class LayoutLoadMoreVerticalBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flCompleteLayoutLoadMore;

  @NonNull
  public final FrameLayout flEndLayoutLoadMore;

  @NonNull
  public final FrameLayout flFailLayoutLoadMore;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every field is non-null.
   */
  private LayoutLoadMoreVerticalBinding(@NonNull FrameLayout rootView,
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
  public static LayoutLoadMoreVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoadMoreVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached matters here: with attach true the inflater returns the parent, and bind
    // would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.layout_load_more_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoadMoreVerticalBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run complete, end, fail, and a break skips every later lookup.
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

      return new LayoutLoadMoreVerticalBinding((FrameLayout) rootView, flCompleteLayoutLoadMore,
          flEndLayoutLoadMore, flFailLayoutLoadMore);
    }
    // Reached only through a break; the resource name replaces the raw integer ID in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
