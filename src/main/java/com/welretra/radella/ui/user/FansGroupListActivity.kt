/*
 * Shows the groups tied to a user id and lets the viewer join them. The activity receives the id
 * through routing and hosts FansGroupListFragment, which passes it to ListVM. ListVM fetches the
 * whole list in one request and wraps it as a single, final page. A group posted into
 * joinChatGroup is joined at once when its authority is 0; when it is 1, an editor for a
 * verification message opens first, and its result comes back through onActivityResult. Every join
 * attempt ends as a Resource in joinResult: loading shows progress, and the finished value hides
 * it, may show a toast and refreshes the changed row.
 */
package com.welretra.radella.ui.user

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.cache.SessionManager
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.protocol.model.FansGroupParam
import com.sytavik.welretra.protocol.model.PageData
import com.sytavik.welretra.protocol.model.PageParam
import com.sytavik.welretra.protocol.model.Qun.QunAdmission
import com.sytavik.welretra.protocol.model.SearchChatGroup
import com.sytavik.welretra.qun.QunCache
import com.sytavik.welretra.response.ApiResponse
import com.sytavik.welretra.response.Resource
import com.sytavik.welretra.response.Status
import com.sytavik.welretra.util.SingleLiveEvent
import com.sytavik.welretra.util.ToastUtil
import com.welretra.radella.model.ApiResult
import com.welretra.radella.recyclerview.DividerItemDecoration
import com.welretra.radella.recyclerview.FooterCreator
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.base.BaseListFragment
import com.welretra.radella.ui.base.PageListDataVM
import com.welretra.radella.ui.base.ToolbarActivity
import com.welretra.radella.ui.chat.ChatGroupEditorActivity
import com.silkroadpk.meelan.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.Collections

@Route(path = "/user/fansgroup")
class FansGroupListActivity : ToolbarActivity() {

