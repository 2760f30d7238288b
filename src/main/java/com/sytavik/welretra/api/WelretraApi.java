/*
 * Declares the app's HTTP calls as a Retrofit interface. Each method posts its parameter object as
 * the request body to a path relative to the Retrofit base URL and adds an "actionid" header. Many
 * methods share a path, such as "chat", "group", "me" or "post", and differ only in that header,
 * so the header value is what selects the server operation. Every reply is parsed into an
 * ApiResponse that wraps the method's declared payload type and is delivered through an RxJava
 * Observable. Nothing is sent until that Observable is subscribed.
 */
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

import retrofit2.http.Headers;
import retrofit2.http.POST;

import io.reactivex.Observable;

import java.util.List;

/**
 * Retrofit builds the implementation at runtime from each method's annotations and its full
 * generic return type. An Observable return type works only when an RxJava2 call adapter factory
 * is added to the Retrofit builder, and the body types need a registered converter. With that
 * adapter, each subscription sends a fresh request, emits one parsed ApiResponse and completes,
 * while a non-2xx HTTP status arrives as an HttpException through onError. No two methods here
 * share an actionid value, so reusing a value in a new method would send its body to another
 * method's operation.
 */
public interface WelretraApi {

    /**
     * Action 10 on "friendship" returns the contacts as a bare List rather than a PageData page,
     * so the whole set comes back in one reply; WelretraContactDao stores this same
     * WelretraContactUser type.
     */
    @Headers("actionid: 10")
    @POST("friendship")
    Observable<ApiResponse<List<WelretraContactUser>>> fetchContactList(@retrofit2.http.Body SharedInstance param);

    @Headers("actionid: 101")
    @POST("account")
    Observable<ApiResponse<AppInfo>> verifyApp(@retrofit2.http.Body AppCert param);

    /**
     * Many calls declare SharedInstance as their payload type, as this one does, so all of their
     * replies are parsed into that one type whatever the operation.
     */
    @Headers("actionid: 52")
    @POST("me")
    Observable<ApiResponse<SharedInstance>> blockUser( @retrofit2.http.Body BlockUserParam param);

    /**
     * The same generic wrapper is used in both directions: the request carries
     * BriefUserWrapper<Long> and the reply is parsed as BriefUserWrapper<BriefUserInfo>. This
     * works because Retrofit reads the generic type from the method signature rather than from
     * erased runtime classes.
     */
    @Headers("actionid: 42")
    @POST("social")
    Observable<ApiResponse<BriefUserWrapper<BriefUserInfo>>> queryBriefUsers(@retrofit2.http.Body BriefUserWrapper<Long> param);

    @Headers("actionid: 17")
    @POST("comment")
    Observable<ApiResponse<SharedInstance>> submitComment(@retrofit2.http.Body CommentParam params);

    /**
     * fetchAppConfig (99), checkUpgrade (96) and fetchCountries (100) all post to "config", so the
     * header alone picks which of them runs.
     */
    @Headers("actionid: 99")
    @POST("config")
    Observable<ApiResponse<AppConfig>> fetchAppConfig(@retrofit2.http.Body ConfigParam param);

    @Headers("actionid: 27")
    @POST("post")
    Observable<ApiResponse<SharedInstance>> deletePost(@retrofit2.http.Body DeletePostParam param);

    @Headers("actionid: 82")
    @POST("chat")
    Observable<ApiResponse<SharedInstance>> exitChatRoom(@retrofit2.http.Body ExitChatRoomParams param);

    /**
     * The FCM token goes to the "actionlog" path with action 47, alongside the logging calls 48,
     * 94 and 95, and not to "account" or "me".
     */
    @Headers("actionid: 47")
    @POST("actionlog")
    Observable<ApiResponse<SharedInstance>> uploadFcmToken(@retrofit2.http.Body FCMTokenParam param);

    @Headers("actionid: 103")
    @POST("chat")
    Observable<ApiResponse<IMFaceChatPermission>> checkFaceChatPermission(@retrofit2.http.Body FaceChatPermissionCheckParam params);

    /**
     * Action 84 sits on "group" with the member calls but returns a bare List of SearchChatGroup
     * items, with no PageData wrapper.
     */
    @Headers("actionid: 84")
    @POST("group")
    Observable<ApiResponse<List<SearchChatGroup>>> searchFansGroups(@retrofit2.http.Body FansGroupParam param);

    @Headers("actionid: 28")
    @POST("friendship")
    Observable<ApiResponse<PageData<UserWithQuickView>>> fetchFansList(@retrofit2.http.Body FansListParam param);

