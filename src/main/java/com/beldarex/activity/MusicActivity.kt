/*
 * Lets the user pick background music for a video edit from a list of music categories, with a
 * local "my music" entry first and a fragment below it for the chosen category. onCreate reads the
 * launching intent's extras and calls initView, which sets up the list and starts getDataForType
 * on a background thread. onFetchData takes the reply on the main thread, fills the adapter and
 * opens the local entry. If the device is offline, or the reply is empty, not retCode 1, or fails
 * to parse, setMyLocaMusic shows only the local entry. A chosen sound leaves through
 * resultCodeAdd, which returns the media data with the sound and finishes.
 */
package com.beldarex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.EditorApp
import com.beldarex.control.CommunityControl
import com.beldarex.control.MaterialUpdateControl
import com.beldarex.db.MusicCategoryHelper
import com.beldarex.fragment.MusicFragment
import com.beldarex.fragment.MyMusicFragment
import com.beldarex.gsonentity.Material
import com.beldarex.gsonentity.MaterialCategory
import com.beldarex.gsonentity.MaterialMusicCategoryResult
import com.beldarex.music.PlayService
import com.beldarex.tool.EdToast
import com.beldarex.tool.MaterialPref
import com.beldarex.tool.ThreadUtil
import com.beldarex.utils.MusicDialogHelper
import com.beldarex.utils.NetWorkUtils
import com.lornelio.colorpicker.R
import com.google.gson.Gson
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.videoeditor.decoration.MarginItemDecoration

import org.json.JSONObject

//一个用视频剪辑的音乐背景库
class MusicActivity : BaseActivity() {
    /**
     * Assigned in initView. onFetchData and setMyLocaMusic both use it, so initView must run
     * before any reply is handled.
     */
    private lateinit var musicAdapter: MusicAdapter
    /**
     * Sent to the server as startId. It starts at 0 and changes only when a reply carries a
     * positive nextStartId.
     */
    private var nextStartId = 0
    /**
     * Kept so onBackPressed can reach its settings dialog and so setMyLocaMusic reuses it instead
     * of building a second instance.
     */
    private var myMusicFragment: MyMusicFragment? = null
    //视频剪辑传输数据库
    private var mMediaDB: MediaDatabase? = null

    /**
     * True only when the incoming media data has at least one sound. A null database or a null
     * list gives false.
     */
    private var isExistMusic = false

    /**
     * Holds at most one dialog. resultCodeAdd(Material) replaces it, and the back and destroy
     * paths clear it after dismissing.
     */
    private var musicDialogHelper: MusicDialogHelper? = null

    /**
     * Created in onCreate and used only from the worker thread in insertData.
     */
    private var dbHelper: MusicCategoryHelper? = null

