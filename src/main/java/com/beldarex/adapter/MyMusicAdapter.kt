/*
 * Drives a RecyclerView list that shows one header row at position 0, followed by one row per
 * music entry, so the row at position p shows data[p - 1]. getItemViewType marks position 0 as the
 * header, and onCreateViewHolder inflates a header or a song layout to match. onBindViewHolder
 * fills whichever holder it gets. The header's tab look comes from the type field, set by setType
 * or by a tab click. Every user action is passed on to the MyLocalMusicSelectListener given to the
 * constructor.
 */
package com.beldarex.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.beldarex.gsonentity.MusicInf
import com.beldarex.listener.MyLocalMusicSelectListener
import com.beldarex.utils.NetWorkUtils
import com.lornelio.colorpicker.R

class MyMusicAdapter : RecyclerView.Adapter<ViewHolder>{
    private val context: Context
    private val inflater: LayoutInflater
    /**
     * The list is kept by reference, and may be null or empty; in both cases the adapter still
     * shows the header row.
     */
    private var data: MutableList<out MusicInf?>? = null
    private val TYPE_NORMAL = 1000
    private val TYPE_HEADER = 1001
    private var mMyLocalMusicSelectListener: MyLocalMusicSelectListener? = null
    /**
     * Any value other than 1 or 2 hides the header's tabs, divider and import and extract entries.
     */
    private var type: Int = 1  // 1:本地音乐  2：历史音乐

    /**
     * notifyDataSetChanged rebinds every row, the header included, so the header also picks up any
     * new type value here.
     */
    fun setData(data: MutableList<out MusicInf?>?) {
        this.data = data
        notifyDataSetChanged()
    }

    constructor(context: Context, mMyLocalMusicSelectListener: MyLocalMusicSelectListener) : super() {
        this.inflater = LayoutInflater.from(context)
        this.context = context
        this.mMyLocalMusicSelectListener = mMyLocalMusicSelectListener
    }

