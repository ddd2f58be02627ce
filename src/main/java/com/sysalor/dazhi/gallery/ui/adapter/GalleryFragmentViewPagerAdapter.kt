/*
 * Feeds a ViewPager2 with one GalleryImageFragment per GalleryFolder. Each page gets its folder's
 * relative path, the shared GalleryOptions and the face-judging flag. A callback given to
 * faceSuccessListener is passed to each fragment as it is created.
 */
package com.sysalor.dazhi.gallery.ui.adapter

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryFolder
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryOptions
import com.sysalor.dazhi.gallery.ui.fragment.GalleryImageFragment

class GalleryFragmentViewPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val folders: List<GalleryFolder>,
    private val galleryOptions: GalleryOptions,
    private val isJudgeFace: Boolean = false) :
    FragmentStateAdapter(fragmentActivity) {
    /**
     * Null until faceSuccessListener is called, and fragments created while it is null get no
     * listener.
     */
    private var onFaceSuccess: ((Intent) -> Unit)? = null

    override fun getItemCount(): Int {
        return folders.size
    }

    override fun createFragment(position: Int): Fragment {
        val folder = folders[position]
        return GalleryImageFragment.newInstance(folder.relativePath, galleryOptions, isJudgeFace)
            .also {
                // A fragment keeps the listener that was current when it was built, so set it
                // before the pager creates its pages; changing it later does not reach existing
                // pages.
                it.setOnFaceSuccessListener(onFaceSuccess)
            }
    }

    fun faceSuccessListener(function: (Intent) -> Unit) {
        onFaceSuccess = function
    }
}
