/*
 * Notice list segment for praise notices, supplying the title, the praise cell layout, type value
 * 0 and a tip chosen by isPubTab.
 */
package com.welretra.radella.ui.notice.a;

import com.welretra.radella.ui.notice.NoticeListFragment;
import com.silkroadpk.meelan.R;

public class PraiseNoticeSegment extends NoticeListFragment {
    @Override
    public int getTitleRes() {
        return R.string.notice_seg_praise;
    }

    @Override
    public int getItemLayout() {
        return R.layout.cell_notice_praise;
    }

    @Override
    protected int getType() {
        return 0;
    }

    @Override
    public int getNoticeTipRes(boolean isPubTab) {
        return isPubTab ? R.string.notice_praise_mypost : R.string.notice_praise_mycmt;
    }
}
