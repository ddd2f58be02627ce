/*
 * Gives typed, ready-made references to the views of the activity_main layout. Both inflate
 * overloads build the layout and pass its root to bind, which can also be called on a view
 * inflated elsewhere. bind finds each required child by id and hands them all to the private
 * constructor. No binding is created unless all 14 child views are found, so every public field is
 * non-null, and getRoot returns the ConstraintLayout at the top of the tree.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.sysalor.dazhi.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public final fields are set once from bind's checked lookups and stay tied to the view
   * tree they were found in.
   */
  @NonNull
  public final AppCompatImageView ivArrow1;

  @NonNull
  public final AppCompatImageView ivArrow2;

  @NonNull
  public final AppCompatImageView ivArrow3;

  @NonNull
  public final AppCompatImageView ivArrow4;

  @NonNull
  public final AppCompatImageView ivVip;

  @NonNull
  public final LottieAnimationView lavDigital;

  @NonNull
  public final LottieAnimationView lavPortray;

  @NonNull
  public final LottieAnimationView lavRemove;

  @NonNull
  public final LottieAnimationView lavReplace;

  @NonNull
  public final AppCompatTextView tvChangeBg;

  @NonNull
  public final AppCompatTextView tvEraser;

  @NonNull
  public final AppCompatTextView tvPortray;

  @NonNull
  public final AppCompatTextView tvSpeaker;

  @NonNull
  public final AppCompatTextView tvTimes;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivArrow1, @NonNull AppCompatImageView ivArrow2,
      @NonNull AppCompatImageView ivArrow3, @NonNull AppCompatImageView ivArrow4,
      @NonNull AppCompatImageView ivVip, @NonNull LottieAnimationView lavDigital,
      @NonNull LottieAnimationView lavPortray, @NonNull LottieAnimationView lavRemove,
      @NonNull LottieAnimationView lavReplace, @NonNull AppCompatTextView tvChangeBg,
      @NonNull AppCompatTextView tvEraser, @NonNull AppCompatTextView tvPortray,
      @NonNull AppCompatTextView tvSpeaker, @NonNull AppCompatTextView tvTimes) {
    this.rootView = rootView;
    this.ivArrow1 = ivArrow1;
    this.ivArrow2 = ivArrow2;
    this.ivArrow3 = ivArrow3;
    this.ivArrow4 = ivArrow4;
    this.ivVip = ivVip;
    this.lavDigital = lavDigital;
    this.lavPortray = lavPortray;
    this.lavRemove = lavRemove;
    this.lavReplace = lavReplace;
    this.tvChangeBg = tvChangeBg;
    this.tvEraser = tvEraser;
    this.tvPortray = tvPortray;
    this.tvSpeaker = tvSpeaker;
    this.tvTimes = tvTimes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached, which
    // fits passing getRoot to setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a non-null parent only supplies the root's layout
    // params. The inflated root itself is returned rather than the parent, which inflating with
    // attachment would return.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a view is missing the exception comes with the root
    // already added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the error can name it.
    int id;
    // Each step writes its id to id before searching, so a break leaves id naming the first view
    // not found, and the order of the steps decides which view is reported when several are
    // absent. Example: with iv_arrow1 present and iv_arrow2 absent, the block exits at the second
    // check with id equal to R.id.iv_arrow2, and the remaining 12 lookups never run.
    missingId: {
      id = R.id.iv_arrow1;
      AppCompatImageView ivArrow1 = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow1 == null) {
        break missingId;
      }

      id = R.id.iv_arrow2;
      AppCompatImageView ivArrow2 = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow2 == null) {
        break missingId;
      }

      id = R.id.iv_arrow3;
      AppCompatImageView ivArrow3 = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow3 == null) {
        break missingId;
      }

      id = R.id.iv_arrow4;
      AppCompatImageView ivArrow4 = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow4 == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      AppCompatImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.lav_digital;
      LottieAnimationView lavDigital = ViewBindings.findChildViewById(rootView, id);
      if (lavDigital == null) {
        break missingId;
      }

      id = R.id.lav_portray;
      LottieAnimationView lavPortray = ViewBindings.findChildViewById(rootView, id);
      if (lavPortray == null) {
        break missingId;
      }

      id = R.id.lav_remove;
      LottieAnimationView lavRemove = ViewBindings.findChildViewById(rootView, id);
      if (lavRemove == null) {
        break missingId;
      }

      id = R.id.lav_replace;
      LottieAnimationView lavReplace = ViewBindings.findChildViewById(rootView, id);
      if (lavReplace == null) {
        break missingId;
      }

      id = R.id.tv_change_bg;
      AppCompatTextView tvChangeBg = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeBg == null) {
        break missingId;
      }

      id = R.id.tv_eraser;
      AppCompatTextView tvEraser = ViewBindings.findChildViewById(rootView, id);
      if (tvEraser == null) {
        break missingId;
      }

      id = R.id.tv_portray;
      AppCompatTextView tvPortray = ViewBindings.findChildViewById(rootView, id);
      if (tvPortray == null) {
        break missingId;
      }

      id = R.id.tv_speaker;
      AppCompatTextView tvSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeaker == null) {
        break missingId;
      }

      id = R.id.tv_times;
      AppCompatTextView tvTimes = ViewBindings.findChildViewById(rootView, id);
      if (tvTimes == null) {
        break missingId;
      }

      // Reached only when all 14 lookups succeed; the cast requires the view passed to bind to be
      // a ConstraintLayout, otherwise it throws ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, ivArrow1, ivArrow2, ivArrow3,
          ivArrow4, ivVip, lavDigital, lavPortray, lavRemove, lavReplace, tvChangeBg, tvEraser,
          tvPortray, tvSpeaker, tvTimes);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/name form so the message says which view is missing, and throwing here means a
    // partly filled binding is never returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
