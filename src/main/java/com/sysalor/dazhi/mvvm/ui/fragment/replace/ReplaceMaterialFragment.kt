/*
 * Lets the user pick a replacement background from three sources: built-in asset materials in a
 * horizontal list, a gallery image, or the original (no replacement). Every choice ends by passing
 * a Bitmap, or null for the original, to onSelectListener, which the host sets. Asset bitmaps are
 * decoded on an IO context inside selectJob, and each new asset pick or original tap cancels the
 * previous job first. Two mask views mark whether the gallery or the original is the active
 * choice, and both are hidden when a list item is chosen.
 */
package com.sysalor.dazhi.mvvm.ui.fragment.replace

import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.beldarex.withIoContext
import com.sysalor.dazhi.R
import com.sysalor.dazhi.adapter.ReplaceMaterialAdapter
import com.sysalor.dazhi.analytics.analysis
import com.sysalor.dazhi.analytics.decodeBitmap
import com.sysalor.dazhi.databinding.FragmentReplaceMaterialBinding
import com.sysalor.dazhi.launcher.GalleryActivityResultLauncher
import com.sysalor.dazhi.mvvm.model.been.replace.ReplaceMaterial
import com.sysalor.dazhi.mvvm.ui.fragment.BaseFragment
import com.sysalor.dazhi.mvvm.viewmodel.ReplaceViewModel
import com.sysalor.dazhi.utils.BitmapUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ReplaceMaterialFragment : BaseFragment(), View.OnClickListener {

    private val viewModel by activityViewModels<ReplaceViewModel>()

    var binding: FragmentReplaceMaterialBinding? = null

    var adapter: ReplaceMaterialAdapter? = null

    /**
     * Null means the original background was chosen; a bitmap is either a decoded asset or a
     * gallery image.
     */
    var onSelectListener: ((Bitmap?) -> Unit)? = null

    private val galleryLauncher = GalleryActivityResultLauncher(this@ReplaceMaterialFragment)

    private var selectJob: Job? = null

    override fun layoutRes(): Int = R.layout.fragment_replace_material

    override fun initView(rootView: View) {
        binding = FragmentReplaceMaterialBinding.bind(rootView)
        binding?.clMaterialGallery?.setOnClickListener(this)
        binding?.clMaterialOriginal?.setOnClickListener(this)

        val lm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = ReplaceMaterialAdapter(mutableListOf())
        adapter!!.setOnItemClickListener { _, _, position ->
            analysis("换背景_内置背景")
            // If the adapter has no item at this position, the handler returns here, so the
            // selection and masks stay as they were.
            val item = this@ReplaceMaterialFragment.adapter?.getItem(position) ?: return@setOnItemClickListener
            this@ReplaceMaterialFragment.adapter?.select(position)
            selectItem(item)
            binding?.vOriginalMask?.visibility = View.GONE
            binding?.vGalleryMask?.visibility = View.GONE
        }
        binding?.rvMaterials?.layoutManager = lm
        binding?.rvMaterials?.adapter = adapter
    }

    override fun initData() {
        lifecycleScope.launch {
            val full = viewModel.getMaterials()
            // Preselect materials whose path contains "bg2"
            full.forEach {
                // Every path containing "bg2" is flagged and decoded. Each match's decode cancels
                // the one before, so only the last match calls the listener.
                if (it.path.contains("bg2")) {
                    it.isSelect = true
                    selectItem(it)
                }
            }
            adapter?.setNewInstance(full)
        }
    }

    private fun selectItem(item: ReplaceMaterial) {
        // Cancelling first keeps a slower, older decode from calling the listener after a newer
        // pick has been made.
        selectJob?.cancel()
        selectJob = lifecycleScope.launch {
            val bitmap = withIoContext {
                BitmapUtil.decodeFromAsset(context, item.path)
            }
            onSelectListener?.invoke(bitmap)
        }
    }

    private fun openGallery() {
        galleryLauncher.launch { image ->
            lifecycleScope.launch {
                withIoContext {
                    decodeBitmap(requireContext(), image)
                }?.let {
                    onSelectListener?.invoke(it)
                    adapter?.clearSelect()
                    binding?.vOriginalMask?.visibility = View.GONE
                    binding?.vGalleryMask?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cl_material_gallery -> {
                analysis("换背景_背景相册")
                openGallery()
            }

            R.id.cl_material_original -> {
                // Cancelled so a pending asset decode cannot deliver a bitmap after null has been
                // sent for the original.
                selectJob?.cancel()
                onSelectListener?.invoke(null)
                adapter?.clearSelect()
                binding?.vOriginalMask?.visibility = View.VISIBLE
                binding?.vGalleryMask?.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        // Cleared so the fragment holds no view after it is destroyed; later binding?. calls from
        // running coroutines then do nothing.
        binding = null
        super.onDestroyView()
    }

}
