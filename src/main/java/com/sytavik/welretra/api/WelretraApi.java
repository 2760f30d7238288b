package com.sytavik.welretra.api;

import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.protocol.model.ActivityItem;
import com.sytavik.welretra.protocol.model.AppCert;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.AppInfo;
import com.sytavik.welretra.protocol.model.AppUser;
import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.BlockUserParam;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.BriefUserWrapper;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.protocol.model.ChatRoomCheckResult;
import com.sytavik.welretra.protocol.model.CommentParam;
import com.sytavik.welretra.protocol.model.ConfigParam;
import com.sytavik.welretra.protocol.model.Country;
import com.sytavik.welretra.protocol.model.DeletePostParam;
import com.sytavik.welretra.protocol.model.ExitChatRoomParams;
import com.sytavik.welretra.protocol.model.FCMTokenParam;
import com.sytavik.welretra.protocol.model.FaceChatPermissionCheckParam;
import com.sytavik.welretra.protocol.model.FansGroupParam;
import com.sytavik.welretra.protocol.model.FansListParam;
import com.sytavik.welretra.protocol.model.FavoriteMusicParam;
import com.sytavik.welretra.protocol.model.FavoritesPostParam;
import com.sytavik.welretra.protocol.model.FavoritesTopicParam;
import com.sytavik.welretra.protocol.model.FeedbackParam;
import com.sytavik.welretra.protocol.model.FollowBatchParam;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.FollowingPostList;
import com.sytavik.welretra.protocol.model.IMAgoraToken;
import com.sytavik.welretra.protocol.model.IMAgoraTokenParam;
import com.sytavik.welretra.protocol.model.IMFaceChatPermission;
import com.sytavik.welretra.protocol.model.IMOtherSideUserPermissionResult;
import com.sytavik.welretra.protocol.model.ImFaceChatConnectedReportParam;
import com.sytavik.welretra.protocol.model.ImFaceChatTimerReportParam;
import com.sytavik.welretra.protocol.model.LikeDetail;
import com.sytavik.welretra.protocol.model.LikePageParam;
import com.sytavik.welretra.protocol.model.LogEvent;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.MusicDetailHeaderInfo;
import com.sytavik.welretra.protocol.model.MusicIdParam;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.protocol.model.MusicPostParam;
import com.sytavik.welretra.protocol.model.NearbyUser;
import com.sytavik.welretra.protocol.model.NearbyUserParam;
import com.sytavik.welretra.protocol.model.NoticeParam;
import com.sytavik.welretra.protocol.model.NoticeResult;
import com.sytavik.welretra.protocol.model.ObjectActionEvent;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostBriefInfo;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.protocol.model.PostCommentListParam;
import com.sytavik.welretra.protocol.model.PostDetailParam;
import com.sytavik.welretra.protocol.model.PostEventParam;
import com.sytavik.welretra.protocol.model.PostIdParam;
import com.sytavik.welretra.protocol.model.PostIdentifier;
import com.sytavik.welretra.protocol.model.PostIdsParam;
import com.sytavik.welretra.protocol.model.PropListResult;
import com.sytavik.welretra.protocol.model.PropParam;
import com.sytavik.welretra.protocol.model.PublishCommentParam;
import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.sytavik.welretra.protocol.model.Qun.QunAllMembers;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;
import com.sytavik.welretra.protocol.model.Qun.QunSomeMems;
import com.sytavik.welretra.protocol.model.Qun.QunUserAdmission;
import com.sytavik.welretra.protocol.model.RTMsg;
import com.sytavik.welretra.protocol.model.RandomChatUserInfo;
import com.sytavik.welretra.protocol.model.RandomMatchParam;
import com.sytavik.welretra.protocol.model.RandomMatchResult;
import com.sytavik.welretra.protocol.model.RandomUserListPageResult;
import com.sytavik.welretra.protocol.model.RecommendPostParam;
import com.sytavik.welretra.protocol.model.RecommendTopic;
import com.sytavik.welretra.protocol.model.RecommendUserByTypeParam;
import com.sytavik.welretra.protocol.model.RecommendUserListParam;
import com.sytavik.welretra.protocol.model.RecommendUserListResult;
import com.sytavik.welretra.protocol.model.ReportChatUserParams;
import com.sytavik.welretra.protocol.model.ReportParam;
import com.sytavik.welretra.protocol.model.ReportUserParam;
import com.sytavik.welretra.protocol.model.RewardCoinParam;
import com.sytavik.welretra.protocol.model.RewardCoinResult;
import com.sytavik.welretra.protocol.model.RewardDetail;
import com.sytavik.welretra.protocol.model.SearchActivityParam;
import com.sytavik.welretra.protocol.model.SearchChatGroup;
import com.sytavik.welretra.protocol.model.SearchParamExt;
import com.sytavik.welretra.protocol.model.SearchResult;
import com.sytavik.welretra.protocol.model.SignedPageInfo;
import com.sytavik.welretra.protocol.model.SignedResult;
import com.sytavik.welretra.protocol.model.SpecialTopic;
import com.sytavik.welretra.protocol.model.SpecialTopicParam;
import com.sytavik.welretra.protocol.model.SpecialTopicPostListParam;
import com.sytavik.welretra.protocol.model.SuggestionParam;
import com.sytavik.welretra.protocol.model.TopicDetail;
import com.sytavik.welretra.protocol.model.TopicDetailParam;
import com.sytavik.welretra.protocol.model.TopicInfo;
import com.sytavik.welretra.protocol.model.TopicPostParam;
import com.sytavik.welretra.protocol.model.UpgradeParam;
import com.sytavik.welretra.protocol.model.UpgradeResult;
import com.sytavik.welretra.protocol.model.User;
import com.sytavik.welretra.protocol.model.UserIdParam;
import com.sytavik.welretra.protocol.model.UserMainPostPageParam;
import com.sytavik.welretra.protocol.model.UserParam;
import com.sytavik.welretra.protocol.model.UserWithFollowRequest;
import com.sytavik.welretra.protocol.model.UserWithQuickView;

