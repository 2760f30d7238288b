/*
 * Renders reward notices as rows in a multi-type adapter. The delegate claims NoticeItem objects,
 * inflates the reward row and passes each item to a view holder. The holder looks up its child
 * views once in its constructor, fills them on each bind, and then replaces the click handlers for
 * the portrait and the post thumbnail.
 */
package com.welretra.radella.ui.notice

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sytavik.welretra.protocol.model.NoticeItem
import com.welretra.radella.helper.DateUtils
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.post.postdetail.PostDetailActivity
import com.welretra.radella.ui.user.UserMainActivity
import com.welretra.radella.ui.widget.UserNicknameView
import com.welretra.radella.ui.widget.UserPortraitView
import com.welretra.radella.widget.UrlImageView
import com.silkroadpk.meelan.R

/**
 * 打赏记录的列表项
 */

class RewardItemDelegate : MultiTypeAdapter.ItemDelegate<RewardItemDelegate.RewardViewHolder, NoticeItem>() {

    /**
     * Accepts every NoticeItem whatever its contents, and refuses null and every other type.
     */
    override fun canHandle(item: Any?): Boolean {
        return item is NoticeItem
    }

    override fun bind(item: NoticeItem?, holder: RewardViewHolder?, position: Int) {
        if (holder != null) {
            try {
                // A null item fails the non-null assertion and is caught together with any binding
                // exception, so the row only logs a stack trace and keeps what the recycled holder
                // showed before.
                holder.bind(item!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup?): RewardViewHolder {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to the RecyclerView.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.reward_item, parent, false)
        return RewardViewHolder(view)
    }

    class RewardViewHolder : RecyclerView.ViewHolder {

        val portraitView: UserPortraitView?
        private val rootView: View
        private val nicknameView: UserNicknameView?
        private val dateView: TextView?
        private val contentView: TextView?
        private val postImageView: UrlImageView?

        constructor(view: View) : super(view) {
            rootView = view
            portraitView = rootView?.findViewById(R.id.portrait_imgview)
            nicknameView = rootView?.findViewById(R.id.account_txtview)
            dateView = rootView?.findViewById(R.id.date_txtview)
            contentView = rootView?.findViewById(R.id.content_txtview)
            postImageView = rootView?.findViewById(R.id.post_imgview)
            // Both image views get a config built from their own context before bind sets any URL.
            portraitView?.config = UrlImageView.UrlImageConfig.createForContext(portraitView?.context)
            postImageView?.config = UrlImageView.UrlImageConfig.createForContext(postImageView?.context)
        }

        fun bind(noticeItem: NoticeItem) {
            portraitView?.setUser(noticeItem.userid, noticeItem.headicon)
            nicknameView?.bindUser(noticeItem.userid, noticeItem.nickname)
            dateView?.text = DateUtils.formatTimeAgo(dateView?.context, noticeItem.createtime)
            val coinCount = noticeItem.rewardcoincount.toString()
            contentView?.text = contentView?.context?.getString(R.string.notice_reward_content, coinCount)
            postImageView?.setStringUrl(noticeItem.thumbimageurl)
            // Listeners are replaced on every bind, so a recycled holder acts on the item it
            // currently shows.
            setClickListeners(noticeItem)
        }

        fun setClickListeners(noticeItem: NoticeItem) {
            // The portrait uses the notice's userid, while the thumbnail opens the post by postid
            // and posteruserid.
            portraitView?.setOnClickListener { UserMainActivity.launchWithTransition(portraitView, portraitView, noticeItem.userid) }
            postImageView?.setOnClickListener { PostDetailActivity.start(it.context, noticeItem.postid, noticeItem.posteruserid) }
        }
    }
}
