/*
 * Binds the adapter_item_ai_photo_material layout, a CardView, two ImageViews and a text view
 * under a ConstraintLayout root, to typed fields for an adapter item. inflate creates the view
 * tree and hands its root to bind. bind resolves each required child by id in a fixed order and
 * builds the binding only when all of them are found. The root is exposed both through getRoot and
 * through rlFileLayout, which refer to the same object.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beldarex.view.RobotoRegularTextView;
import com.sysalor.dazhi.R;

public final class AdapterItemAiPhotoMaterialBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvMaterial;

  @NonNull
  public final ImageView imgFileDetailCover;

  @NonNull
  public final ImageView ivMaterialSelected;

  /**
   * Same object as rootView, because bind assigns it from the root rather than looking it up by
   * id.
   */
  @NonNull
  public final ConstraintLayout rlFileLayout;

  @NonNull
  public final RobotoRegularTextView tvMaterialName;

  private AdapterItemAiPhotoMaterialBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvMaterial, @NonNull ImageView imgFileDetailCover,
      @NonNull ImageView ivMaterialSelected, @NonNull ConstraintLayout rlFileLayout,
      @NonNull RobotoRegularTextView tvMaterialName) {
    this.rootView = rootView;
    this.cvMaterial = cvMaterial;
    this.imgFileDetailCover = imgFileDetailCover;
    this.ivMaterialSelected = ivMaterialSelected;
    this.rlFileLayout = rlFileLayout;
    this.tvMaterialName = tvMaterialName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterItemAiPhotoMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterItemAiPhotoMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent, if given, only supplies layout parameters. When
    // attachToParent is true, the addView branch needs a non-null parent.
    View root = inflater.inflate(R.layout.adapter_item_ai_photo_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterItemAiPhotoMaterialBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      // Lookups run in declaration order, so if both the card and a later view are missing, only
      // the card's id is reported.
      id = R.id.cv_material;
      CardView cvMaterial = ViewBindings.findChildViewById(rootView, id);
      if (cvMaterial == null) {
        break missingId;
      }

      id = R.id.img_file_detail_cover;
      ImageView imgFileDetailCover = ViewBindings.findChildViewById(rootView, id);
      if (imgFileDetailCover == null) {
        break missingId;
      }

      id = R.id.iv_material_selected;
      ImageView ivMaterialSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivMaterialSelected == null) {
        break missingId;
      }

      // No lookup is done for this field; it reuses the root view, so the cast requires the layout
      // root to be a ConstraintLayout.
      ConstraintLayout rlFileLayout = (ConstraintLayout) rootView;

      id = R.id.tv_material_name;
      RobotoRegularTextView tvMaterialName = ViewBindings.findChildViewById(rootView, id);
      if (tvMaterialName == null) {
        break missingId;
      }

      return new AdapterItemAiPhotoMaterialBinding((ConstraintLayout) rootView, cvMaterial,
          imgFileDetailCover, ivMaterialSelected, rlFileLayout, tvMaterialName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