import f.c.k;
import f.c.o;

import io.b.n;

import java.util.List;

/**
 * Every method pairs an "actionid: N" string with a path string, and no id appears twice in this
 * interface. Paths repeat across many methods (twelve use "chat"), so within one path only the id
 * tells two calls apart. A new method needs an id not already used here; copying a method without
 * changing its id gives two calls with identical strings.
 */
public interface WelretraApi {

    /**
     * The body is SharedInstance, as it is for many methods here, so changing that type changes
     * the request of every one of them.
     */
    @k(a = "actionid: 10")
    @o(a = "friendship")
    n<ApiResponse<List<WelretraContactUser>>> fetchContactList(@f.c.a_2 SharedInstance param);

    /**
     * verifyApp (101) and loginAccount (102) both send AppCert to "account". They differ only by
     * id and by result type, AppInfo versus AppUser.
     */
    @k(a = "actionid: 101")
    @o(a = "account")
    n<ApiResponse<AppInfo>> verifyApp(@f.c.a_2 AppCert param);

    /**
     * Many calls here return ApiResponse<SharedInstance>, so a change to SharedInstance alters the
     * declared result of all of them.
     */
    @k(a = "actionid: 52")
    @o(a = "me")
    n<ApiResponse<SharedInstance>> blockUser( @f.c.a_2 BlockUserParam param);

    /**
     * The same wrapper is used in both directions: the request carries Long values and the
     * response carries BriefUserInfo. The two generic arguments must not be swapped.
     */
    @k(a = "actionid: 42")
    @o(a = "social")
    n<ApiResponse<BriefUserWrapper<BriefUserInfo>>> queryBriefUsers(@f.c.a_2 BriefUserWrapper<Long> param);

    /**
     * submitComment (17) and publishComment (7) both go to "comment" with different parameter
     * types, and only publishComment declares a PostCommentInfo result.
     */
    @k(a = "actionid: 17")
    @o(a = "comment")
    n<ApiResponse<SharedInstance>> submitComment(@f.c.a_2 CommentParam params);

    @k(a = "actionid: 99")
    @o(a = "config")
    n<ApiResponse<AppConfig>> fetchAppConfig(@f.c.a_2 ConfigParam param);

    @k(a = "actionid: 27")
    @o(a = "post")
    n<ApiResponse<SharedInstance>> deletePost(@f.c.a_2 DeletePostParam param);

    @k(a = "actionid: 82")
    @o(a = "chat")
    n<ApiResponse<SharedInstance>> exitChatRoom(@f.c.a_2 ExitChatRoomParams param);

    @k(a = "actionid: 47")
    @o(a = "actionlog")
    n<ApiResponse<SharedInstance>> uploadFcmToken(@f.c.a_2 FCMTokenParam param);