    /**
     * favoritePost and favoriteTopic return SharedInstance, while favoriteMusic parses a MusicInfo
     * from its reply.
     */
    @Headers("actionid: 70")
    @POST("me")
    Observable<ApiResponse<MusicInfo>> favoriteMusic(@retrofit2.http.Body FavoriteMusicParam param);

    @Headers("actionid: 64")
    @POST("me")
    Observable<ApiResponse<SharedInstance>> favoritePost(@retrofit2.http.Body FavoritesPostParam params);

    @Headers("actionid: 71")
    @POST("me")
    Observable<ApiResponse<SharedInstance>> favoriteTopic(@retrofit2.http.Body FavoritesTopicParam param);

    @Headers("actionid: 22")
    @POST("common")
    Observable<ApiResponse<SharedInstance>> sendFeedback( @retrofit2.http.Body FeedbackParam param);

    @Headers("actionid: 19")
    @POST("friendship")
    Observable<ApiResponse<List<FollowResult>>> followUsersBatch(@retrofit2.http.Body FollowBatchParam param);

    @Headers("actionid: 9")
    @POST("friendship")
    Observable<ApiResponse<FollowResult>> followUser(@retrofit2.http.Body FollowParam params);

    /**
     * This is the only call posted to the "media" path.
     */
    @Headers("actionid: 93")
    @POST("media")
    Observable<ApiResponse<IMAgoraToken>> fetchAgoraToken(@retrofit2.http.Body IMAgoraTokenParam params);

    /**
     * reportFaceChatConnected (89) and reportFaceChatTimer (90) both post to "chat", each with its
     * own parameter type.
     */
    @Headers("actionid: 89")
    @POST("chat")
    Observable<ApiResponse<SharedInstance>> reportFaceChatConnected(@retrofit2.http.Body ImFaceChatConnectedReportParam param);

    @Headers("actionid: 90")
    @POST("chat")
    Observable<ApiResponse<SharedInstance>> reportFaceChatTimer(@retrofit2.http.Body ImFaceChatTimerReportParam param);

    @Headers("actionid: 45")
    @POST("comment")
    Observable<ApiResponse<PageData<LikeDetail>>> fetchLikeDetails(@retrofit2.http.Body LikePageParam params);

    @Headers("actionid: 95")
    @POST("actionlog")
    Observable<ApiResponse<SharedInstance>> logEvent(@retrofit2.http.Body LogEvent param);

    @Headers("actionid: 4")
    @POST("social")
    Observable<ApiResponse<SharedInstance>> modifyUser(@retrofit2.http.Body ModifyUserParam param);

    @Headers("actionid: 68")
    @POST("music")
    Observable<ApiResponse<MusicDetailHeaderInfo>> fetchMusicDetail(@retrofit2.http.Body MusicIdParam param);

    @Headers("actionid: 69")
    @POST("music")
    Observable<ApiResponse<PageData<Post>>> fetchMusicPosts(@retrofit2.http.Body MusicPostParam param);

    @Headers("actionid: 20")
    @POST("social")
    Observable<ApiResponse<PageData<NearbyUser>>> fetchNearbyUsers(@retrofit2.http.Body NearbyUserParam param);

    @Headers("actionid: 23")
    @POST("common")
    Observable<ApiResponse<NoticeResult>> fetchNotices(@retrofit2.http.Body NoticeParam params);

    @Headers("actionid: 48")
    @POST("actionlog")
    Observable<ApiResponse<SharedInstance>> logObjectAction(@retrofit2.http.Body ObjectActionEvent param);

    @Headers("actionid: 50")
    @POST("me")
    Observable<ApiResponse<PageData<BaseUser>>> fetchMyUserPage(@retrofit2.http.Body PageParam param);

    /**
     * PostBriefInfo is sent here as the request body, and the reply carries only SharedInstance.
     */
    @Headers("actionid: 46")
    @POST("post")
    Observable<ApiResponse<SharedInstance>> markPostBrief(@retrofit2.http.Body PostBriefInfo params);

    @Headers("actionid: 8")
    @POST("comment")
    Observable<ApiResponse<PageData<PostCommentInfo>>> fetchPostComments(@retrofit2.http.Body PostCommentListParam params);

    @Headers("actionid: 6")
    @POST("post")
    Observable<ApiResponse<Post>> fetchPostDetail(@retrofit2.http.Body PostDetailParam param);

