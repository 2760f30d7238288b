package com.welretra.radella.ui.notice;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welretra.radella.ui.widget.UserNicknameView;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

/**
 * One notice row. data is the item it shows and is passed back to the listener. Child views are
 * looked up by id on every call.
 */
public class UINoticeCell<T> extends ConstraintLayout implements View.OnClickListener {

    public interface NoticeCellListener<T> {
        void onAvatarClick(UINoticeCell cell, View view, T data);
        void onPostImageClick(UINoticeCell cell, View view, T data);
        void onCellClick(UINoticeCell cell, T data);
    }

    public T data;
    private NoticeCellListener<T> delegate;

    public UINoticeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("ConstantConditions")
    UrlImageView findUrlImageView(int id) {
        UrlImageView view = findViewById(id);
        // Passes the current laid-out size. Before the first layout pass this is 0 by 0.
        view.setSize(view.getWidth(), view.getHeight());
        return view;
    }

    @SuppressWarnings("ConstantConditions")
    TextView findTextView(int id) {
        return findViewById(id);
    }

    public void setPortrait(long userid, String headicon, boolean read) {
        UserPortraitView view = findViewById(R.id.portrait_imgview);
        view.setUser(userid, headicon);
        // Light gray border once read, red while unread.
        view.setBorder(read ? 0xFFEEEEEE : 0xFFFF0000, -1f);
    }

    public void setNickname(long userid, String nickname) {
        UserNicknameView nicknameView = findViewById(R.id.account_txtview);
        nicknameView.bindUser(userid, nickname);
    }

    public void setNoticeTip(int rid) {
        TextView view = findTextView(R.id.notice_txtview);
        view.setText(rid);
    }

    public void setDate(String date) {
        TextView view = findTextView(R.id.date_txtview);
        view.setText(date);
    }

    public void setPostImage(String url) {
        UrlImageView view = findUrlImageView(R.id.post_imgview);
        view.setStringUrl(url);
    }

    /**
     * The null check lets layouts without this view use the cell. Null or empty content hides it.
     */
    public void setContent(String content) {
        TextView view = findTextView(R.id.content_txtview);
        if (view != null) {
            view.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
            view.setText(content);
        }
    }

    public void setContentColors(int back, int fore) {
        TextView view = findTextView(R.id.content_txtview);
        if (view != null) {
            view.setBackgroundColor(back);
            view.setTextColor(fore);
        }
    }

    public void setSubContent(String subContent) {
        TextView view = findTextView(R.id.sub_content_txtview);
        if (view != null) {
            view.setVisibility(TextUtils.isEmpty(subContent) ? GONE : VISIBLE);
            view.setText(subContent);
        }
    }

    @Override
    public void onClick(View view) {
        // Portrait and nickname both count as an avatar tap. Any other registered view falls
        // through to onCellClick.
        switch (view.getId()) {
        case R.id.portrait_imgview:
        case R.id.account_txtview:
            // delegate is non-null here because setDelegate registers this listener only for a
            // non-null delegate.
            delegate.onAvatarClick(this, view, data);
            break;

        case R.id.post_imgview:
            delegate.onPostImageClick(this, view, data);
            break;

        default:
            delegate.onCellClick(this, data);
            break;
        }
    }

    public void setDelegate(NoticeCellListener<T> delegate) {
        this.delegate = delegate;
        // A null delegate clears all four listeners, so onClick never sees a null delegate.
        // Registering a listener on the cell itself also makes it clickable.
        OnClickListener that = delegate != null ? this : null;
        findUrlImageView(R.id.portrait_imgview).setOnClickListener(that);
        findUrlImageView(R.id.post_imgview).setOnClickListener(that);
        findTextView(R.id.account_txtview).setOnClickListener(that);
        setOnClickListener(that);
    }

    /**
     * Both images share the same config.
     */
    public void setImageRes(UrlImageView.UrlImageConfig config) {
        findUrlImageView(R.id.portrait_imgview).config = config;
        findUrlImageView(R.id.post_imgview).config = config;
    }
}
