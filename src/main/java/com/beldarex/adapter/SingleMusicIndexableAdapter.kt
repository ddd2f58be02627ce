/*
 * Fills an IndexableAdapter list of MusicInf tracks with two kinds of row. The title pair of
 * methods makes the letter rows from the index title the base adapter passes in, and the content
 * pair makes the track rows. Each create method inflates its layout and wraps it in a private
 * holder that looks its views up once, so binding only sets text and the cover.
 */
package com.beldarex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldarex.gsonentity.MusicInf
import com.beldarex.utils.NetWorkUtils
import com.beldarex.view.indexablerecyclerview.IndexableAdapter
import com.lornelio.colorpicker.R

/**
 * The tracks of the "my music" list, grouped by the first letter of their name: a letter row above
 * each group, and a row with cover, name and length per track.
 */
class SingleMusicIndexableAdapter(private val context: Context?) : IndexableAdapter<MusicInf>() {

    override fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_music_index_title, parent, false)
        return TitleViewHolder(view)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_single_music, parent, false)
        return MusicViewHolder(view)
    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String?) {
        if (holder is TitleViewHolder) {
            holder.tvIndex.text = indexTitle
        }
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: MusicInf?) {
        // A holder of the other kind, or a null entity, is left unbound, so a recycled row keeps
        // the cover and text it showed before.
        if (holder !is MusicViewHolder || entity == null) return
        // When the constructor got no context, the row view's own context is used to load the
        // cover, and ic_localmusic_default goes along with the icon path.
        NetWorkUtils.display(context ?: holder.itemView.context, entity.iconPath, holder.ivMusic, R.drawable.ic_localmusic_default)
        holder.tvMusicName.text = entity.name
        holder.tvTime.text = entity.time
    }

    private class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvIndex: TextView = itemView.findViewById(R.id.tv_index)
    }

    private class MusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivMusic: ImageView = itemView.findViewById(R.id.iv_music)
        val tvMusicName: TextView = itemView.findViewById(R.id.tv_music_name)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
    }
}
