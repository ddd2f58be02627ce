/*
 * Binds the fragment_replace_material layout: two ConstraintLayout panels, a RecyclerView and two
 * plain Views. inflate creates the tree from the resource and hands its root to bind, which checks
 * each of the five required children in turn and casts the root to ConstraintLayout. The resulting
 * holder keeps direct, final references, so callers avoid repeated lookups.
 */
package com.sysalor.dazhi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sysalor.dazhi.R;

public final class FragmentReplaceMaterialBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMaterialGallery;

  @NonNull
  public final ConstraintLayout clMaterialOriginal;

  @NonNull
  public final RecyclerView rvMaterials;

  /**
   * Typed as plain View, so any element type with this ID in the layout satisfies the lookup.
   */
  @NonNull
  public final View vGalleryMask;

  @NonNull
  public final View vOriginalMask;

  private FragmentReplaceMaterialBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMaterialGallery, @NonNull ConstraintLayout clMaterialOriginal,
      @NonNull RecyclerView rvMaterials, @NonNull View vGalleryMask, @NonNull View vOriginalMask) {
    this.rootView = rootView;
    this.clMaterialGallery = clMaterialGallery;
    this.clMaterialOriginal = clMaterialOriginal;
    this.rvMaterials = rvMaterials;
    this.vGalleryMask = vGalleryMask;
    this.vOriginalMask = vOriginalMask;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReplaceMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReplaceMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView only if requested gives the root the
    // parent's layout params without the inflater adding it.
    View root = inflater.inflate(R.layout.fragment_replace_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReplaceMaterialBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it names the first child that was not found.
    int id;
    missingId: {
      id = R.id.cl_material_gallery;
      ConstraintLayout clMaterialGallery = ViewBindings.findChildViewById(rootView, id);
      if (clMaterialGallery == null) {
        break missingId;
      }

      id = R.id.cl_material_original;
      ConstraintLayout clMaterialOriginal = ViewBindings.findChildViewById(rootView, id);
      if (clMaterialOriginal == null) {
        break missingId;
      }

      id = R.id.rv_materials;
      RecyclerView rvMaterials = ViewBindings.findChildViewById(rootView, id);
      if (rvMaterials == null) {
        break missingId;
      }

      id = R.id.v_gallery_mask;
      View vGalleryMask = ViewBindings.findChildViewById(rootView, id);
      if (vGalleryMask == null) {
        break missingId;
      }

      id = R.id.v_original_mask;
      View vOriginalMask = ViewBindings.findChildViewById(rootView, id);
      if (vOriginalMask == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; otherwise control falls through to the throw
      // below.
      return new FragmentReplaceMaterialBinding((ConstraintLayout) rootView, clMaterialGallery,
          clMaterialOriginal, rvMaterials, vGalleryMask, vOriginalMask);
    }
    // A lookup failure surfaces here as a NullPointerException carrying the resource name, instead
    // of as a null field later.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