    @Headers("actionid: 16")
    @POST("event")
    Observable<ApiResponse<SharedInstance>> reportPostEvent(@retrofit2.http.Body PostEventParam param);

    @Headers("actionid: 13")
    @POST("post")
    Observable<ApiResponse<List<Post>>> fetchPostsByIds(@retrofit2.http.Body PostIdsParam param);

    @Headers("actionid: 98")
    @POST("common")
    Observable<ApiResponse<PropListResult>> fetchProps(@retrofit2.http.Body PropParam param);

    @Headers("actionid: 7")
    @POST("comment")
    Observable<ApiResponse<PostCommentInfo>> publishComment(@retrofit2.http.Body PublishCommentParam param);

    /**
     * The reply payload is parsed as PostIdParam rather than as a Post.
     */
    @Headers("actionid: 5")
    @POST("post")
    Observable<ApiResponse<PostIdParam>> publishPost( @retrofit2.http.Body PublishPostParam param);

    @Headers("actionid: 32")
    @POST("group")
    Observable<ApiResponse<QunItemInfo>> admitToGroup(@retrofit2.http.Body QunAdmission param);

    @Headers("actionid: 33")
    @POST("group")
    Observable<ApiResponse<QunID>> createGroup(@retrofit2.http.Body QunCreation param);

    /**
     * QunID alone is the body for fetchGroupMembers (34), fetchAllGroupMembers (35), quitGroup
     * (36) and dismissGroup (40). Only the header separates reading the members from quitting or
     * dismissing the group. Two replies also differ in shape: 34 gives a List<QunItemInfo>, and 35
     * gives a QunAllMembers.
     */
    @Headers("actionid: 34")
    @POST("group")
    Observable<ApiResponse<List<QunItemInfo>>> fetchGroupMembers(@retrofit2.http.Body QunID param);

    @Headers("actionid: 39")
    @POST("group")
    Observable<ApiResponse<SharedInstance>> modifyGroupInfo(@retrofit2.http.Body QunModifiedInfo params);

    @Headers("actionid: 37")
    @POST("group")
    Observable<ApiResponse<SharedInstance>> manageGroupMembers(@retrofit2.http.Body QunSomeMems param);

    @Headers("actionid: 41")
    @POST("group")
    Observable<ApiResponse<SharedInstance>> reviewGroupAdmission(@retrofit2.http.Body QunUserAdmission param);

    @Headers("actionid: 58")
    @POST("chat")
    Observable<ApiResponse<RandomMatchResult>> matchRandomChat(@retrofit2.http.Body RandomMatchParam params);

    /**
     * Returns PostIdentifier items, not Post objects; fetchPostsByIds is the call here that takes
     * ids and returns full posts.
     */
    @Headers("actionid: 18")
    @POST("post")
    Observable<ApiResponse<List<PostIdentifier>>> fetchRecommendPosts(@retrofit2.http.Body RecommendPostParam param);

    @Headers("actionid: 30")
    @POST("friendship")
    Observable<ApiResponse<PageData<UserWithQuickView>>> fetchRecommendUsersByType(@retrofit2.http.Body RecommendUserByTypeParam param);

    /**
     * fetchRecommendUsers (15) parses a RecommendUserListResult, whereas fetchRecommendUsersByType
     * (30) on the same path returns a PageData page.
     */
    @Headers("actionid: 15")
    @POST("friendship")
    Observable<ApiResponse<RecommendUserListResult>> fetchRecommendUsers(@retrofit2.http.Body RecommendUserListParam param);

    /**
     * The three report calls use different paths and bodies: a chat user on "chat" (83), a post on
     * "post" (31) and a user on "social" (44).
     */
    @Headers("actionid: 83")
    @POST("chat")
    Observable<ApiResponse<SharedInstance>> reportChatUser(@retrofit2.http.Body ReportChatUserParams params);

    @Headers("actionid: 31")
    @POST("post")
    Observable<ApiResponse<SharedInstance>> reportPost(@retrofit2.http.Body ReportParam param);

    @Headers("actionid: 44")
    @POST("social")
    Observable<ApiResponse<SharedInstance>> reportUser(@retrofit2.http.Body ReportUserParam params);

    /**
     * The "coin" path carries sign-in info (75), sign-in (76), reward details (77) and this reward
     * call (78), each told apart by its header.
     */
    @Headers("actionid: 78")
    @POST("coin")
    Observable<ApiResponse<RewardCoinResult>> rewardCoins(@retrofit2.http.Body RewardCoinParam param);