    @k(a = "actionid: 103")
    @o(a = "chat")
    n<ApiResponse<IMFaceChatPermission>> checkFaceChatPermission(@f.c.a_2 FaceChatPermissionCheckParam params);

    @k(a = "actionid: 84")
    @o(a = "group")
    n<ApiResponse<List<SearchChatGroup>>> searchFansGroups(@f.c.a_2 FansGroupParam param);

    @k(a = "actionid: 28")
    @o(a = "friendship")
    n<ApiResponse<PageData<UserWithQuickView>>> fetchFansList(@f.c.a_2 FansListParam param);

    @k(a = "actionid: 70")
    @o(a = "me")
    n<ApiResponse<MusicInfo>> favoriteMusic(@f.c.a_2 FavoriteMusicParam param);

    @k(a = "actionid: 64")
    @o(a = "me")
    n<ApiResponse<SharedInstance>> favoritePost(@f.c.a_2 FavoritesPostParam params);

    @k(a = "actionid: 71")
    @o(a = "me")
    n<ApiResponse<SharedInstance>> favoriteTopic(@f.c.a_2 FavoritesTopicParam param);

    @k(a = "actionid: 22")
    @o(a = "common")
    n<ApiResponse<SharedInstance>> sendFeedback( @f.c.a_2 FeedbackParam param);

    @k(a = "actionid: 19")
    @o(a = "friendship")
    n<ApiResponse<List<FollowResult>>> followUsersBatch(@f.c.a_2 FollowBatchParam param);

    @k(a = "actionid: 9")
    @o(a = "friendship")
    n<ApiResponse<FollowResult>> followUser(@f.c.a_2 FollowParam params);

    @k(a = "actionid: 93")
    @o(a = "media")
    n<ApiResponse<IMAgoraToken>> fetchAgoraToken(@f.c.a_2 IMAgoraTokenParam params);

    @k(a = "actionid: 89")
    @o(a = "chat")
    n<ApiResponse<SharedInstance>> reportFaceChatConnected(@f.c.a_2 ImFaceChatConnectedReportParam param);

    @k(a = "actionid: 90")
    @o(a = "chat")
    n<ApiResponse<SharedInstance>> reportFaceChatTimer(@f.c.a_2 ImFaceChatTimerReportParam param);

    /**
     * LikePageParam is also the body of fetchRewardDetails (77, path "coin"), so a field change
     * there affects both pages.
     */
    @k(a = "actionid: 45")
    @o(a = "comment")
    n<ApiResponse<PageData<LikeDetail>>> fetchLikeDetails(@f.c.a_2 LikePageParam params);

    @k(a = "actionid: 95")
    @o(a = "actionlog")
    n<ApiResponse<SharedInstance>> logEvent(@f.c.a_2 LogEvent param);

    @k(a = "actionid: 4")
    @o(a = "social")
    n<ApiResponse<SharedInstance>> modifyUser(@f.c.a_2 ModifyUserParam param);

    @k(a = "actionid: 68")
    @o(a = "music")
    n<ApiResponse<MusicDetailHeaderInfo>> fetchMusicDetail(@f.c.a_2 MusicIdParam param);

    @k(a = "actionid: 69")
    @o(a = "music")
    n<ApiResponse<PageData<Post>>> fetchMusicPosts(@f.c.a_2 MusicPostParam param);

    @k(a = "actionid: 20")
    @o(a = "social")
    n<ApiResponse<PageData<NearbyUser>>> fetchNearbyUsers(@f.c.a_2 NearbyUserParam param);

    @k(a = "actionid: 23")
    @o(a = "common")
    n<ApiResponse<NoticeResult>> fetchNotices(@f.c.a_2 NoticeParam params);

    @k(a = "actionid: 48")
    @o(a = "actionlog")
    n<ApiResponse<SharedInstance>> logObjectAction(@f.c.a_2 ObjectActionEvent param);

    /**
     * PageParam is the body of seven paging calls (ids 50, 51, 53, 66, 67, 72, 73), so a field
     * added to it is sent by all of them.
     */
    @k(a = "actionid: 50")
    @o(a = "me")
    n<ApiResponse<PageData<BaseUser>>> fetchMyUserPage(@f.c.a_2 PageParam param);

