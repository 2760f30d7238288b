/*
 * Shows a group's members as a five-column grid, optionally led by "add" and "remove" tiles, in
 * one of two modes: a capped preview (constrain 1) or a full list filtered by a search box
 * (constrain 2). The arguments Bundle is shared state: several methods read and rewrite the group
 * id, master ids, mode, search word and tile flags there. The nested ChatGroupMemberVM loads
 * members from QunCache into LiveData. onMembersLoaded then moves masters to the front, and
 * refreshList rebuilds the flat items list that MemberAdapter renders. A tile opens a picker whose
 * result returns through onActivityResult to the ViewModel, and a successful change reloads the
 * list.
 */
package com.welretra.radella.ui.chat;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.ArabicUtils;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.sytavik.welretra.util.ToastUtil;
import com.sytavik.welretra.protocol.model.Qun.QunMember;
import com.sytavik.welretra.protocol.model.Qun.QunSomeMems;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.ui.ApiAndroidViewModel;
import com.welretra.radella.ui.members.IntentLauncher;
import com.welretra.radella.ui.members.MembersPickerActivity;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ChatGroupMemberFragment extends BaseEventFragment {
    RecyclerView memberList;
    private MemberAdapter adapter;
    private TextView moreMemberText;
    private ViewGroup moreLayout;

    private SearchView searchView;
    private ChatGroupMemberVM viewModel;
    /**
     * Starts as an empty placeholder until the first SUCCESS result, then holds the loaded list,
     * which sortMastersFirst reorders in place by swapping.
     */
    private List<MemberItem> members = Collections.emptyList();
    /**
     * Flat list the adapter reads: marker objects first, then MemberItems. buildItems replaces it
     * whole on every rebuild.
     */
    private List<Object> items = Collections.emptyList();

    // 1: preview inside the group settings, 2: full member list with search
    private int constrain = 1;
    /**
     * Sentinels compared by identity in bindHolder and getItemId, to tell the add and remove tiles
     * apart from members.
     */
    private static final Object addMarker = new Object();
    private static final Object removeMarker = new Object();
    private boolean showAdd = false;
    private boolean showRemove = false;
    /**
     * Number of tiles shown, from 0 to 2. It is recomputed whenever showRemove changes.
     */
    private int headerCount = 0;

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.chat_group_members, viewGroup, false);
    }

    @Override
    protected void onViewReady(View view, Bundle bundle) {
        super.onViewReady(view, bundle);
        constrain = getArguments().getInt("constrain");
        members.clear();
        showAdd = getArguments().getBoolean("show_add");
        showRemove = getArguments().getBoolean("show_remove");
        headerCount = (showAdd? 1 : 0) + (showRemove? 1 : 0);
        moreMemberText = view.findViewById(R.id.more_member);
        moreLayout = view.findViewById(R.id.more_layout);
        // moreMemberText and moreLayout are looked up first because buildItems changes their
        // visibility and text in preview mode.
        items = buildItems(getArguments().getString("search"));
        memberList = view.findViewById(R.id.members);
        // Five columns, so a preview capped at 15 cells takes at most three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        memberList.setLayoutManager(layoutManager);
        adapter = new MemberAdapter(getContext(), this);
        adapter.setHasStableIds(true);
        memberList.setAdapter(adapter);
        searchView = view.findViewById(R.id.action_search);
        // The full list scrolls itself and shows the search box. The preview has nested scrolling
        // turned off and no search.
        if(constrain==2){
            memberList.setNestedScrollingEnabled(true);
            setupSearchView();
            moreLayout.setVisibility(View.GONE);
        }else if(constrain==1){
            memberList.setNestedScrollingEnabled(false);
            searchView.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the add marker before the remove marker and returns how many were added. For
     * example, with both flags true the list gets [add, remove] and 2 is returned.
     */
    private int appendMarkers(List<Object> list){
        int count = 0;
        if(showAdd){
            list.add(addMarker);
            count++;
        }
        if(showRemove){
            list.add(removeMarker);
            count++;
        }
        return count;
    }

    /**
     * The search box is forced open rather than iconified, so the text field shows at once. Typed
     * text reaches the list only through QueryListener.
     */
    private void setupSearchView(){
        searchView.setVisibility(View.VISIBLE);
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new QueryListener());
        searchView.findViewById(com.sytavik.accountkit.R.id.search_edit_frame).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.search_background_inverse));
        View textView = searchView.findViewById(com.sytavik.accountkit.R.id.search_src_text);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        searchView.getLayoutParams().height = DisplayUtils.getDimenPx(getContext(), R.dimen.search_view_height);
    }

    /**
     * Stores the trimmed word in the arguments, so later rebuilds, such as after a reload, keep
     * the same filter.
     */
    private void applySearch(String word){
        getArguments().putString("search", word.trim());
        refreshList();
    }

    /**
     * All settings go into the arguments, where every later method reads them. The search word
     * starts empty, so the first build is unfiltered.
     */
    public static ChatGroupMemberFragment newInstance(long groupId, long[] masterId, int type, boolean showAdd, boolean showRemove){
        ChatGroupMemberFragment fragment = new ChatGroupMemberFragment();
        Bundle args = new Bundle();
        args.putLong("groupId", groupId);
        args.putLongArray("masterId", masterId);
        args.putInt("constrain", type);
        args.putString("search", "");
        args.putBoolean("show_add", showAdd);
        args.putBoolean("show_remove", showRemove);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The ViewModel is scoped to this fragment. Both observers are attached before loadMembers
        // so that the first result is received.
        viewModel = ViewModelProviders.of(this).get(ChatGroupMemberVM.class);
        viewModel.getMembers().observe(this, this::onMembersLoaded);
        viewModel.getActionResult().observe(this, this::onMutationResult);
        // The loading flag passed to the cache is true only in preview mode.
        viewModel.loadMembers(getArguments().getLong("groupId"), constrain==1);
        if(constrain==2){
            LoginAwareActivity activity = (LoginAwareActivity) getActivity();
            // setupSearchView left the search box expanded, so focus is cleared and the keyboard
            // hidden until the user taps it.
            LoginAwareActivity.hideKeyboard(getActivity().getWindow().getDecorView());
            searchView.clearFocus();
        }
    }

    /**
     * Reloads the current group. It does nothing before onActivityCreated has created the
     * ViewModel.
     */
    public void loadMembers(boolean visible){
        if(this.viewModel==null){
            return;
        }
        viewModel.loadMembers(getArguments().getLong("groupId"), visible);
    }

    @Override
    public void onVisibilityChanged(boolean visible){
        super.onVisibilityChanged(visible);
        if(constrain==2){
            setHasOptionsMenu(false);
        }
    }

    /**
     * LOADING is ignored. An error shows a toast only in preview mode, and a null success payload
     * becomes an empty list before sorting and rebuilding.
     */
    private void onMembersLoaded(Resource<List<MemberItem>> result){
        if(result.status==Status.LOADING){
            return;
        }

        if(result.status==Status.ERROR){
            if(constrain==1){
                ToastUtil.showToast(getActivity(), result.message);
            }
        }else if(result.status==Status.SUCCESS){
            members = result.data;
            if(members==null){
                members = Collections.emptyList();
            }
            sortMastersFirst();
            refreshList();
        }

        // In preview mode the first result, success or error, seeds the settings activity's shared
        // data once. It passes a copy of this result carrying null data, and only when that data
        // has no value yet.
        if(constrain==1 &&getSettingVM().getDataLive().getValue()==null){
            getSettingVM().getDataLive().setValue(Resource.copyWithData(result, (Object)null));
        }
    }

    /**
     * Mutation results drive the activity's progress indicator. On success the member list is
     * reloaded with loading shown.
     */
    private void onMutationResult(Resource result){
        if(result.status==Status.LOADING){
            ((LoginAwareActivity)getActivity()).showProgress();
        }else{
            ((LoginAwareActivity)getActivity()).hideProgress();
            if(result.status==Status.ERROR){
                ToastUtil.showToast(getActivity(), result.message);
            }else if(result.status==Status.SUCCESS){
                loadMembers(true);
            }
        }
    }

    /**
     * Scoped to the activity, so this fragment and ChatGroupSettingActivity share the same
     * instance.
     */
    private ChatGroupSettingActivity.ChatGroupSettingBidVM getSettingVM(){
        return ViewModelProviders.of(getActivity()).get(ChatGroupSettingActivity.ChatGroupSettingBidVM.class);
    }

    /**
     * Writes the new master ids and remove flag back to the arguments, where sortMastersFirst and
     * bindHolder read them. The re-sort always runs, but the list is rebuilt only once the
     * lifecycle is at least CREATED.
     */
    public void updateMasters(boolean allowShare, long[] masterIds){
        getArguments().putLongArray("masterId", masterIds);
        getArguments().putBoolean("show_remove", allowShare);
        this.showRemove = allowShare;
        this.headerCount = (showAdd? 1 : 0) + (showRemove? 1 : 0);
        sortMastersFirst();
        if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)){
            return;
        }

        refreshList();
    }

    /**
     * Re-reads the search word from the arguments and redraws everything. Stable ids let the
     * RecyclerView match rows across rebuilds.
     */
    private void refreshList(){
        items = buildItems(getArguments().getString("search"));
        adapter.notifyDataSetChanged();
    }

    private List<Object> buildItems(String search){
        List<Object> list = new ArrayList<>();
        int headerMarker = appendMarkers(list);

        if(constrain==2){
            moreLayout.setVisibility(View.GONE);
            if(TextUtils.isEmpty(search)){
                list.addAll(members);
            }else{
                // Case-insensitive substring match on each member, in the original order.
                for(int i=0; i<members.size(); i++){
                    MemberItem item = members.get(i);
                    // The key is the lowercased nickname. The search word is lowercased with the
                    // same locale before it is compared.
                    if(item.getSearchKey().contains(search.toLowerCase(item.locale))){
                        list.add(item);
                    }
                }
            }
        }else if (constrain==1){
            boolean showMore = false;//提示“查看群组全部成员”
            // The preview holds 15 cells, tiles included. For example, with both tiles and 20
            // members, count is 13: the first 13 members show, and the "more" link reports 20.
            int count = 15-headerMarker;
            if(members.size()>count){
                showMore = true;
                list.addAll(members.subList(0, count));
            }else{
                list.addAll(members);
            }
            if(showMore){
                moreLayout.setVisibility(View.VISIBLE);
                moreMemberText.setOnClickListener(this::onSettingsClick);
                moreMemberText.setText(getString(R.string.view_all_chat_group_member, Long.toString(members.size())));
            }else{
                moreLayout.setVisibility(View.GONE);
            }
        }

        return list;
    }

    private void onSettingsClick(View v){
        openGroupSetting();
    }

    /**
     * Moves masters to the front in the order they are met, but the swaps can reorder non-masters.
     * For example, [a, M1, b, M2] becomes [M1, a, b, M2] at i=1 and then [M1, M2, b, a] at i=3.
     */
    private void sortMastersFirst() {
        long[] masterIds = getArguments().getLongArray("masterId");
        int firstNonMaster = 0;
        for(int i=0; i<members.size(); i++){
            MemberItem member = members.get(i);
            if(member.isMaster(masterIds)){
                if(i!=firstNonMaster){
                    Collections.swap(members, i, firstNonMaster);
                }
                firstNonMaster++;
            }
        }
    }

    /**
     * Only the preview mode acts. It asks the settings activity to open the full view by posting
     * parameters to the shared ViewModel, with role fixed at 2 and the two tile flags passed
     * through.
     */
    private void openGroupSetting(){
        if(constrain==2){
            return;
        }

        ChatGroupSettingActivity.ChatGroupSettingBidVM.BidParams params = new ChatGroupSettingActivity.ChatGroupSettingBidVM.BidParams();
        params.groupId = getArguments().getLong("groupId");
        params.memberIds = getArguments().getLongArray("masterId");
        params.role = 2;
        params.muted = showAdd;
        params.shared = showRemove;
        getSettingVM().setResult(params);
    }

    private void openUserProfile(View targetView, long userId){
        UserMainActivity.launchWithTransition(targetView, targetView, userId);
    }

    /**
     * Ignored until members have loaded. Request code 2048 is the one onActivityResult checks for
     * additions.
     */
    private void openAddPicker(){
        if(members==null || members.size()<=0){
            return;
        }
        MembersPickerActivity.startForRoom(IntentLauncher.forFragment(this, 2048), getArguments().getLong("groupId"));
    }

    /**
     * Same guard as openAddPicker. Request code 2049 marks removals.
     */
    private void openRemovePicker(){
        if(members==null || members.size()<=0){
            return;
        }
        MembersPickerActivity.startForUser(IntentLauncher.forFragment(this, 2049), getArguments().getLong("groupId"));
    }

    /**
     * Only RESULT_OK results are handled. The picked ids come from the "UidsKey" extra, and the
     * ViewModel ignores a null or empty array.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==2048 && resultCode==Activity.RESULT_OK) {
            viewModel.addMembers(getArguments().getLong("groupId"),data.getLongArrayExtra("UidsKey"));
        }

        if(requestCode==2049 && resultCode==Activity.RESULT_OK) {
            viewModel.removeMembers(getArguments().getLong("groupId"),data.getLongArrayExtra("UidsKey"));
        }
    }

    /**
     * Holds two single-event streams, one for the member list and one for add/remove results. The
     * locale, Arabic or US, is chosen once at construction and used for every search key.
     */
    public static final class ChatGroupMemberVM extends ApiAndroidViewModel{
        private MutableLiveData<Resource<List<MemberItem>>> membersData = new SingleLiveEvent<>();
        private MutableLiveData<Resource<Object>> actionData = new SingleLiveEvent<>();
        private Locale locale = ArabicUtils.isArabic(getAppContext())? new Locale("ar", "", "") : Locale.US;

        public ChatGroupMemberVM(Application app){
            super(app);
        }

        LiveData<Resource<List<MemberItem>>> getMembers(){
            return membersData;
        }

        LiveData<Resource<Object>> getActionResult(){
            return actionData;
        }

        /**
         * The cache observable is mapped to MemberItems and wrapped into Resources by
         * resultTransformer. Results are delivered on the main thread, and the subscription is
         * registered with addDisposable.
         */
        void loadMembers(long groupId, boolean showLoading){
            addDisposable(fetchMembers(groupId, showLoading)
                    .compose(resultTransformer())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((postState)->{
                        postMembers(postState);
                    }));
        }
        private io.reactivex.Observable<ApiResponse<List<MemberItem>>> fetchMembers(long groupId, boolean showLoading){
            return QunCache.getInstance().observeQunMembers(groupId, showLoading)
                    .map((list)->{
                        return mapMembers(list);
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        /**
         * fromIterable and toList run synchronously here with no scheduler, so dataList is filled
         * before the method returns. An empty input yields a success carrying an empty list.
         */
        private ApiResponse<List<MemberItem>> mapMembers(List<QunMember> list){
            List<MemberItem> dataList = new ArrayList<>();
            io.reactivex.Observable.fromIterable(list)
                    .map((member)->{
                        return toItem(member);
                    }).toList()
                    .subscribe((data)->{
                        dataList.addAll(data);
                    });
            return ApiResponse.ofSuccess("", dataList);
        }

        private MemberItem toItem(QunMember member){
            return MemberItem.wrap(member, locale);
        }

        private void postMembers(Resource result){
            this.membersData.setValue(result);
        }

        /**
         * A null or empty id array returns at once, so no progress or result is posted.
         */
        void addMembers(long groupId, long[] uids){
            if(uids==null || uids.length<=0){
                return;
            }
            QunSomeMems some = new QunSomeMems();
            some.qunid = groupId;
            some.withMembers(uids);
            addDisposable(QunCache.getInstance().addMembers(some, null)
                    .compose(resultTransformer())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((postState)->{
                        postAddResult(postState);
                    }));
        }

        private void postAddResult(Resource result){
            this.actionData.setValue(result);
        }

        /**
         * Same flow as addMembers, but calls the cache's remove operation, and its results go to
         * the same action stream.
         */
        void removeMembers(long groupId, long[] uids){
            if(uids==null || uids.length<=0){
                return;
            }
            QunSomeMems some = new QunSomeMems();
            some.qunid = groupId;
            some.withMembers(uids);
            addDisposable(QunCache.getInstance().removeMembers(some)
                    .compose(resultTransformer())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((postState)->{
                        postRemoveResult(postState);
                    }));
        }

        private void postRemoveResult(Resource result){
            this.actionData.setValue(result);
        }
    }

    /**
     * Wraps a QunMember together with the locale used to lowercase its nickname. The search key is
     * computed on first use and cached.
     */
    public static class MemberItem{
        private QunMember member;
        private Locale locale;
        private String searchKey;

        private MemberItem(){}

        public static MemberItem wrap(QunMember info, Locale locale){
            MemberItem item = new MemberItem();
            item.member = info;
            item.locale = locale;
            return item;
        }

        /**
         * Linear scan over the master ids. It expects a non-null array, since an enhanced for loop
         * over null throws.
         */
        public boolean isMaster(long[] masters){
            for(long master: masters){
                if(getUserId()==master){
                    return true;
                }
            }
            return false;
        }

        /**
         * The thumbnail is preferred, and the full avatar URL is used when the thumbnail is null
         * or empty.
         */
        public String getAvatarUrl(){
            if(!TextUtils.isEmpty(member.thumbavatarurl)){
                return member.thumbavatarurl;
            }else{
                return member.avatarurl;
            }
        }

        public long getUserId(){
            return member.userid;
        }

        public String getNickname(){
            return member.nickname;
        }

        public String getSearchKey(){
            // An empty key is treated as not yet computed, so a member with an empty nickname
            // recomputes it on each call.
            if(TextUtils.isEmpty(searchKey)){
                searchKey = getNickname().toLowerCase(locale);
            }
            return searchKey;
        }
    }

    private class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {
        private LayoutInflater inflater;
        UrlImageView.UrlImageConfig imageLoader;

        MemberAdapter(Context context, Fragment fragment){
            inflater = LayoutInflater.from(context);
            imageLoader = UrlImageView.UrlImageConfig.createForFragment(fragment);
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
            return createHolder(parent, layoutId);
        }

        @Override
        public void onBindViewHolder(MemberViewHolder viewHolder, int position) {
            bindHolder(viewHolder, position);
        }

        /**
         * Returns layout ids directly, and createHolder inflates them. Position 0 is add when
         * showAdd is set, otherwise remove when showRemove is set, and position 1 is remove only
         * when both are set, matching appendMarkers.
         */
        @Override
        public int getItemViewType(int position) {
            if(position==0){
                if(showAdd){
                    return R.layout.chat_group_add;
                }else if(showRemove){
                    return R.layout.chat_group_remove;
                }
            }
            if(position==1 && showAdd && showRemove){
                return R.layout.chat_group_remove;
            }

             return R.layout.chat_group_member;
        }

        public MemberViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(viewType, parent, false);
            return new MemberViewHolder(view, imageLoader);
        }

        public void bindHolder(MemberViewHolder holder, int position) {
            Object item =  items.get(position);
            if(item==addMarker){
                holder.showAddButton();
            }else if(item==removeMarker){
                holder.showRemoveButton();
            }else if(item instanceof MemberItem){
                holder.bind((MemberItem) item, getArguments().getLongArray("masterId"));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Tiles take the top two long values so they never collide with user ids. Anything
         * unrecognised gets -1.
         */
        @Override
        public long getItemId(int position) {
            Object item = items.get(position);
            if(item==addMarker){
                return Long.MAX_VALUE;
            }else if(item==removeMarker){
                return Long.MAX_VALUE-1;
            }else if(item instanceof MemberItem){
                return ((MemberItem) item).getUserId();
            }
            return -1;
        }
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {
        private UserPortraitView portrait;
        private TextView nameView;
        private ImageView masterBadge;

        /**
         * All three layouts share this holder, so each must contain the user_portrait, name and
         * master views.
         */
        public MemberViewHolder(View view, UrlImageView.UrlImageConfig urlImageConfig) {
            super(view);
            portrait = (UserPortraitView) view.findViewById(R.id.user_portrait);
            portrait.config = urlImageConfig;
            nameView = (TextView) view.findViewById(R.id.name);
            masterBadge = (ImageView) view.findViewById(R.id.master);
        }
        public void showAddButton(){
            nameView.setText(R.string.chat_group_add);
            portrait.setPortraitUrl(null, R.mipmap.chat_member_add);
            portrait.setEnableBorder(false);
            portrait.setOnClickListener(this::onAddClick);
        }
        private void onAddClick(View v){
            openAddPicker();
        }
        public void showRemoveButton(){
            nameView.setText(R.string.chat_group_remove);
            portrait.setPortraitUrl(null, R.mipmap.chat_member_remove);
            portrait.setEnableBorder(false);
            portrait.setOnClickListener(this::onRemoveClick);
        }
        private void onRemoveClick(View v){
            openRemovePicker();
        }
        /**
         * The border and click listener are reset on every bind because holders are recycled
         * between tiles and members, and the tiles turn the border off.
         */
        public void bind(MemberItem info, long[] masters){
            int borderColor = Color.WHITE;
            portrait.setBorder(borderColor, 1.0F);
            portrait.setEnableBorder(true);
            if(!TextUtils.isEmpty(info.getAvatarUrl())){
                portrait.setUser(info.getUserId(), info.getAvatarUrl());
            }else{
                portrait.setPortraitUrl(null, R.drawable.welretra_user_default_portrait);
            }
            portrait.setOnClickListener(v -> onPortraitClick(info, v));
            masterBadge.setVisibility(info.isMaster(masters)? View.VISIBLE : View.GONE);
            nameView.setText(info.getNickname());
        }
        /**
         * The portrait view, not the clicked view, is passed as the shared-transition target.
         */
        private void onPortraitClick(MemberItem info, View targetview){
            openUserProfile(portrait, info.getUserId());
        }
    }

    /**
     * Submit and change events feed one subject. It waits for 300 ms of quiet, trims the text and
     * drops repeats before applying the search on the main thread, and stays bound until the
     * fragment is destroyed. For example, typing "ab" then "ab " quickly emits "ab" once.
     */
    private class QueryListener implements SearchView.OnQueryTextListener {
        io.reactivex.subjects.PublishSubject<String> queryEvents = io.reactivex.subjects.PublishSubject.create();
        QueryListener(){
            queryEvents
                    .debounce(300L, TimeUnit.MILLISECONDS)
                    .map((value)->{return trim(value);})
                    .distinctUntilChanged()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(ChatGroupMemberFragment.this.<String>bindUntilDestroy())
                    .subscribe((value)->applyQuery(value), io.reactivex.internal.functions.Functions.emptyConsumer());
        }
        private String trim(String query){
            return query.trim();
        }
        private void applyQuery(String value){
            applySearch(value);
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            queryEvents.onNext(s);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            queryEvents.onNext(s);
            return true;
        }
    }

}