    @Headers("actionid: 87")
    @POST("activity")
    Observable<ApiResponse<List<ActivityItem>>> searchActivities(@retrofit2.http.Body SearchActivityParam params);

    /**
     * The "search" path serves actions 24, 25, 26, 54, 55 and 73, and their reply types range from
     * SearchResult to plain string lists and TopicInfo lists.
     */
    @Headers("actionid: 24")
    @POST("search")
    Observable<ApiResponse<SearchResult>> searchAll(@retrofit2.http.Body SearchParamExt params);

    @Headers("actionid: 85")
    @POST("activity")
    Observable<ApiResponse<SpecialTopic>> fetchSpecialTopic(@retrofit2.http.Body SpecialTopicParam param);

    @Headers("actionid: 86")
    @POST("activity")
    Observable<ApiResponse<PageData<Post>>> fetchSpecialTopicPosts(@retrofit2.http.Body SpecialTopicPostListParam params);

    @Headers("actionid: 25")
    @POST("search")
    Observable<ApiResponse<List<String>>> fetchSearchSuggestions(@retrofit2.http.Body SuggestionParam params);

    @Headers("actionid: 63")
    @POST("topic")
    Observable<ApiResponse<TopicDetail>> fetchTopicDetail(@retrofit2.http.Body TopicDetailParam param);

    @Headers("actionid: 56")
    @POST("topic")
    Observable<ApiResponse<PageData<Post>>> fetchTopicPosts(@retrofit2.http.Body TopicPostParam param);

    @Headers("actionid: 96")
    @POST("config")
    Observable<ApiResponse<UpgradeResult>> checkUpgrade(@retrofit2.http.Body UpgradeParam param);

    /**
     * UserIdParam is also the body of clearUserRecord (61, on "me") and checkOtherSidePermission
     * (62, on "chat").
     */
    @Headers("actionid: 29")
    @POST("friendship")
    Observable<ApiResponse<List<BaseUser>>> fetchUserFriends(@retrofit2.http.Body UserIdParam param);

    @Headers("actionid: 14")
    @POST("post")
    Observable<ApiResponse<PageData<Post>>> fetchUserPosts(@retrofit2.http.Body UserMainPostPageParam param);

    @Headers("actionid: 3")
    @POST("social")
    Observable<ApiResponse<List<User>>> fetchUsers(@retrofit2.http.Body UserParam param);

    /**
     * The other post listings return PageData<Post>, but the following feed is parsed as a
     * FollowingPostList, and its body is a SharedInstance rather than a page parameter.
     */
    @Headers("actionid: 12")
    @POST("post")
    Observable<ApiResponse<FollowingPostList>> fetchFollowingPosts(@retrofit2.http.Body SharedInstance param);

    @Headers("actionid: 102")
    @POST("account")
    Observable<ApiResponse<AppUser>> loginAccount(@retrofit2.http.Body AppCert param);

    @Headers("actionid: 77")
    @POST("coin")
    Observable<ApiResponse<PageData<RewardDetail>>> fetchRewardDetails(@retrofit2.http.Body LikePageParam params);

    @Headers("actionid: 51")
    @POST("me")
    Observable<ApiResponse<PageData<UserWithFollowRequest>>> fetchFollowRequests(@retrofit2.http.Body PageParam param);

    @Headers("actionid: 35")
    @POST("group")
    Observable<ApiResponse<QunAllMembers>> fetchAllGroupMembers(@retrofit2.http.Body QunID param);

    @Headers("actionid: 38")
    @POST("group")
    Observable<ApiResponse<SharedInstance>> removeGroupMembers(@retrofit2.http.Body QunSomeMems param);

    @Headers("actionid: 54")
    @POST("search")
    Observable<ApiResponse<List<TopicInfo>>> fetchTopicSuggestions(@retrofit2.http.Body SuggestionParam params);

    @Headers("actionid: 61")
    @POST("me")
    Observable<ApiResponse<SharedInstance>> clearUserRecord(@retrofit2.http.Body UserIdParam params);

    @Headers("actionid: 74")
    @POST("post")
    Observable<ApiResponse<PageData<Post>>> fetchLikedPosts(@retrofit2.http.Body UserMainPostPageParam param);

    @Headers("actionid: 26")
    @POST("search")
    Observable<ApiResponse<List<String>>> fetchSearchKeywords(@retrofit2.http.Body SharedInstance param);

    /**
     * PageParam on "me" also serves fetchMyMusic (67) and fetchMyTopics (72), so for these calls
     * the page request shape is shared and only the header changes.
     */
    @Headers("actionid: 53")
    @POST("me")
    Observable<ApiResponse<PageData<Post>>> fetchMyPosts(@retrofit2.http.Body PageParam param);

