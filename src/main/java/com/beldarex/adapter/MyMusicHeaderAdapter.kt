/*
 * Builds the single header row of an indexable music list, which holds local and history tabs,
 * import and extract-from-video buttons, and a search box. Binding either only returns focus to
 * the search box or, while setFocus(true) is in force, restyles the whole row from the current
 * type and rewires every control to the MyLocalMusicSelectListener callbacks. Tab clicks update
 * type, but the new styling shows only on the next full bind, so the caller has to trigger a
 * rebind after handling localMusicClick or historyMusicClick.
 */
package com.beldarex.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.beldarex.listener.MyLocalMusicSelectListener
import com.beldarex.view.indexablerecyclerview.IndexableHeaderAdapter
import com.lornelio.colorpicker.R

class MyMusicHeaderAdapter(private val context:Context,private val mMyLocalMusicSelectListener:MyLocalMusicSelectListener, index:String?,indexTitle:String?,datas:List<Any>?) : IndexableHeaderAdapter<Any>(index,indexTitle,datas) {

    private val inflater = LayoutInflater.from(context)
    /**
     * Selected tab: 2 styles the history tab as active and hides the search box, and any other
     * value (1 by default) styles the local tab as active.
     */
    private var type = 1
    /**
     * Chooses between a full rebind and a focus-only rebind in onBindContentViewHolder; it keeps
     * the value from the last setFocus call, so false suppresses restyling on every later bind
     * until it is set back to true.
     */
    private var isRefreshHeader = true
    fun setFocus(isRefreshHeader: Boolean){
        this.isRefreshHeader = isRefreshHeader
    }

    /**
     * Reports the companion TYPE constant as this header's view type.
     */
    override fun getItemViewType(): Int {
        return TYPE
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return MyTopViewHolder(inflater.inflate(R.layout.fragment_my_music_top, parent, false))
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: Any?) {

        if(holder is MyTopViewHolder){
            // Without a header refresh, only give the search box focus again
            if(!isRefreshHeader){
                holder.etSearch.requestFocus()
            }else{
                // Example: after a history tab click sets type to 2, the next full bind greys the
                // local tab with white_33, makes the history tab white and hides the search box.
                if (type == 2){
                    holder.etSearch.visibility = View.GONE
                    holder.tv_local_music.setTextColor(context.resources.getColor(R.color.white_33))
                    holder.tv_history_music.setTextColor(context.resources.getColor(R.color.white))
                }else {
                    holder.etSearch.visibility = View.VISIBLE
                    holder.tv_local_music.setTextColor(context.resources.getColor(R.color.white))
                    holder.tv_history_music.setTextColor(context.resources.getColor(R.color.white_33))
                }
                // Visibility is set explicitly on every full bind, so the row does not depend on
                // state left by an earlier bind of the same holder.
                holder.tv_local_music.visibility = View.VISIBLE
                holder.v_line.visibility = View.VISIBLE
                holder.tv_history_music.visibility = View.VISIBLE
                holder.layout_extract_audio_from_video.visibility = View.VISIBLE
                holder.layout_import.visibility = View.VISIBLE
                holder.iv_pro.visibility = View.GONE
                holder.layout_extract_audio_from_video.setOnClickListener {
                    mMyLocalMusicSelectListener?.extractAudioFromVideoClick()
                }
                holder.layout_import.setOnClickListener {
                    mMyLocalMusicSelectListener?.extraMusicClick()
                }
                // Only records the tab and notifies; the row is not restyled here.
                holder.tv_local_music.setOnClickListener {
                    type = 1
                    mMyLocalMusicSelectListener.localMusicClick()
                }
                holder.tv_history_music.setOnClickListener {
                    type = 2
                    mMyLocalMusicSelectListener.historyMusicClick()
                }
                // Detaches the watcher from the previous full bind first; otherwise each rebind
                // would add another watcher, and afterTextChanged would be reported once per
                // accumulated watcher.
                holder.searchWatcher?.let { holder.etSearch.removeTextChangedListener(it) }
                val watcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {

                        // Reads the whole current text from the EditText rather than the changed
                        // span, so every edit reports the full query.
                        mMyLocalMusicSelectListener?.afterTextChanged(holder.etSearch.text.toString())
                    }
                }
                holder.searchWatcher = watcher
                holder.etSearch.addTextChangedListener(watcher)
                // Returns true for every action and so consumes it, but only IME_ACTION_SEARCH is
                // forwarded with the current query.
                holder.etSearch.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        mMyLocalMusicSelectListener?.editorAction(actionId, holder.etSearch.text.toString())
                    }
                    true
                }
            }
        }
    }



    class MyTopViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView) {
        val layout_extract_audio_from_video: ConstraintLayout = itemView.findViewById(R.id.layout_extract_audio_from_video)
        val layout_import:ConstraintLayout = itemView.findViewById(R.id.layout_import)
        val tv_local_music : TextView = itemView.findViewById(R.id.tv_local_music)
        val v_line: View = itemView.findViewById(R.id.v_line)
        val tv_history_music : TextView = itemView.findViewById(R.id.tv_history_music)
        val etSearch: EditText = itemView.findViewById(R.id.et_search)
        val iv_pro: ImageView = itemView.findViewById(R.id.iv_pro)
        /**
         * Watcher installed by the last full bind, kept so the next bind can detach it.
         */
        var searchWatcher: TextWatcher? = null
    }


    companion object{
        private const val TYPE = 2
    }

}
