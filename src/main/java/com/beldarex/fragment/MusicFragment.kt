/*
 * Shows one category of music materials from a server in a RecyclerView and pages in more as the
 * user scrolls. The first request replaces the adapter's list; later ones append. Each request
 * runs on the IO dispatcher, and adapter and view updates go back to the main context. The server
 * returns a cursor in `nextStartId`, which is sent back as `startId`, while `loading_more` keeps
 * requests from overlapping and stops paging after an empty page. The adapter also receives
 * download and playback events while the fragment is resumed.
 */
package com.beldarex.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.EditorApp
import com.beldarex.adapter.MusicFragmentAdapter
import com.beldarex.control.CommunityControl
import com.beldarex.gsonentity.MaterialResult
import com.beldarex.launchOnIO
import com.beldarex.materialdownload.ServiceUtils
import com.beldarex.music.PlayService
import com.beldarex.tool.EdToast
import com.beldarex.utils.NetWorkUtils
import com.beldarex.utils.VSCommunityUtils
import com.beldarex.withMainContext
import com.lornelio.colorpicker.R
import com.google.gson.Gson
import com.obsavel.libgeneral.log.EnToolLog
import com.obsavel.videoeditor.decoration.MarginItemDecoration
import hl.productor.fxlib.Utility
import org.json.JSONException
import org.json.JSONObject

class MusicFragment : BaseFragment() {
    override fun setLayoutResId(): Int {
        return R.layout.fragment_music
    }

    override fun onAttachContext(activity: Activity) {

    }

    /**
     * Created in onViewCreated and registered as both the app's download listener and the play
     * service listener, so it is null before the view exists.
     */
    private var adapter: MusicFragmentAdapter? = null
    /**
     * True while a load-more request is in flight; the scroll listener fetches only while it is
     * false, and it is left true for good once an empty page arrives.
     */
    private var loading_more = false

    private var editorMode = ""
    private var tagName = ""
    // 大分类的名字
    private var categoryTitle = ""
    // 大分类的id
    private var categoryType = 0

    private var pb_load_more: ProgressBar? = null
    /**
     * Paging cursor, 0 for the first page and then replaced by the server's `nextStartId` from
     * each parsed response. `getDataType` below picks the handler: 0 replaces the list, 1 appends.
     */
    private var nextStartId = 0
    // 0: 刷新数据, 1: 加载更多
    private var getDataType = 0

