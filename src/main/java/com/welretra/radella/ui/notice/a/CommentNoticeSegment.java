/*
 * Notice list segment for comment notices. It gives NoticeListFragment its title, cell layout,
 * type value 1 and tip text, shows each notice's subContent, and turns a tap on a notice into a
 * reply dialog. At most one reply dialog is tracked in commentFragment: a tap while one is open
 * dismisses it instead of opening another, and the publish callback clears it.
 */
package com.welretra.radella.ui.notice.a;

import com.sytavik.welretra.protocol.model.NoticeItem;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.ui.notice.NoticeListFragment;
import com.welretra.radella.ui.notice.UINoticeCell;
import com.welretra.radella.ui.post.postdetail.CommentPublishFragment;
import com.silkroadpk.meelan.R;

public class CommentNoticeSegment extends NoticeListFragment implements CommentPublishFragment.CommentPublishCallback{
    private CommentPublishFragment commentFragment;

    /**
     * 回复该评论。
     */
    @Override
    public boolean isItemHandled(UINoticeCell cell, NoticeItem item) {
        // A second tap closes the open dialog; both branches report the tap as handled.
        if (commentFragment != null) {
            commentFragment.dismiss();
            commentFragment = null;
            return true;
        } else {// reply the comment.
            // Builds the comment being replied to from the notice's author and comment fields, so
            // the dialog replies to that comment on the notice's post.
            PostCommentInfo commentInfo = new PostCommentInfo();
            commentInfo.userid = item.userid;
            commentInfo.nickname = item.nickname;
            commentInfo.headicon = item.headicon;
            commentInfo.content = item.content; // use the notice content as the reply content.
            commentInfo.commentid = item.commentid;
            CommentPublishFragment fragment = CommentPublishFragment.newInstance(item.postid,
                    item.posteruserid, commentInfo);
            fragment.setCallback(this);
            fragment.showIn(getActivity());
            commentFragment = fragment;
        }
        return true;
    }


    @Override
    public int getTitleRes() {
        return R.string.notice_seg_cmt;
    }

    @Override
    public int getItemLayout() {
        return R.layout.cell_notice_cmt;
    }

    @Override
    protected int getType() {
        return 1;
    }

    @Override
    public int getNoticeTipRes(boolean isPubTab) {
        return isPubTab ? R.string.notice_cmt_mypost : R.string.notice_cmt_mycmt;
    }

    @Override
    public void onBindExtra(UINoticeCell cell, NoticeItem notice) {
        cell.setSubContent(notice.subContent);
    }

    @Override
    public void onPublishStarted() {

    }

    @Override
    public void onCommentPublished(boolean success, PostCommentInfo comment) {
        // Cleared whatever the result, so the next tap opens a new dialog; a toast shows only
        // after a successful publish.
        commentFragment = null;
        if (success) {
            ToastUtil.showToast(getActivity(), success ? R.string.comment_post_success : R.string.comment_post_fail);
        }
    }
}
