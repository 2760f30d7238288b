/*
 * Notice list segment for quote notices; it reuses the praise cell layout, uses type value 2 and
 * shows one tip whatever the tab.
 */
package com.welretra.radella.ui.notice.a;

import com.sytavik.welretra.protocol.model.NoticeItem;
import com.welretra.radella.ui.notice.NoticeListFragment;
import com.welretra.radella.ui.notice.UINoticeCell;
import com.silkroadpk.meelan.R;

public class QuoteNoticeSegment extends NoticeListFragment {
    @Override
    public int getTitleRes() {
        return R.string.notice_seg_quote;
    }

    @Override
    public int getItemLayout() {
        return R.layout.cell_notice_praise;
    }

    @Override
    protected int getType() {
        return 2;
    }

    @Override
    public int getNoticeTipRes(boolean isPubTab) {
        return R.string.notice_quote_me;
    }

    @Override
    public void onBindExtra(UINoticeCell cell, NoticeItem notice) {
        // Notices that come from a post get one pair of content colors and all other notices a
        // second pair, so the two kinds look different.
        if (notice.isFromPost()) {
            cell.setContentColors(0xFFFFFFFF, 0xFF333333);
        } else {
            cell.setContentColors(0xFFF7F7F7, 0xFF666666);
        }
    }
}