    @k(a = "actionid: 46")
    @o(a = "post")
    n<ApiResponse<SharedInstance>> markPostBrief(@f.c.a_2 PostBriefInfo params);

    @k(a = "actionid: 8")
    @o(a = "comment")
    n<ApiResponse<PageData<PostCommentInfo>>> fetchPostComments(@f.c.a_2 PostCommentListParam params);

    @k(a = "actionid: 6")
    @o(a = "post")
    n<ApiResponse<Post>> fetchPostDetail(@f.c.a_2 PostDetailParam param);

    @k(a = "actionid: 16")
    @o(a = "event")
    n<ApiResponse<SharedInstance>> reportPostEvent(@f.c.a_2 PostEventParam param);

    /**
     * This batch call returns full Post objects, while fetchRecommendPosts returns only
     * PostIdentifier entries.
     */
    @k(a = "actionid: 13")
    @o(a = "post")
    n<ApiResponse<List<Post>>> fetchPostsByIds(@f.c.a_2 PostIdsParam param);

    @k(a = "actionid: 98")
    @o(a = "common")
    n<ApiResponse<PropListResult>> fetchProps(@f.c.a_2 PropParam param);

    @k(a = "actionid: 7")
    @o(a = "comment")
    n<ApiResponse<PostCommentInfo>> publishComment(@f.c.a_2 PublishCommentParam param);

    /**
     * The result reuses PostIdParam as its type, so the new post comes back as an id wrapper
     * rather than as a Post.
     */
    @k(a = "actionid: 5")
    @o(a = "post")
    n<ApiResponse<PostIdParam>> publishPost( @f.c.a_2 PublishPostParam param);

    @k(a = "actionid: 32")
    @o(a = "group")
    n<ApiResponse<QunItemInfo>> admitToGroup(@f.c.a_2 QunAdmission param);

    /**
     * The returned QunID is the same type that fetchGroupMembers, fetchAllGroupMembers, quitGroup
     * and dismissGroup take as their body, so it can be passed straight to them.
     */
    @k(a = "actionid: 33")
    @o(a = "group")
    n<ApiResponse<QunID>> createGroup(@f.c.a_2 QunCreation param);

    /**
     * This call has the same QunID body and path as fetchAllGroupMembers (35). This one yields a
     * list of QunItemInfo; the other yields one QunAllMembers value.
     */
    @k(a = "actionid: 34")
    @o(a = "group")
    n<ApiResponse<List<QunItemInfo>>> fetchGroupMembers(@f.c.a_2 QunID param);

    @k( a = "actionid: 39")
    @o(a = "group")
    n<ApiResponse<SharedInstance>> modifyGroupInfo(@f.c.a_2 QunModifiedInfo params);

    /**
     * This call has the same QunSomeMems body and path as removeGroupMembers (38), so the two
     * requests differ only in their id string.
     */
    @k(a = "actionid: 37")
    @o(a = "group")
    n<ApiResponse<SharedInstance>> manageGroupMembers(@f.c.a_2 QunSomeMems param);

    @k(a = "actionid: 41")
    @o(a = "group")
    n<ApiResponse<SharedInstance>> reviewGroupAdmission(@f.c.a_2 QunUserAdmission param);

    @k(a = "actionid: 58")
    @o(a = "chat")
    n<ApiResponse<RandomMatchResult>> matchRandomChat(@f.c.a_2 RandomMatchParam params);

    /**
     * This call returns PostIdentifier entries only. fetchPostsByIds (13) is the call here that
     * yields full Post objects from a PostIdsParam.
     */
    @k(a = "actionid: 18")
    @o(a = "post")
    n<ApiResponse<List<PostIdentifier>>> fetchRecommendPosts(@f.c.a_2 RecommendPostParam param);

    @k(a = "actionid: 30")
    @o(a = "friendship")
    n<ApiResponse<PageData<UserWithQuickView>>> fetchRecommendUsersByType(@f.c.a_2 RecommendUserByTypeParam param);

    @k(a = "actionid: 15")
    @o(a = "friendship")
    n<ApiResponse<RecommendUserListResult>> fetchRecommendUsers(@f.c.a_2 RecommendUserListParam param);

    @k(a = "actionid: 83")
    @o(a = "chat")
    n<ApiResponse<SharedInstance>> reportChatUser(@f.c.a_2 ReportChatUserParams params);

    @k(a = "actionid: 31")
    @o(a = "post")
    n<ApiResponse<SharedInstance>> reportPost(@f.c.a_2 ReportParam param);