    /**
     * The extras are read before initView because the fragments built later take editorMode,
     * isCamera, fromMusic and mIsfromclickeditorvideo. A missing extra keeps the field's initial
     * value, for example REQUEST_CODE falls back to 1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_activity)

        // The nullable cast means a missing extra gives null rather than throwing.
        mMediaDB = intent.getSerializableExtra("serializableMediaData") as MediaDatabase?
        isExistMusic = mMediaDB?.soundList?.isNotEmpty() ?: false
        mRequestCode = intent.getIntExtra("REQUEST_CODE", mRequestCode)
        mResultCode = intent.getIntExtra("RESULT_CODE", mResultCode)
        editorMode = intent.getStringExtra("editor_mode") ?: editorMode
        fromMusic = intent.getBooleanExtra("from_music", false)
        isCamera = intent.getBooleanExtra("isCamera", false)
        mIsfromclickeditorvideo = intent.getBooleanExtra("isfromclickeditorvideo", false)
        // Clears the shared results so that a sound left by an earlier run is not taken as this
        // run's choice.
        MusicCompanion.resultSoundEntity = null
        MusicCompanion.resultSoundList = null
        dbHelper = MusicCategoryHelper(this)
        initView()
    }

    fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(resources.getText(R.string.toolbox_music))
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_cross_white)
        val recycler_view = findViewById<RecyclerView>(R.id.recycler_view)
        // Starts with null data, so getItemCount reports 0 until categories arrive.
        musicAdapter = MusicAdapter(this, null)
        recycler_view.adapter = musicAdapter
        // dp16 is a lazy field, so it is resolved here, once resources exist.
        recycler_view.addItemDecoration(MarginItemDecoration(dp16, 0, dp16 / 2))
        getDataForType()
    }

    /**
     * When offline, it shows a toast and falls back to the local entry at once. Otherwise it
     * builds a JSON body (startId, language, version, action path, osType 1, package name) and
     * posts it on the single-thread pool. An exception there is only printed, and no fallback list
     * is shown.
     */
    private fun getDataForType() {
        if (!NetWorkUtils.netWorkConnection(this)) {
            EdToast.showToast(R.string.network_bad)
            setMyLocaMusic()
            return
        }
        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit(Runnable {
            try {
                val params = JSONObject()
                params.put("startId", nextStartId)
                params.put("lang", EditorApp.app.language)
                params.put("versionCode", EditorApp.app.versionCode)
                params.put("versionName", EditorApp.app.versionName)
                params.put("actionId", "/musicClient/getMusicTypeList.htm?")
                params.put("osType", 1)
                params.put("pkgName", EditorApp.app.pkName)
                // The request runs on the pool thread. onFetchData does its own switch to the UI
                // thread.
                onFetchData(
                    CommunityControl.reqResportMaterialForUrl(
                        "/musicClient/getMusicTypeList.htm?",
                        params.toString()
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Example: a reply with nextStartId 20 and retCode 1 sets the field to 20, parses the
     * categories, puts the local entry in front and opens it. With nextStartId 0 the previous
     * value stays. A missing key makes getInt throw, which falls back to setMyLocaMusic.
     */
    private fun onFetchData(result: String?) {
        runOnUiThread {
            if (result.isNullOrEmpty()) {
                EdToast.showToast(R.string.network_bad)
                setMyLocaMusic()
                return@runOnUiThread
            }
            try {
                val entity = JSONObject(result)
                // This local shadows the field, so the field is written through this.
                val nextStartId = entity.getInt("nextStartId")
                if (nextStartId > 0) {
                    this.nextStartId = nextStartId
                }
                val retCode = entity.getInt("retCode")
                if (retCode == 1) {
                    // Gson parses the same reply string a second time, this time into the typed
                    // result.
                    val materialMusicCategoryResult = Gson().fromJson(
                        result,
                        MaterialMusicCategoryResult::class.java
                    )
                    // The "my music" entry is inserted at the front. From here on adapter position 0
                    // is the local entry and server category n sits at position n + 1.
                    val list = materialMusicCategoryResult.musicTypelist
                    val first = MaterialCategory()
                    first.name = getString(R.string.music_my_music)
                    list.add(0, first)
                    // Passes the same list the adapter gets, local entry included. insertData
                    // works on it from another thread.
                    insertData(list)
                    // The raw reply is cached. The cache code is stored only after the list and
                    // the first fragment are set up.
                    MaterialPref.setMusicCategoryList(result)
                    musicAdapter.data = list
                    musicAdapter.notifyDataSetChanged()
                    // Opens the local fragment. The adapter's currentPosition is already 0, so the
                    // first card shows as selected.
                    onItemClick(0, null)
                    MaterialPref.setMusicCategoryCacheCode(MaterialUpdateControl.materialMusicCacheCode)
                } else {
                    EdToast.showToast(R.string.network_bad, -1, Toast.LENGTH_SHORT)
                    setMyLocaMusic()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                setMyLocaMusic()
            }
        }
    }

    /**
     * For each non-null category it looks up a stored version code by id and copies it into
     * old_code on the same object the adapter holds. A stored code of 0 inserts the category, for
     * example id 5 with code 0 is added, while code 3 only sets old_code. If dbHelper is null, the
     * elvis continue skips every item.
     */
    private fun insertData(data: List<MaterialCategory?>?) {
        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).execute {
            if (data == null || data.isEmpty()) return@execute
            try {
                for (tmp in data) {
                    if (tmp == null) continue
                    val old_code = dbHelper?.queryVercodeWithId(tmp.id) ?: continue
                    tmp.old_code = old_code
                    if (old_code == 0) {
                        dbHelper?.insertData(tmp)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_music, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home closes the screen. Download opens MusicDownLoadActivity with the same codes and mode,
     * and its answer returns under musicDownLoadCode.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish()
            return true
        } else if (id == R.id.download) {
            val intent = Intent(this, MusicDownLoadActivity::class.java)
            intent.putExtra("REQUEST_CODE", mRequestCode)
            intent.putExtra("RESULT_CODE", mResultCode)
            intent.putExtra("editor_mode", editorMode)
            intent.putExtra("from_music", fromMusic)
            startActivityForResult(intent, musicDownLoadCode)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Position 0 builds MyMusicFragment (first argument 1 plus the stored flags) and remembers it.
     * Any other position hides the keyboard and opens MusicFragment for the category's id and
     * name. A null category returns after hiding the keyboard and leaves the current fragment as
     * it is.
     */
    private fun onItemClick(position: Int, inf: MaterialCategory?) {
        val fragment: Fragment
        if (position != 0) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(
                (currentFocus ?: View(this)).windowToken,
                0
            )
            inf ?: return
            fragment = MusicFragment.newInstance(inf.id, inf.name)
        } else {
            fragment = MyMusicFragment.newInstance(
                1,
                editorMode, isCamera, fromMusic, mIsfromclickeditorvideo
            ).also { myMusicFragment = it }
        }

        // replace() removes whatever the container already holds before adding the new fragment.
        // commitAllowingStateLoss does not throw if this runs after the state is saved, for
        // example when a network reply arrives late, but then the transaction can be lost on
        // restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layout_container, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Puts the media data back into the result, stores the "item" extra as the chosen sound (null
     * if absent), sets RESULT_OK and finishes. Both the download result and the dialog callback
     * end here.
     */
    fun resultCodeAdd(data: Intent) {//添加返回
        data.putExtra("serializableMediaData", mMediaDB)
        MusicCompanion.resultSoundEntity = data.getSerializableExtra("item") as SoundEntity?
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Sends the stop action to PlayService, then replaces any open dialog with a new one for this
     * item. The callback forwards only a non-null result to resultCodeAdd.
     */
    fun resultCodeAdd(item: Material) {
        try {
            //如果在剪辑页面播放了音乐，这里把啬服务停止一下
            val taskIntent = Intent("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE")
            taskIntent.setClass(this, PlayService::class.java)
            startService(taskIntent)
            // The old dialog is dismissed only while the activity is not finishing. In either case
            // the reference is then overwritten by the new helper.
            if (!isFinishing) {
                if (musicDialogHelper != null && musicDialogHelper!!.isShow) {
                    musicDialogHelper!!.dismissDialog()
                    musicDialogHelper = null
                }
            }
            musicDialogHelper = MusicDialogHelper(this, item, {
                if (it != null) resultCodeAdd(it)
            }, editorMode, false)
            musicDialogHelper!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
            if (!isFinishing) {
            }
        }
    }

    /**
     * Results for musicDownLoadCode are handled here and go no further. Any other result reaches
     * every attached fragment, but only when it is RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == musicDownLoadCode) {
            if (resultCode == RESULT_OK && data != null) {
                resultCodeAdd(data)
            }
            return
        }
        if (resultCode == RESULT_OK) {
            val fragments = supportFragmentManager.fragments
            fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
        }
    }

    /**
     * Back closes the first open layer, in this order: the my-music settings dialog, then the item
     * dialog, and only then the default behaviour.
     */
    override fun onBackPressed() {
        if (isFinishing) return
        try {
            if (myMusicFragment?.musicSetHelper?.isShow == true) {
                myMusicFragment?.musicSetHelper?.dismissMusicSettingDialog()
                return
            }
            if (musicDialogHelper != null && musicDialogHelper!!.isShow) {
                musicDialogHelper!!.dismissDialog()
                musicDialogHelper = null
            } else
                super.onBackPressed()
        } catch (e: Exception) {
            if (!isFinishing) {
            }
            e.printStackTrace()
        }
    }

    /**
     * Posting to the main looper lets this be called from the pool thread as well as the UI
     * thread. It shows a list holding only the local entry and adds the fragment, reusing
     * myMusicFragment when it exists. It uses add, not replace.
     */
    private fun setMyLocaMusic() {
        Handler(Looper.getMainLooper()).post {
            try {
                val musicTypelist = ArrayList<MaterialCategory>()
                val first = MaterialCategory()
                first.name = getString(R.string.music_my_music)
                musicTypelist.add(0, first)
                musicAdapter.data = musicTypelist
                musicAdapter.notifyDataSetChanged()
                val fragment = myMusicFragment ?: MyMusicFragment.newInstance(
                    1,
                    editorMode, isCamera, fromMusic, mIsfromclickeditorvideo
                ).also { myMusicFragment = it }

                supportFragmentManager.beginTransaction().add(R.id.layout_container, fragment)
                    .commitAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
                if (!isFinishing) {
                }
            }
        }
    }

    /**
     * The dialog is dismissed before super.onDestroy runs.
     */
    override fun onDestroy() {
        try {
            if (musicDialogHelper != null && musicDialogHelper!!.isShow) {
                musicDialogHelper!!.dismissDialog()
                musicDialogHelper = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * currentPosition marks the selected card. That card gets a top margin of dp10 instead of dp24
     * and a lighter mask. A tap on the selected card does nothing. Any other tap rebinds every row
     * and then asks the activity to switch fragments.
     */
    private class MusicAdapter(private val activity: MusicActivity, var data: List<MaterialCategory>?) :
        RecyclerView.Adapter<MusicViewHolder>() {

        private val dp10 by lazy { activity.resources.getDimensionPixelSize(R.dimen.dp_10) }
        private val dp24 by lazy { activity.resources.getDimensionPixelSize(R.dimen.dp_24) }
        var currentPosition = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder {
            val view: View =
                LayoutInflater.from(activity).inflate(R.layout.list_music_category, null)
            return MusicViewHolder(view)
        }

        override fun onBindViewHolder(holder: MusicViewHolder, position: Int) {
            // The cast requires the card to sit directly inside a ConstraintLayout in
            // list_music_category. Otherwise it throws.
            val lay = holder.cardView.layoutParams as ConstraintLayout.LayoutParams
            lay.setMargins(0, if (position == currentPosition) dp10 else dp24, 0, 0)
            if (position == currentPosition) holder.viewMask.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.percent30translucentBlack
                )
            ) else holder.viewMask.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.black_60
                )
            )
            data?.let {
                val category = it[position]
                holder.tvMusicCategoryTitle.text = category.name
                // Position 0 is the local entry, which has its own drawable instead of a
                // downloaded icon.
                if (position == 0) {
                    holder.ivMusicCategoryCover.setImageResource(R.drawable.bg_my_music)
                } else {
                    NetWorkUtils.display(
                        activity, category.icon_url,
                        holder.ivMusicCategoryCover, R.drawable.ic_music_load_bg
                    )
                }
            }
            // The tag is rewritten on every bind, and notifyDataSetChanged rebinds every holder,
            // so the click reads the holder's current position.
            holder.cardView.tag = position
            holder.cardView.setOnClickListener { v ->
                val tag = v.tag as Int
                if (currentPosition == tag) return@setOnClickListener
                currentPosition = tag
                notifyDataSetChanged()
                activity.onItemClick(tag, data?.get(tag))
            }
        }

        override fun getItemCount(): Int {
            // Reports 0 rows while no data has been set.
            return data?.size ?: 0
        }
    }

    /**
     * Looks up the row's views once, so binding does not search the view tree again.
     */
    private class MusicViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val cardView: CardView = itemView.findViewById(R.id.card_view)
        val ivMusicCategoryCover: ImageView
        val tvMusicCategoryTitle: TextView
        val viewMask: View

        init {
            ivMusicCategoryCover = itemView.findViewById(R.id.iv_music_category_cover)
            tvMusicCategoryTitle = itemView.findViewById(R.id.tv_music_category_title)
            viewMask = itemView.findViewById(R.id.view_mask)
        }
    }

    /**
     * Lazy because resources cannot be read while the activity is being constructed.
     */
    private val dp16 by lazy { resources.getDimensionPixelSize(R.dimen.dp_16) }
    private var mRequestCode = 1
    /**
     * Copies mRequestCode's initial value, so both codes start at 1 unless the intent supplies
     * others.
     */
    private var mResultCode = mRequestCode
    private var editorMode = "editor_mode_pro"// 调取剪辑界面mode
    /**
     * Request code for MusicDownLoadActivity, matched in onActivityResult to tell a download
     * result apart from fragment results.
     */
    private val musicDownLoadCode = 7
    private var fromMusic = false

    private var isCamera = false

    private var mIsfromclickeditorvideo = false//是否来自editorVideo
}