    // 创建新View，被LayoutManager所调用
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        if (viewType == TYPE_HEADER) {
            view = inflater.inflate(R.layout.fragment_my_music_top, viewGroup, false)
            return MyTopViewHolder(view)
        }
        view = inflater.inflate(R.layout.list_single_music, viewGroup, false)
        return MyMusicViewHolder(view)
    }

    // 将数据与界面进行绑定的操作
    override fun onBindViewHolder(viewHolDer: ViewHolder, position: Int) {
        // Both checks must pass, so a song holder bound at position 0 falls through to the song
        // branch.
        if (isHeaderView(position) && viewHolDer is MyTopViewHolder) {
            val holder = viewHolDer
            // With type 2 the search box is hidden and the history tab is bright; with type 1 the
            // search box is shown and the local tab is bright.
            if (type == 1 || type == 2) {
                if (type == 2) {
                    holder.etSearch.visibility = View.GONE
                    holder.tv_local_music.setTextColor(context.getResources().getColor(R.color.white_33))
                    holder.tv_history_music.setTextColor(context.getResources().getColor(R.color.white))
                } else {
                    holder.etSearch.visibility = View.VISIBLE
                    holder.tv_local_music.setTextColor(context.getResources().getColor(R.color.white))
                    holder.tv_history_music.setTextColor(context.getResources().getColor(R.color.white_33))
                }
                holder.tv_local_music.visibility = View.VISIBLE
                holder.v_line.visibility = View.VISIBLE
                holder.tv_history_music.visibility = View.VISIBLE
                holder.layout_extract_audio_from_video.visibility = View.VISIBLE
                holder.layout_import.visibility = View.VISIBLE
                holder.iv_pro.visibility = View.VISIBLE

            } else {
                holder.tv_local_music.visibility = View.GONE
                holder.v_line.visibility = View.GONE
                holder.tv_history_music.visibility = View.GONE
                holder.layout_extract_audio_from_video.visibility = View.GONE
                holder.layout_import.visibility = View.GONE
            }
            holder.layout_extract_audio_from_video.setOnClickListener(View.OnClickListener { v -> if (mMyLocalMusicSelectListener != null) mMyLocalMusicSelectListener!!.extractAudioFromVideoClick() })


            holder.layout_import.setOnClickListener({ v -> if (mMyLocalMusicSelectListener != null) mMyLocalMusicSelectListener!!.extraMusicClick() })

            // A tab click only stores type and calls the listener; the header's colours change on
            // its next bind, for example after setData.
            holder.tv_local_music.setOnClickListener { v -> this@MyMusicAdapter.type = 1
                this@MyMusicAdapter.mMyLocalMusicSelectListener!!.localMusicClick() }

            holder.tv_history_music.setOnClickListener { v ->  this@MyMusicAdapter.type = 2
                this@MyMusicAdapter.mMyLocalMusicSelectListener!!.historyMusicClick() }

            // Removing the old watcher first keeps one watcher on the EditText. Without it, every
            // rebind would add another, and afterTextChanged would fire once for each bind.
            holder.searchWatcher?.let { holder.etSearch.removeTextChangedListener(it) }
            holder.searchWatcher = object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (mMyLocalMusicSelectListener != null) {

                        mMyLocalMusicSelectListener!!.afterTextChanged(holder.etSearch.text.toString())
                    }
                }
            }.also { holder.etSearch.addTextChangedListener(it) }
            // Returning true consumes every editor action, but the listener hears only
            // IME_ACTION_SEARCH, together with the current text.
            holder.etSearch.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mMyLocalMusicSelectListener != null) {
                        mMyLocalMusicSelectListener!!.editorAction(actionId, holder.etSearch.text.toString())
                    }
                }
                true
            }
            return
        } else if (viewHolDer is MyMusicViewHolder) {
            // Removes the header offset: position 3 reads data[2].
            val curposition = position - 1
            val holder = viewHolDer
            // Skips binding when the list is missing or the position is past its end, and leaves
            // the recycled row's old content in place.
            if (data == null || data!!.size == 0 || curposition >= data!!.size) {
                return
            }
            val entity = data!![curposition] ?: return

            NetWorkUtils.display(context, entity.iconPath, holder.ivMusic, R.drawable.ic_localmusic_default)
            holder.tvMusicName.text = entity.name
            // The tag holds the list index, so the click looks the entry up in data at click time;
            // a row tagged 2 reads data[2] from whatever list is set then.
            holder.itemView.tag = curposition
            holder.itemView.setOnClickListener(View.OnClickListener { v ->
                if (mMyLocalMusicSelectListener != null) {
                    var inf: MusicInf? = null
                    if (data != null) {
                        inf = data!![v.tag as Int]
                    }
                    mMyLocalMusicSelectListener!!.showMusicAudio(inf)
                }
            })
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (isHeaderView(position)) {
            return TYPE_HEADER
        }
        return TYPE_NORMAL
    }

    // 获取数据的数量
    override fun getItemCount(): Int {
        if (data == null || data!!.size == 0) return 1
        return data!!.size + 1
    }

    /**
     * Only position 0 is a header, whatever data holds.
     */
    private fun isHeaderView(position: Int): Boolean {
        return position == 0
    }

    class MyMusicViewHolder : ViewHolder {
        val ivMusic: ImageView
        val tvMusicName: TextView

        constructor(itemView: View) : super(itemView) {
            ivMusic = itemView.findViewById<View>(R.id.iv_music) as ImageView
            tvMusicName = itemView.findViewById<View>(R.id.tv_music_name) as TextView
        }
    }

    class MyTopViewHolder : ViewHolder {
        val layout_extract_audio_from_video: ConstraintLayout
        val layout_import: ConstraintLayout
        val tv_local_music: TextView
        val v_line: View
        val tv_history_music: TextView
        val etSearch: EditText
        val iv_pro: ImageView
        /**
         * The watcher is stored on the holder so a later bind can detach it before attaching a new
         * one.
         */
        var searchWatcher: TextWatcher? = null

        constructor(itemView: View) : super(itemView) {
            layout_extract_audio_from_video = itemView.findViewById<View>(R.id.layout_extract_audio_from_video) as ConstraintLayout
            layout_import = itemView.findViewById<View>(R.id.layout_import) as ConstraintLayout
            tv_local_music = itemView.findViewById<View>(R.id.tv_local_music) as TextView
            v_line = itemView.findViewById(R.id.v_line)
            tv_history_music = itemView.findViewById<View>(R.id.tv_history_music) as TextView
            etSearch = itemView.findViewById<View>(R.id.et_search) as EditText
            iv_pro = itemView.findViewById<View>(R.id.iv_pro) as ImageView
        }
    }

    /**
     * The header does not refresh here; the new value shows on the header's next bind.
     */
    fun setType(typevalue: Int) {
        type = typevalue
    }
}