    @k(a = "actionid: 44")
    @o(a = "social")
    n<ApiResponse<SharedInstance>> reportUser(@f.c.a_2 ReportUserParam params);

    @k(a = "actionid: 78")
    @o(a = "coin")
    n<ApiResponse<RewardCoinResult>> rewardCoins(@f.c.a_2 RewardCoinParam param);

    @k(a = "actionid: 87")
    @o(a = "activity")
    n<ApiResponse<List<ActivityItem>>> searchActivities(@f.c.a_2 SearchActivityParam params);

    @k(a = "actionid: 24")
    @o(a = "search")
    n<ApiResponse<SearchResult>> searchAll(@f.c.a_2 SearchParamExt params);

    @k(a = "actionid: 85")
    @o(a = "activity")
    n<ApiResponse<SpecialTopic>> fetchSpecialTopic(@f.c.a_2 SpecialTopicParam param);

    @k( a = "actionid: 86")
    @o(a = "activity")
    n<ApiResponse<PageData<Post>>> fetchSpecialTopicPosts(@f.c.a_2 SpecialTopicPostListParam params);

    /**
     * fetchTopicSuggestions (54) sends the same SuggestionParam to the same path. Only the id and
     * the result type differ: strings here, TopicInfo there.
     */
    @k(a = "actionid: 25")
    @o(a = "search")
    n<ApiResponse<List<String>>> fetchSearchSuggestions(@f.c.a_2 SuggestionParam params);

    @k(a = "actionid: 63")
    @o(a = "topic")
    n<ApiResponse<TopicDetail>> fetchTopicDetail(@f.c.a_2 TopicDetailParam param);

    @k(a = "actionid: 56")
    @o(a = "topic")
    n<ApiResponse<PageData<Post>>> fetchTopicPosts(@f.c.a_2 TopicPostParam param);

    @k( a = "actionid: 96")
    @o(a = "config")
    n<ApiResponse<UpgradeResult>> checkUpgrade(@f.c.a_2 UpgradeParam param);

    /**
     * UserIdParam is also the body of clearUserRecord (61) and checkOtherSidePermission (62).
     */
    @k(a = "actionid: 29")
    @o(a = "friendship")
    n<ApiResponse<List<BaseUser>>> fetchUserFriends(@f.c.a_2 UserIdParam param);

    /**
     * fetchLikedPosts (74) sends the same UserMainPostPageParam to the same path, with a different
     * id.
     */
    @k(a = "actionid: 14")
    @o(a = "post")
    n<ApiResponse<PageData<Post>>> fetchUserPosts(@f.c.a_2 UserMainPostPageParam param);

    @k(a = "actionid: 3")
    @o(a = "social")
    n<ApiResponse<List<User>>> fetchUsers(@f.c.a_2 UserParam param);

    @k(a = "actionid: 12")
    @o(a = "post")
    n<ApiResponse<FollowingPostList>> fetchFollowingPosts(@f.c.a_2 SharedInstance param);

    @k( a = "actionid: 102")
    @o(a = "account")
    n<ApiResponse<AppUser>> loginAccount(@f.c.a_2 AppCert param);

    @k( a = "actionid: 77")
    @o(a = "coin")
    n<ApiResponse<PageData<RewardDetail>>> fetchRewardDetails(@f.c.a_2 LikePageParam params);

    @k( a = "actionid: 51")
    @o(a = "me")
    n<ApiResponse<PageData<UserWithFollowRequest>>> fetchFollowRequests(@f.c.a_2 PageParam param);

    @k( a = "actionid: 35")
    @o(a = "group")
    n<ApiResponse<QunAllMembers>> fetchAllGroupMembers(@f.c.a_2 QunID param);

    @k( a = "actionid: 38")
    @o(a = "group")
    n<ApiResponse<SharedInstance>> removeGroupMembers(@f.c.a_2 QunSomeMems param);

    @k(a = "actionid: 54")
    @o(a = "search")
    n<ApiResponse<List<TopicInfo>>> fetchTopicSuggestions(@f.c.a_2 SuggestionParam params);

    @k(a = "actionid: 61")
    @o(a = "me")
    n<ApiResponse<SharedInstance>> clearUserRecord(@f.c.a_2 UserIdParam params);

    @k( a = "actionid: 74")
    @o(a = "post")
    n<ApiResponse<PageData<Post>>> fetchLikedPosts(@f.c.a_2 UserMainPostPageParam param);

