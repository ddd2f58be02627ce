/*
 * Exposes gallery folder listing and paged image loading to the UI by forwarding each call to the
 * shared GalleryRepository instance.
 */
package com.sysalor.dazhi.gallery.viewmodel

import androidx.lifecycle.ViewModel

import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryFolder
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage
import com.sysalor.dazhi.gallery.model.repositorys.GalleryRepository

import io.reactivex.Observable

class GalleryViewModel : ViewModel() {
    fun getGalleryFolders(): Observable<List<GalleryFolder>> {
        return GalleryRepository.getInstance().getGalleryFolders()
    }

    fun getImagesByFolderName(
        folderName: String,
        pageNo: Int,
        pageSize: Int
    ): Observable<List<GalleryImage>> {
        // Paging arguments pass through unchanged, and the repository decides how pageNo and
        // pageSize are interpreted.
        return GalleryRepository.getInstance().getImagesByFolder(folderName, pageNo, pageSize)
    }
}
