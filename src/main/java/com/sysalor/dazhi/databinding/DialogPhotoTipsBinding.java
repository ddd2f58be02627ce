/*
 * Turns the dialog_photo_tips layout into a binding with nine typed child views, six
 * AppCompatImageViews and three AppCompatTextViews under a FrameLayout root. inflate creates the
 * view tree and calls bind on it. bind resolves the nine ids one after another and reassigns id
 * before each lookup, so the exception after the labeled block always names the lookup that
 * failed. A binding is built only once all nine views are found.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysalor.dazhi.R;

public final class DialogPhotoTipsBinding implements ViewBinding {
  /**
   * Returned by getRoot; the nine public fields below are views found inside it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final AppCompatImageView ivTips1;

  @NonNull
  public final AppCompatImageView ivTips2;

  @NonNull
  public final AppCompatImageView ivTips3;

  @NonNull
  public final AppCompatImageView ivTips4;

  @NonNull
  public final AppCompatTextView tvDesc;

  @NonNull
  public final AppCompatTextView tvDesc2;

  @NonNull
  public final AppCompatTextView tvTitle;

  private DialogPhotoTipsBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivIcon, @NonNull AppCompatImageView ivTips1,
      @NonNull AppCompatImageView ivTips2, @NonNull AppCompatImageView ivTips3,
      @NonNull AppCompatImageView ivTips4, @NonNull AppCompatTextView tvDesc,
      @NonNull AppCompatTextView tvDesc2, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivIcon = ivIcon;
    this.ivTips1 = ivTips1;
    this.ivTips2 = ivTips2;
    this.ivTips3 = ivTips3;
    this.ivTips4 = ivTips4;
    this.tvDesc = tvDesc;
    this.tvDesc2 = tvDesc2;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPhotoTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPhotoTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view. With a null parent, no parent layout parameters are
    // applied, and attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.dialog_photo_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPhotoTipsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // The four tips images are checked in number order after ivClose and ivIcon. For example,
      // with iv_tips_3 missing, iv_tips_1 and iv_tips_2 are found, id becomes R.id.iv_tips_3, the
      // block is left, and the text views are never searched.
      id = R.id.iv_tips_1;
      AppCompatImageView ivTips1 = ViewBindings.findChildViewById(rootView, id);
      if (ivTips1 == null) {
        break missingId;
      }

      id = R.id.iv_tips_2;
      AppCompatImageView ivTips2 = ViewBindings.findChildViewById(rootView, id);
      if (ivTips2 == null) {
        break missingId;
      }

      id = R.id.iv_tips_3;
      AppCompatImageView ivTips3 = ViewBindings.findChildViewById(rootView, id);
      if (ivTips3 == null) {
        break missingId;
      }

      id = R.id.iv_tips_4;
      AppCompatImageView ivTips4 = ViewBindings.findChildViewById(rootView, id);
      if (ivTips4 == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      AppCompatTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      // tv_desc is checked before tv_desc_2, so when both are missing, only tv_desc appears in the
      // message.
      id = R.id.tv_desc_2;
      AppCompatTextView tvDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc2 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list, where several neighbours share
      // the AppCompatImageView type and could be swapped without a compile error.
      return new DialogPhotoTipsBinding((FrameLayout) rootView, ivClose, ivIcon, ivTips1, ivTips2,
          ivTips3, ivTips4, tvDesc, tvDesc2, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
