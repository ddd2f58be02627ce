/*
 * Inflates or binds a layout holding a Lottie animation, a progress bar and three text views, and
 * collects them into one holder with final fields. inflate hands the new view to bind, which looks
 * up each child by ID in a fixed order and throws on the first one not found. A returned binding
 * therefore has every field set. The root doubles as layoutProcessing, so that field and getRoot
 * return the same ConstraintLayout.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.sysalor.dazhi.R;

public final class LayoutLottieProcessingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind assigns the cast root to it rather than searching for a child.
   */
  @NonNull
  public final ConstraintLayout layoutProcessing;

  @NonNull
  public final LottieAnimationView lottieAnim;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final AppCompatTextView tvProgress;

  @NonNull
  public final AppCompatTextView zoomText;

  @NonNull
  public final AppCompatTextView zoomTextSubtitle;

  private LayoutLottieProcessingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutProcessing, @NonNull LottieAnimationView lottieAnim,
      @NonNull ProgressBar progress, @NonNull AppCompatTextView tvProgress,
      @NonNull AppCompatTextView zoomText, @NonNull AppCompatTextView zoomTextSubtitle) {
    this.rootView = rootView;
    this.layoutProcessing = layoutProcessing;
    this.lottieAnim = lottieAnim;
    this.progress = progress;
    this.tvProgress = tvProgress;
    this.zoomText = zoomText;
    this.zoomTextSubtitle = zoomTextSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLottieProcessingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLottieProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params. Attaching happens
    // below, and a null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.layout_lottie_processing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLottieProcessingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      // The root view is itself this field's view, so no lookup is done and no ID can be missing
      // for it. A root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout layoutProcessing = (ConstraintLayout) rootView;

      // Lookups run in this order. When several views are missing, the message names the first of
      // lottie_anim, progress, tv_progress, zoom_text and zoom_text_subtitle that fails.
      id = R.id.lottie_anim;
      LottieAnimationView lottieAnim = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnim == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      AppCompatTextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.zoom_text;
      AppCompatTextView zoomText = ViewBindings.findChildViewById(rootView, id);
      if (zoomText == null) {
        break missingId;
      }

      id = R.id.zoom_text_subtitle;
      AppCompatTextView zoomTextSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (zoomTextSubtitle == null) {
        break missingId;
      }

      return new LayoutLottieProcessingBinding((ConstraintLayout) rootView, layoutProcessing,
          lottieAnim, progress, tvProgress, zoomText, zoomTextSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
