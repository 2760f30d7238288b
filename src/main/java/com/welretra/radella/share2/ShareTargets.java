/*
 * Factory methods build three ShareTarget variants: a card shared into a fixed chat, a post, and a
 * web game. For the card variant, the contact the user picks becomes the card content, and the
 * share call is made with the fixed userId. The post and game variants share to the picked
 * contact's id and type. Both extend BaseShareTarget, which answers support type 9, binds no extra
 * views and uses the picked item as the receiver.
 */
package com.welretra.radella.share2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sytavik.welretra.dto.GroupInfo;
import com.sytavik.welretra.dto.PushMessage;
import com.sytavik.welretra.dto.UserInfo;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.protocol.model.WebGame;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.welretra.radella.data.PostShareHelper;
import com.welretra.radella.helper.DateUtils;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.model.ContactItem;
import com.silkroadpk.meelan.R;

public class ShareTargets {

    /**
     * userId and type describe the fixed chat. Type 0 is looked up in the user cache and type 1 in
     * the group cache, while other types keep the bare id.
     */
    public static ShareTarget createUserTarget(final long userId, final int type) {
        return new ShareTarget() {

            // Built on first use by buildContact and reused afterwards, so later cache changes are
            // not seen.
            private ContactItem contact = null;

            private ContactItem buildContact() {
                if (contact == null) {
                    // These defaults stay when the cache has no entry or the type is neither 0 nor
                    // 1: the id as text and an empty thumbnail.
                    String name = String.valueOf(userId);
                    String thumbUrl = "";
                    if (type == 0) {
                        final BriefUserInfo userInfo = BriefUserInfoCache.getInstance().getBriefUserInfo(userId);
                        if (userInfo != null) {
                            name = userInfo.nickname;
                            thumbUrl = userInfo.avatarurl;
                        } else {
                            // On a user cache miss, the name stays the numeric id (for example,
                            // 10052 shows as "10052"), and the cache entry for that id is removed.
                            BriefUserInfoCache.getInstance().removeUserInfo(userId);
                        }
                    } else if (type == 1) {
                        final QunRecord qunInfo = QunCache.getInstance().getQun(userId);
                        if (qunInfo != null) {
                            name = qunInfo.groupname;
                            thumbUrl = qunInfo.groupthumbheadurl;
                        } else {
                            thumbUrl = "";
                        }
                    }
                    contact = new ContactItem(userId, type, name, thumbUrl);
                }
                return contact;
            }

            @Override
            public void bindView(View container, ContactItem item) {
                TextView textView = (TextView) container.findViewById(R.id.contact_type_text);
                // Only a picked item of type 1 relabels the type text. Otherwise the layout's own
                // text stays.
                if (item.getType() == 1) {
                    textView.setText(R.string.group_card);
                }
                // Checks the contact built from userId, not the picked item. With type 2, the
                // receiver name becomes a fixed string.
                if (buildContact().getType() == 2) {
                    ((TextView)container.findViewById(R.id.receiver_name)).setText(R.string.title_search_result_chat_group);
                }
            }

            @Override
            public String getTitle(ContactItem item) {
                return item.getName();
            }

            @Override
            public String getDescription(ContactItem item) {
                // Items whose source is a QunRecord get an empty subtitle. All others show their
                // numeric id.
                if ((item.getSource() instanceof QunRecord)){
                    return "";
                }
                return String.valueOf(item.getUserId());
            }

            @Override
            public String getThumbUrl(ContactItem item) {
                return item.getAvatar();
            }

            @Override
            public ContactItem resolveItem(ContactItem item) {
                return buildContact();
            }

            @Override
            public void onShare(ContactItem contactItem) {
                // The picked item decides the card kind: type 1 builds a group card and any other
                // type builds a personal card. Both carry the fixed chat's type as chatType and
                // are shared with userId.
                if (contactItem.getType() == 1) {
                    GroupInfo qunCard = new GroupInfo();
                    qunCard.groupId = contactItem.getUserId();
                    qunCard.groupName = contactItem.getName();
                    qunCard.imageUrl = contactItem.getAvatar();
                    qunCard.chatType = buildContact().getType();
                    ImManager.getInstance().shareGroupCard(qunCard, userId);
                } else {
                    UserInfo card = new UserInfo();
                    card.userId = contactItem.getUserId();
                    card.nickName = contactItem.getName();
                    card.imageUrl = contactItem.getAvatar();
                    card.chatType = buildContact().getType();
                    ImManager.getInstance().shareBusinessCard(card, userId);
                }
            }

            @Override
            public int getLayoutRes() {
                return R.layout.share_user_dialog;
            }

            @Override
            public int getSupportType(int defaultType) {
                // Answers 2 for the default 2, which ChatShareLauncher turns into support type 3.
                // Any other input gives 0.
                if (defaultType == 2) {
                    return 2;
                }
                return 0;
            }
        };
    }