    companion object {

        /**
         * Only the tag id and title are put in the arguments, so `editor_mode` and `tag_name` fall
         * back to their defaults in onCreate.
         */
        @JvmStatic
        fun newInstance(id: Int, name: String): MusicFragment {
            val fragment = MusicFragment()
            val bundle = Bundle().apply {
                putInt("category_material_tag_id", id)
                putString("categoryTitle", name)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editorMode = arguments?.getString("editor_mode", "editor_mode_pro") ?: "editor_mode_pro"
        // Bundle.getInt returns 0 for a missing key, and the elvis also gives 0 when there are no
        // arguments at all.
        categoryType = arguments?.getInt("category_material_tag_id") ?: 0
        categoryTitle = arguments?.getString("categoryTitle", "") ?: ""
        tagName = arguments?.getString("tag_name", "") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        pb_load_more = view.findViewById(R.id.pb_load_more)
        // The adapter is given the RecyclerView itself as well as the tag and category names.
        adapter = MusicFragmentAdapter(requireActivity(), tagName, categoryTitle, recyclerView)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(onScrollListener)
        val dp16 = resources.getDimensionPixelSize(R.dimen.dp_16)
        recyclerView.addItemDecoration(MarginItemDecoration(0, dp16, dp16))

        // `getDataType` is still 0 here, so this first response goes to handleRefreshData and
        // replaces the list.
        getDataForType(2)
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume so download and playback callbacks reach this fragment's
        // list; onDestroy clears only the download listener.
        EditorApp.app.downloadlistener = adapter
        PlayService.setOnPlayEventListener(adapter)
    }

    override fun onPause() {
        super.onPause()
        val taskIntent = Intent()
        taskIntent.setClass(requireContext(), PlayService::class.java)
        // Sending the stop action to PlayService when the fragment is paused stops music that
        // started from this list.
        taskIntent.action = "com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE"
        requireContext().startService(taskIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        EditorApp.app.downloadlistener = null
    }

    private fun getDataForType(orderType: Int) {
        if (!NetWorkUtils.netWorkConnection(requireContext())) {
            EdToast.showToast(R.string.network_bad)
            return
        }
        val actID = "/musicClient/getMusics.htm?"
        EnToolLog.e("nextStartId=$nextStartId")
        launchOnIO {
            try {
                val jsonBuffer = JSONObject()
                jsonBuffer.put("versionName", EditorApp.app.versionName)
                jsonBuffer.put("versionCode", EditorApp.app.versionCode)
                jsonBuffer.put("lang", EditorApp.app.language)
                jsonBuffer.put("typeId", categoryType)
                // Cursor from the previous response; 0 on the first call.
                jsonBuffer.put("startId", nextStartId)
                jsonBuffer.put("actionId", actID)
                jsonBuffer.put("pkgName", EditorApp.app.pkName)
                jsonBuffer.put("osType", "1")
                jsonBuffer.put("materialType", "7")
                // A 1080 by 1920 screen gives the string "1080*1920".
                jsonBuffer.put("screenResolution", "" + EditorApp.app.width + "*" + EditorApp.app.height)
                jsonBuffer.put("requestId", VSCommunityUtils.getRequestID())
                jsonBuffer.put("isSupport", 5)
                jsonBuffer.put("orderType", orderType)
                jsonBuffer.put("renderRequire", Utility.renderRequireValue())
                val bufferStr = jsonBuffer.toString()
                // A blocking network call, which is why the whole request runs inside launchOnIO.
                val resultStr = CommunityControl.reqResportMaterialForUrl(actID, bufferStr)
                // On an empty reply the loading flag and spinner are reset on the main thread so a
                // later scroll can try again.
                if (resultStr == null || "" == resultStr) {
                    withMainContext {
                        EdToast.showToast(R.string.network_bad, -1, 0)
                        loading_more = false
                        pb_load_more?.visibility = View.GONE
                    }
                    return@launchOnIO
                }
                try {
                    val jsonObject = JSONObject(resultStr)
                    // getInt throws JSONException when the key is missing, and the catch below
                    // resets the loading state.
                    nextStartId = jsonObject.getInt("nextStartId")
                    EnToolLog.e("nextStartId=$nextStartId")
                    val resultCode = jsonObject.getInt("retCode")
                    // Only retCode 1 counts as success. Because the scroll listener sets
                    // `getDataType` to 1 and nothing sets it back, only the initial load goes to
                    // the refresh path.
                    if (resultCode == 1) {
                        if (getDataType == 0) {
                            handleRefreshData(resultStr)
                        } else {
                            handleMoreData(resultStr)
                        }
                    } else {
                        withMainContext {
                            EdToast.showToast(R.string.network_bad, -1, 0)
                            loading_more = false
                            pb_load_more?.visibility = View.GONE
                        }
                    }
                } catch (e: JSONException) {
                    // Malformed JSON or a missing `nextStartId` or `retCode` ends up here.
                    e.printStackTrace()
                    withMainContext {
                        loading_more = false
                        pb_load_more?.visibility = View.GONE
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // findLastVisibleItemPosition needs a LinearLayoutManager; the nullable cast gives
            // null for other managers.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            val lastVisibleItemPosition: Int? = layoutManager?.findLastVisibleItemPosition()
            if (!loading_more) {
                // 不是正在上拉加载
                val lastItemIndex = recyclerView.layoutManager!!.itemCount - 1
                if (lastVisibleItemPosition == lastItemIndex) {
                    // 滑到最底部 上拉加载
                    if (NetWorkUtils.netWorkConnection(activity)) {
                        // Set before the request starts, so the many onScrolled calls during one
                        // fling send only one request.
                        loading_more = true
                        pb_load_more!!.visibility = View.VISIBLE
                        // Later responses are appended instead of replacing the list.
                        getDataType = 1
                        getDataForType(2)
                    } else {
                        // 提醒网络错误
                        EdToast.showToast(R.string.network_bad, -1, 0)
                        pb_load_more!!.visibility = View.GONE
                    }
                }
            }
        }
    }

    private suspend fun handleRefreshData(s: String?) {
        if (s != null && s != "") {
            try {
                val gson = Gson()
                // Gson maps the full response, including `resource_url` and `materiallist`, onto
                // MaterialResult.
                val materialResult = gson.fromJson(s, MaterialResult::class.java)
                val resourceUrl = materialResult.resource_url
                val materiallist = materialResult.materiallist
                val len = materiallist.size
                // Icon and picture paths arrive relative to `resource_url`. With a resource_url of
                // "R" and an icon of "a.png", the icon becomes "Ra.png". Each page is prefixed
                // once, before it reaches the adapter.
                for (i in 0 until len) {
                    materiallist[i].material_icon = resourceUrl + materiallist[i].material_icon
                    materiallist[i].material_pic = resourceUrl + materiallist[i].material_pic
                }
                // Runs on the IO thread before the list is handed to the adapter, so item states
                // are set before the first bind.
                ServiceUtils.setMaterialState(requireContext(), materiallist)
                // The `true` argument goes with setList's replace of the adapter contents;
                // handleMoreData uses addAll instead.
                withMainContext { adapter?.setList(materiallist, true) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private suspend fun handleMoreData(s: String?) {
        if (s == null || s == "") {
            return
        }
        try {
            val gson = Gson()
            val materialResultMore = gson.fromJson(s, MaterialResult::class.java)
            // A null or empty `materiallist` marks the last page.
            if (materialResultMore.materiallist == null || materialResultMore.materiallist.size == 0) {
                // 最后一页了 上拉加载更多的事不用再做了
                loading_more = true
                withMainContext {
                    adapter?.addAll(null)
                    pb_load_more?.visibility = View.GONE
                }
                return
            } else {
                val resourceUrl = materialResultMore.resource_url
                val musiclist = materialResultMore.materiallist
                val len = musiclist.size
                for (i in 0 until len) {
                    musiclist[i].material_icon = resourceUrl + musiclist[i].material_icon
                    musiclist[i].material_pic = resourceUrl + musiclist[i].material_pic
                }
                // Same state setup as the refresh path, done off the main thread.
                ServiceUtils.setMaterialState(requireContext(), musiclist)
                withMainContext {
                    pb_load_more?.visibility = View.GONE
                    adapter?.addAll(musiclist)
                    // Cleared only after the new items are in the adapter, so the next scroll
                    // check sees the longer list and its new last index.
                    loading_more = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