    /**
     * ARouter injection fills this in onCreate from the "userId" extra, and the null check there
     * finishes the activity when it is null.
     */
    @JvmField var userId: Long? = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before userId is read below, or the fragment would get the initializer's 0
        // instead of the routed id.
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_user_post_list)
        setupToolbarWithTitle(findViewById<Toolbar>(R.id.toolbar), getString(R.string.fans_group_title))

        if (userId == null) {
            finish()
            return
        }

        // The id reaches the fragment as the "uid" argument, which createViewModel later passes on
        // to ListVM.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, FansGroupListFragment.newInstance(userId!!))
                .commit()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // The id is saved under the same key that the injector reads from the intent extra.
        userId?.let {
            outState?.putLong("userId", it)
        }
    }

    companion object {
        @JvmStatic
        fun start(userId: Long) {
            // The path and the "userId" key must match the @Route annotation and the injector's
            // extra key, or the id is not delivered.
            ARouter.getInstance().build("/user/fansgroup").withLong("userId", userId).navigation()
        }
    }

    class FansGroupListFragment : BaseListFragment<SearchChatGroup, ListVM>() {

        /**
         * Tags the verification editor request, so onActivityResult ignores results that belong to
         * other requests.
         */
        private val requestCode = 1025

        override fun createViewModel(): ListVM {
            // The base creation runs first, then the "uid" argument is passed on. getLong gives 0
            // when the key is missing, and when there are no arguments nothing is passed, so the
            // view model keeps its own 0.
            return (super.createViewModel() as ListVM).apply {
                arguments?.let {
                    val uid = it.getLong("uid")
                    queryRemoteFollow(uid)
                }
            }
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // Each posted group is handled once here, and authority values other than 0 and 1 are
            // ignored.
            viewModel.joinChatGroup.observe(this, Observer { targetValue ->
                targetValue ?: return@Observer

                // 0: joins directly, 1: a verification message is required first
                if (targetValue.data.authority == 0) {
                    viewModel.submitJoin(targetValue, "")
                } else if (targetValue.data.authority == 1) {
                    openAuthEditor(targetValue)
                }
            })
            viewModel.joinResult.observe(this, Observer { listDataContextResource ->
                listDataContextResource ?: return@Observer
                // A join attempt emits loading first, which shows progress, and then one finished
                // value, which hides it.
                if (listDataContextResource.status == Status.LOADING) {
                    (activity as BaseActivity).showProgress()
                } else {
                    (activity as BaseActivity).hideProgress()
                    val listDataContext = listDataContextResource.data ?: return@Observer
                    val reason = (listDataContext.result as UserLabel)
                    // Failures carry code 1 with text. handleFollowResult uses code 1 with empty
                    // text, so a cancelled verification redraws the row without a toast.
                    if (reason.code == 1 && !TextUtils.isEmpty(reason.text))
                        ToastUtil.showToast(activity, reason.text)
                    // listDataContext.code is used as the adapter position, and the mutated group
                    // is the change payload.
                    adapter.notifyItemChanged(listDataContext.code, listDataContext.data)
                }
            })
        }

        private fun openAuthEditor(targetValue: ApiResult<SearchChatGroup, UserLabel>?) {
            // The name stays empty when there is no session or the session has no role, so the
            // prefilled text then has no name.
            var userName = ""
            val userManager = SessionManager.fromContext(context!!)
            val onlineUser = userManager.session
            onlineUser?.let {
                if (it.role != null)
                    userName = onlineUser.role.nickname
            }
            ChatGroupEditorActivity.startEditForResultAllowEmpty(this,
                    requestCode,
                    getString(R.string.chat_group_authentication),
                    getString(R.string.chat_group_authentication_format, userName),
                    true,
                    true,
                    0,
                    50)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != this.requestCode)
                return
            // The pending group is read back from joinChatGroup, so a result that arrives without
            // one is dropped.
            if (viewModel.joinChatGroup.value == null)
                return
            if (resultCode == Activity.RESULT_OK) {
                val modifyContent = data!!.getStringExtra("modify_content")
                viewModel.submitJoin(viewModel.joinChatGroup.value!!, modifyContent)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                viewModel.handleFollowResult(viewModel.joinChatGroup.value!!)
            }
        }

        override fun onViewReady(view: View, savedInstanceState: Bundle?) {
            super.onViewReady(view, savedInstanceState)

            // ResponseMapper always delivers a single, final page, so loading more and the footer
            // are turned off.
            recyclerView.setLoadEnabled(false)
            recyclerView.setBackgroundColor(ContextCompat.getColor(view.context, R.color.background_gray))
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER)
            val divider = DividerItemDecoration(view.context, ContextCompat.getColor(view.context, R.color.line_divider_light_white), 0)
            divider.skipLastDivider()
            recyclerView.internalRecyclerView.addItemDecoration(divider)
        }

        override fun configureAdapter(adapter: MultiTypeAdapter) {
            // The delegate posts the tapped group into joinChatGroup, which the observer in onActivityCreated()
            // handles.
            adapter.addDelegate(SearchChatGroupAdapter(this, viewModel.joinChatGroup))
        }

        override fun getViewModelClass(): Class<ListVM> {
            return ListVM::class.java
        }

        companion object {
            fun newInstance(uid: Long): FansGroupListFragment {
                val fragment = FansGroupListFragment()
                val bundle = Bundle()
                bundle.putLong("uid", uid)
                fragment.arguments = bundle
                return fragment
            }
        }
    }

    class ListVM(application: Application) : PageListDataVM<SearchChatGroup>(application) {

        val joinChatGroup = SingleLiveEvent<ApiResult<SearchChatGroup, UserLabel>>()
        val joinResult = SingleLiveEvent<Resource<ApiResult<SearchChatGroup, UserLabel>>>()

        /**
         * Holds the id set through queryRemoteFollow. It stays 0 until then, and fetchPage sends
         * whatever value it holds.
         */
        private var groupId: Long = 0

        fun queryRemoteFollow(groupId: Long) {
            this.groupId = groupId
        }

        /**
         * The request carries only groupId, so every page index returns the same full list, which
         * ResponseMapper marks as the end.
         */
        override fun fetchPage(pageindex: Int): Observable<ApiResponse<PageData<SearchChatGroup>>> {
            val param = PageParam()
            param.pageindex = pageindex
            param.pagesize = 10
            return apiService.searchFansGroups(FansGroupParam(groupId))
                    .map(ResponseMapper.instance)
        }

        fun handleFollowResult(listDataContext: ApiResult<SearchChatGroup, UserLabel>) {
            // Builds the same result shape as a failed join, but with empty text, and sets it
            // synchronously. Loading followed by success makes the observer hide progress and
            // redraw the row.
            val label = UserLabel()
            listDataContext.withResult(label)
            listDataContext.data.requestJoin = false
            label.text = ""
            label.code = 1
            joinResult.setValue(Resource.loading(null))
            joinResult.setValue(Resource.success(listDataContext))
        }

        fun submitJoin(listDataContext: ApiResult<SearchChatGroup, UserLabel>, validMessage: String?) {
            // An empty message becomes null, so groups with authority 0 send no validation
            // message.
            val r = if (TextUtils.isEmpty(validMessage)) null else validMessage
            addDisposable(sendJoinRequest(listDataContext, r).subscribe {
                // postValue is needed because the stream's last observeOn moves delivery onto the
                // io scheduler, off the main thread.
                joinResult.postValue(it)
            })
        }

        private fun sendJoinRequest(target: ApiResult<SearchChatGroup, UserLabel>, validMessage: String?)
                : Observable<Resource<ApiResult<SearchChatGroup, UserLabel>>> {

            val admission = QunAdmission()
            admission.qunid = target.data.groupid
            admission.validmessage = validMessage
            // The order of operators matters. startWith emits loading before the request runs, and
            // onErrorReturn turns any failure into a success that carries a code 1 label with the
            // error text, so subscribers never receive an error.
            return QunCache.getInstance().setQunAdmission(admission)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .flatMap(JoinResultMapper(target)).observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn {
                        val label = UserLabel()
                        target.withResult(label)
                        target.data.requestJoin = false
                        label.text = errorMessage(it, false)
                        label.code = 1
                        return@onErrorReturn Resource.success(target)
                    }
                    .observeOn(Schedulers.io()).startWith(Resource.loading(null))
        }

        // The fans group list arrives in one response; it is wrapped as a single, final page.
        class ResponseMapper private constructor() : Function<ApiResponse<List<SearchChatGroup>>, ApiResponse<PageData<SearchChatGroup>>> {
            @Throws(Exception::class)
            override fun apply(old: ApiResponse<List<SearchChatGroup>>): ApiResponse<PageData<SearchChatGroup>> {
                return toPageData(old)
            }

            companion object {
                val instance = ResponseMapper()
            }

            private fun toPageData(old: ApiResponse<List<SearchChatGroup>>): ApiResponse<PageData<SearchChatGroup>> {
                // For example, code 0 with three groups gives one page holding those three, with
                // isend set to 1. A null list becomes empty, and any other code keeps the failure
                // with no data.
                if (old.getCode() == 0) {
                    val data = PageData<SearchChatGroup>()
                    data.list = old.getData() ?: Collections.emptyList()
                    data.isend = 1
                    return ApiResponse.ofSuccess(old.getMessage(), data)
                } else {
                    return ApiResponse.withData(old, null)
                }
            }
        }

        /**
         * Mutates target in place and emits that same object, which the fragment then uses as the
         * row payload.
         */
        class JoinResultMapper(private val target: ApiResult<SearchChatGroup, UserLabel>)
            : Function<ApiResponse<Any>, Observable<Resource<ApiResult<SearchChatGroup, UserLabel>>>> {
            @Throws(Exception::class)
            override fun apply(objectMResponse: ApiResponse<Any>): Observable<Resource<ApiResult<SearchChatGroup, UserLabel>>> {
                return toJoinResult(objectMResponse)
            }

            private fun toJoinResult(response: ApiResponse<Any>): Observable<Resource<ApiResult<SearchChatGroup, UserLabel>>> {
                val label = UserLabel()
                target.withResult(label)
                // requestJoin is cleared first, so only the 32002 branch leaves it set.
                target.data.requestJoin = false
                // The label code records the outcome: 2 means joined, 3 means awaiting approval,
                // and 1 means failure text for the toast.
                when (response.getCode()) {
                    0 -> {
                        target.data.isjoin = true
                        // For example, a group showing 12 members shows 13 after a successful
                        // join.
                        target.data.membercount = target.data.membercount + 1
                        label.code = 2
                    }
                    // join request sent, waiting for approval
                    32002 -> {
                        target.data.requestJoin = true
                        target.data.isjoin = false
                        label.code = 3
                    }
                    else -> {
                        label.text = response.getMessage()
                        label.code = 1
                    }
                }
                return Observable.just(Resource.success(target))
            }
        }
    }
}