    @Headers("actionid: 36")
    @POST("group")
    Observable<ApiResponse<SharedInstance>> quitGroup(@retrofit2.http.Body QunID param);

    @Headers("actionid: 62")
    @POST("chat")
    Observable<ApiResponse<IMOtherSideUserPermissionResult>> checkOtherSidePermission(@retrofit2.http.Body UserIdParam param);

    @Headers("actionid: 49")
    @POST("social")
    Observable<ApiResponse<SharedInstance>> syncSocialData(@retrofit2.http.Body SharedInstance param);

    @Headers("actionid: 66")
    @POST("music")
    Observable<ApiResponse<PageData<MusicInfo>>> fetchMusicPage(@retrofit2.http.Body PageParam param);

    @Headers("actionid: 40")
    @POST("group")
    Observable<ApiResponse<SharedInstance>> dismissGroup(@retrofit2.http.Body QunID param);

    @Headers("actionid: 55")
    @POST("search")
    Observable<ApiResponse<List<TopicInfo>>> searchTopics(@retrofit2.http.Body SharedInstance param);

    @Headers("actionid: 67")
    @POST("me")
    Observable<ApiResponse<PageData<MusicInfo>>> fetchMyMusic(@retrofit2.http.Body PageParam param);

    @Headers("actionid: 57")
    @POST("chat")
    Observable<ApiResponse<List<RandomChatUserInfo>>> fetchRandomChatUsers(@retrofit2.http.Body SharedInstance param);

    @Headers("actionid: 72")
    @POST("me")
    Observable<ApiResponse<PageData<TopicInfo>>> fetchMyTopics(@retrofit2.http.Body PageParam param);

    /**
     * The page holds bare Long values rather than model objects.
     */
    @Headers("actionid: 59")
    @POST("me")
    Observable<ApiResponse<PageData<Long>>> fetchMyIdList(@retrofit2.http.Body SharedInstance param);

    @Headers("actionid: 73")
    @POST("search")
    Observable<ApiResponse<PageData<RecommendTopic>>> searchRecommendTopics(@retrofit2.http.Body PageParam param);

    /**
     * checkChatRoom (80), createChatRoom (81), exitChatRoom (82) and this joinChat (65) are
     * separate calls on "chat". Nothing in this interface chains them, so any order between them
     * is left to the caller.
     */
    @Headers("actionid: 65")
    @POST("chat")
    Observable<ApiResponse<SharedInstance>> joinChat(@retrofit2.http.Body SharedInstance param);

    @Headers("actionid: 75")
    @POST("coin")
    Observable<ApiResponse<SignedPageInfo>> fetchSignInInfo(@retrofit2.http.Body SharedInstance param);

    /**
     * signIn (76) and fetchSignInInfo (75) both post a SharedInstance to "coin". They differ only
     * in the header and in the reply type, SignedResult or SignedPageInfo.
     */
    @Headers("actionid: 76")
    @POST("coin")
    Observable<ApiResponse<SignedResult>> signIn(@retrofit2.http.Body SharedInstance param);

    @Headers("actionid: 80")
    @POST("chat")
    Observable<ApiResponse<ChatRoomCheckResult>> checkChatRoom(@retrofit2.http.Body SharedInstance param);

    @Headers("actionid: 81")
    @POST("chat")
    Observable<ApiResponse<ChatRoom>> createChatRoom(@retrofit2.http.Body SharedInstance param);

    @Headers("actionid: 88")
    @POST("chat")
    Observable<ApiResponse<RandomUserListPageResult>> fetchRandomUserList(@retrofit2.http.Body SharedInstance params);

    /**
     * logAction (94) and logEvent (95) both post to "actionlog": logEvent sends a typed LogEvent
     * body, and this call sends a SharedInstance.
     */
    @Headers("actionid: 94")
    @POST("actionlog")
    Observable<ApiResponse<SharedInstance>> logAction(@retrofit2.http.Body SharedInstance param);

    @Headers("actionid: 97")
    @POST("common")
    Observable<ApiResponse<RTMsg>> fetchRtMessages(@retrofit2.http.Body SharedInstance param);

    /**
     * Action 100 on "config" returns a bare List<Country> with no paging wrapper.
     */
    @Headers("actionid: 100")
    @POST("config")
    Observable<ApiResponse<List<Country>>> fetchCountries(@retrofit2.http.Body SharedInstance param);

}
