/*
 * Binds the dialog_using_tips layout, a FrameLayout root with four AppCompatTextViews reachable as
 * public fields. inflate inflates the layout and passes the root to bind. bind finds tv_agree,
 * tv_cancel, tv_title and using_tips_content in that order and throws a NullPointerException with
 * the resource name of the first missing one; otherwise it returns a fully populated binding.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysalor.dazhi.R;

public final class DialogUsingTipsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView tvAgree;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView usingTipsContent;

  private DialogUsingTipsBinding(@NonNull FrameLayout rootView, @NonNull AppCompatTextView tvAgree,
      @NonNull AppCompatTextView tvCancel, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView usingTipsContent) {
    this.rootView = rootView;
    this.tvAgree = tvAgree;
    this.tvCancel = tvCancel;
    this.tvTitle = tvTitle;
    this.usingTipsContent = usingTipsContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUsingTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUsingTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; addView below runs only on request and then requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_using_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUsingTipsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      id = R.id.tv_agree;
      AppCompatTextView tvAgree = ViewBindings.findChildViewById(rootView, id);
      if (tvAgree == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      AppCompatTextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Last lookup: if only using_tips_content is absent, the three text views above are found
      // and discarded, and the message names using_tips_content.
      id = R.id.using_tips_content;
      AppCompatTextView usingTipsContent = ViewBindings.findChildViewById(rootView, id);
      if (usingTipsContent == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast; getRoot then returns it with that type.
      return new DialogUsingTipsBinding((FrameLayout) rootView, tvAgree, tvCancel, tvTitle,
          usingTipsContent);
    }
    // getResourceName turns the numeric id into its package-qualified resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