    public static ShareTarget createPostTarget(final Context context, final Post post, final String title) {
        return new BaseShareTarget() {

            private Context appContext = context.getApplicationContext();

            @Override
            public String getTitle(ContactItem item) {
                return title;
            }

            @Override
            public String getDescription(ContactItem item) {
                String desc;
                // A post without text falls back to the current time, read on each call. The
                // dialog subtitle and the sent message therefore take their times at different
                // moments.
                if (!TextUtils.isEmpty(post.content)) {
                    desc = post.content;
                } else {
                    desc = DateUtils.formatTime(appContext, DateUtils.dateTimeFormat, System.currentTimeMillis());
                }
                return desc;
            }

            @Override
            public String getThumbUrl(ContactItem item) {
                // Uses the first thumbnail only. An empty list or a null first entry gives no URL.
                if (post.thumbimgurllist.isEmpty()) {
                    return null;
                }
                UrlImgInfo imgInfo = post.thumbimgurllist.get(0);
                if (imgInfo != null) {
                    return imgInfo.stringUrl;
                }

                return null;
            }

            @Override
            public void onShare(ContactItem item) {
                // Reuses the getters, so the card matches the dialog except for a time-based
                // description.
                PushMessage pushMessage = new PushMessage();
                pushMessage.title = getTitle(item);
                pushMessage.message = getDescription(item);
                pushMessage.imageUrl = getThumbUrl(item);
                pushMessage.posterUserId = post.posterUserId;
                pushMessage.postId = post.postId;
                ImManager.getInstance().shareGameCard(pushMessage, item.getUserId(), item.getType());

                // After the card is shared with the picked item's id and type, the post is also
                // passed to PostShareHelper.sharePost.
                PostShareHelper.sharePost(post, 34);
            }

            @Override
            public int getLayoutRes() {
                return R.layout.share_post_dialog;
            }

        };
    }

    public static ShareTarget createGameTarget(final WebGame game) {
        return new BaseShareTarget() {

            @Override
            public String getTitle(ContactItem item) {
                return game.name;
            }

            @Override
            public String getDescription(ContactItem item) {
                return game.desc;
            }

            @Override
            public String getThumbUrl(ContactItem item) {
                return game.thumbnailUrl;
            }

            @Override
            public void onShare(ContactItem item) {
                // The whole game object goes to the picked contact. The title, description and
                // thumbnail only feed the dialog.
                ImManager.getInstance().shareWebGameCard(game, item.getUserId(), item.getType());
            }

            @Override
            public int getLayoutRes() {
                return R.layout.share_post_dialog;
            }

        };
    }

    private static abstract class BaseShareTarget implements ShareTarget {
        @Override
        public int getSupportType(int defaultType) {
            // Answers 9 for the default 2, which ChatShareLauncher maps to 0, since only 1 and 2
            // have their own mapping.
            if (defaultType == 2) {
                return 9;
            }
            return 0;
        }

        @Override
        public void bindView(View container, ContactItem item) {}

        @Override
        public ContactItem resolveItem(ContactItem item) {
            // Returned unchanged, so the dialog's receiver is the contact the user picked.
            return item;
        }
    }

}