    @k( a = "actionid: 26")
    @o(a = "search")
    n<ApiResponse<List<String>>> fetchSearchKeywords(@f.c.a_2 SharedInstance param);

    @k( a = "actionid: 53")
    @o(a = "me")
    n<ApiResponse<PageData<Post>>> fetchMyPosts(@f.c.a_2 PageParam param);

    @k( a = "actionid: 36")
    @o(a = "group")
    n<ApiResponse<SharedInstance>> quitGroup(@f.c.a_2 QunID param);

    @k( a = "actionid: 62")
    @o(a = "chat")
    n<ApiResponse<IMOtherSideUserPermissionResult>> checkOtherSidePermission(@f.c.a_2 UserIdParam param);

    @k( a = "actionid: 49")
    @o(a = "social")
    n<ApiResponse<SharedInstance>> syncSocialData(@f.c.a_2 SharedInstance param);

    @k( a = "actionid: 66")
    @o(a = "music")
    n<ApiResponse<PageData<MusicInfo>>> fetchMusicPage(@f.c.a_2 PageParam param);

    @k(a = "actionid: 40")
    @o(a = "group")
    n<ApiResponse<SharedInstance>> dismissGroup(@f.c.a_2 QunID param);

    @k(a = "actionid: 55")
    @o(a = "search")
    n<ApiResponse<List<TopicInfo>>> searchTopics(@f.c.a_2 SharedInstance param);

    @k(a = "actionid: 67")
    @o(a = "me")
    n<ApiResponse<PageData<MusicInfo>>> fetchMyMusic(@f.c.a_2 PageParam param);

    @k(a = "actionid: 57")
    @o(a = "chat")
    n<ApiResponse<List<RandomChatUserInfo>>> fetchRandomChatUsers(@f.c.a_2 SharedInstance param);

    @k( a = "actionid: 72")
    @o(a = "me")
    n<ApiResponse<PageData<TopicInfo>>> fetchMyTopics(@f.c.a_2 PageParam param);

    /**
     * The page entries are bare Long values rather than model objects.
     */
    @k( a = "actionid: 59")
    @o(a = "me")
    n<ApiResponse<PageData<Long>>> fetchMyIdList(@f.c.a_2 SharedInstance param);

    @k( a = "actionid: 73")
    @o(a = "search")
    n<ApiResponse<PageData<RecommendTopic>>> searchRecommendTopics(@f.c.a_2 PageParam param);

    @k(a = "actionid: 65")
    @o(a = "chat")
    n<ApiResponse<SharedInstance>> joinChat(@f.c.a_2 SharedInstance param);

    /**
     * fetchSignInInfo (75) and signIn (76) share the "coin" path and a SharedInstance body. Only
     * the id and the result type separate them.
     */
    @k( a = "actionid: 75")
    @o(a = "coin")
    n<ApiResponse<SignedPageInfo>> fetchSignInInfo(@f.c.a_2 SharedInstance param);

    @k( a = "actionid: 76")
    @o(a = "coin")
    n<ApiResponse<SignedResult>> signIn(@f.c.a_2 SharedInstance param);

    @k(a = "actionid: 80")
    @o(a = "chat")
    n<ApiResponse<ChatRoomCheckResult>> checkChatRoom(@f.c.a_2 SharedInstance param);

    /**
     * checkChatRoom (80) and createChatRoom (81) likewise share their path and body and differ
     * only by id and result type.
     */
    @k(a = "actionid: 81")
    @o(a = "chat")
    n<ApiResponse<ChatRoom>> createChatRoom(@f.c.a_2 SharedInstance param);

    @k(a = "actionid: 88")
    @o(a = "chat")
    n<ApiResponse<RandomUserListPageResult>> fetchRandomUserList(@f.c.a_2 SharedInstance params);

    @k(a = "actionid: 94")
    @o(a = "actionlog")
    n<ApiResponse<SharedInstance>> logAction(@f.c.a_2 SharedInstance param);

    @k( a = "actionid: 97")
    @o(a = "common")
    n<ApiResponse<RTMsg>> fetchRtMessages(@f.c.a_2 SharedInstance param);

    @k(a = "actionid: 100")
    @o(a = "config")
    n<ApiResponse<List<Country>>> fetchCountries(@f.c.a_2 SharedInstance param);

}
