/*
 * Supplies expression sets to the chat UI: looks up an expression by its text code and builds the
 * pager view for a set. The list of ExpressionSet objects is filled lazily from
 * ExpressionSetFactory on first use, and every public lookup goes through ensureLoaded first. Text
 * codes are split with ExpressionSet.getPrefix and getSuffix to choose the set and the item within
 * it. The set view is a VipLevelView whose clicks either open VipTestActivity or report the tapped
 * expression to the pager listener.
 */
package com.welretra.radella.im.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.VipTestActivity;
import com.welretra.radella.im.expression.ExpressionSet;
import com.welretra.radella.im.expression.ExpressionSetFactory;
import com.welretra.radella.im.expression.GiftExpressionSet;
import com.welretra.radella.im.chat.vip.VipLevelView;
import com.welretra.radella.im.easeui.EaseManager;
import com.welretra.radella.im.easeui.model.BigExpressionBean;
import com.welretra.radella.im.easeui.model.EaseEmoticonSet;
import com.welretra.radella.im.easeui.menu.EaseEmojiconPagerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmojiProvider implements EaseManager.EaseEmojiconProvider {
    /**
     * Null until first use; ensureLoaded fills it once and it is not rebuilt afterwards.
     */
    private ArrayList<ExpressionSet> providers = null;

    private void ensureLoaded() {
        if (providers == null) {
            providers = new ArrayList<>();
            ExpressionSetFactory.addExpressionSets(providers);
            initSdk();

        }
    }

    private void initSdk() {
        ImManager.getInstance().getContext();
    }

    public List<ExpressionSet> getProviders() {
        ensureLoaded();
        // Filters a shallow copy so that the loaded list keeps sets without icons for
        // findEmojicon.
        final ArrayList<ExpressionSet> list = (ArrayList<ExpressionSet>) providers.clone();
        if (list != null && !list.isEmpty()) {
            // drop sets without a default icon
            for (int i = list.size() - 1; i > -1; i--) {
                ExpressionSet provider = list.get(i);
                if (provider != null) {
                    if (provider.getDefaultIcon() == null) {
                        list.remove(i);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public BigExpressionBean findEmojicon(String text) {
        if (!TextUtils.isEmpty(text)) {
            ensureLoaded();
            // A non-empty prefix names the set to search; without one, every set is tried with the
            // whole text.
            final String emojiconName = ExpressionSet.getPrefix(text);

            if (providers != null) {
                if (!TextUtils.isEmpty(emojiconName)) {
                    final String emojiconIcon = ExpressionSet.getSuffix(text);
                    // The suffix is looked up only in sets whose name equals the prefix; the first
                    // non-null item wins, and null is returned if none matches.
                    for (ExpressionSet provider : providers) {
                        if (emojiconName.equals(provider.getName())) {
                            BigExpressionBean emojicon = provider.getItem(emojiconIcon);
                            if (emojicon != null) {
                                return emojicon;
                            }
                        }
                    }
                } else {
                    for (ExpressionSet provider : providers) {
                        BigExpressionBean emojicon = provider.getItem(text);
                        if (emojicon != null) {
                            return emojicon;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<View> createEmojiViews(final Context context, final EaseEmoticonSet emoticonSet,
                                       final EaseEmojiconPagerView.EaseEmojiconPagerViewListener listener) {

        VipLevelView mVipLevelView = new VipLevelView(context);
        // The set must be a GiftExpressionSet, or this cast throws ClassCastException.
        mVipLevelView.bind((GiftExpressionSet) emoticonSet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Buttons open VipTestActivity; image views carry their item position as
                        // an Integer tag, which indexes emoticonSet's items.
                        if (v instanceof Button) {
                            int vipLevelID = (Integer) v.getTag();

                            context.startActivity(new Intent(context, VipTestActivity.class));


                        } else if (v instanceof ImageView) {

                            int position = (Integer) v.getTag();
                            listener.onExpressionClicked((BigExpressionBean) emoticonSet.getItems().get(position));
                        }
                    }
                }
        );

        // The set is shown as a single page holding the VipLevelView.
        List<View> views = new ArrayList<>();
        views.add(mVipLevelView);

        return views;
    }

    @Override
    public Map<String, Object> getExtras() {
        return null;
    }
}
