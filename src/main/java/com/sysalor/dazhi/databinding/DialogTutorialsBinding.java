/*
 * Supplies typed references for the dialog_tutorials layout, which combines a CardView, a close
 * image, a TextureVideoView from the app's own view package and three text views under a
 * ConstraintLayout root. inflate builds the tree and defers to bind. bind looks up the six ids in
 * a fixed order, stops at the first absent one and reports it by resource name; otherwise it
 * constructs the binding with every field set.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysalor.dazhi.R;
import com.sysalor.dazhi.mvvm.ui.view.video.TextureVideoView;

public final class DialogTutorialsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvVideo;

  @NonNull
  public final AppCompatImageView ivClose;

  /**
   * Typed as the app's TextureVideoView, so the view declared under texture_video must be that
   * class for the assignment in bind to succeed.
   */
  @NonNull
  public final TextureVideoView textureVideo;

  @NonNull
  public final AppCompatTextView tvDescribe;

  @NonNull
  public final AppCompatTextView tvGotIt;

  @NonNull
  public final AppCompatTextView tvTitle;

  private DialogTutorialsBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cvVideo,
      @NonNull AppCompatImageView ivClose, @NonNull TextureVideoView textureVideo,
      @NonNull AppCompatTextView tvDescribe, @NonNull AppCompatTextView tvGotIt,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.cvVideo = cvVideo;
    this.ivClose = ivClose;
    this.textureVideo = textureVideo;
    this.tvDescribe = tvDescribe;
    this.tvGotIt = tvGotIt;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the parent only shapes layout parameters. The addView
    // call below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_tutorials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      id = R.id.cv_video;
      CardView cvVideo = ViewBindings.findChildViewById(rootView, id);
      if (cvVideo == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // Reached only after cv_video and iv_close were found; a missing texture_video stops the
      // search before tv_describe, tv_got_it and tv_title.
      id = R.id.texture_video;
      TextureVideoView textureVideo = ViewBindings.findChildViewById(rootView, id);
      if (textureVideo == null) {
        break missingId;
      }

      id = R.id.tv_describe;
      AppCompatTextView tvDescribe = ViewBindings.findChildViewById(rootView, id);
      if (tvDescribe == null) {
        break missingId;
      }

      id = R.id.tv_got_it;
      AppCompatTextView tvGotIt = ViewBindings.findChildViewById(rootView, id);
      if (tvGotIt == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new DialogTutorialsBinding((ConstraintLayout) rootView, cvVideo, ivClose, textureVideo,
          tvDescribe, tvGotIt, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
