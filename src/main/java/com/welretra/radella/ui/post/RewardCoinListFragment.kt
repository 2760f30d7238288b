/*
 * Shows, in a bottom-sheet dialog, the coin rewards given on one post, loading them from the
 * server 20 at a time. The companion finds the host activity, sizes the sheet to about 70% of the
 * screen height and passes the post id, total and height as arguments. bindView stores the views,
 * then onActivityCreated wires the adapter, observes the VM's results and starts the first load
 * through resetListState. The VM tracks the page count and a generation counter so that pages
 * requested before a reload are ignored. Tapping a row opens that user's page and fires
 * refreshSignal, which installs a one-shot exit callback that nudges the list after the
 * transition.
 */
package com.welretra.radella.ui.post

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.app.SharedElementCallback
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.sytavik.welretra.link.SchedulerProvider
import com.sytavik.welretra.protocol.awaitResource
import com.sytavik.welretra.protocol.model.LikePageParam
import com.sytavik.welretra.protocol.model.PageData
import com.sytavik.welretra.protocol.model.Post
import com.sytavik.welretra.protocol.model.RewardDetail
import com.sytavik.welretra.protocol.userManagerOf
import com.sytavik.welretra.response.Resource
import com.sytavik.welretra.response.Status
import com.sytavik.welretra.util.SingleLiveEvent
import com.sytavik.welretra.util.ToastUtil
import com.welretra.radella.helper.DateUtils
import com.welretra.radella.helper.ViewActivityUtils
import com.welretra.radella.recyclerview.DividerItemDecoration
import com.welretra.radella.recyclerview.FooterCreator
import com.welretra.radella.recyclerview.MNRecyclerView
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.CoroutineViewModel
import com.welretra.radella.ui.ViewModelFactory
import com.welretra.radella.ui.user.UserMainActivity
import com.welretra.radella.ui.widget.UserNicknameView
import com.welretra.radella.ui.widget.UserPortraitView
import com.welretra.radella.widget.UrlImageView
import com.silkroadpk.meelan.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RewardCoinListFragment : me.shaohui.bottomdialog.BaseBottomDialog() {
    private lateinit var title: TextView


    /**
     * Setting isCancelable lets the dialog be cancelled by the back key or an outside touch, as
     * DialogFragment allows.
     */
    init {
        isCancelable = true
    }

    /**
     * Fills the lateinit view fields; onActivityCreated reads them, so this must run first. The
     * button stored as rewardCoin has the id close.
     */
    override fun bindView(v: View) {
        title = v.findViewById(R.id.title)
        bindTotal(v.context)
        v.findViewById<ImageButton>(R.id.close2).setOnClickListener {
            this.dismiss()
        }
        mnRecyclerView = v.findViewById(R.id.mnrecycler_wrapperview)
        emptyView = v.findViewById(R.id.empty_view)
        rewardCoin = v.findViewById(R.id.close)
    }

    private fun bindTotal(context: Context) {
        // arguments!! throws if the fragment was built without newInstance; getLong gives 0 when
        // the key is absent.
        val total = arguments!!.getLong("total")
        title.text = total.toString()
    }

    override fun getHeight(): Int {
        // Pixel height computed in attachToHost, e.g. a 1920 px screen gives (1920 * 0.7 +
        // 1).toInt() = 1345.
        return arguments!!.getInt("height")
    }

    private fun reloadData() {
        obtainViewModel().reload()
    }

    /**
     * ViewModelProviders hands back the same VM for this fragment on every call, so reload, paging
     * and row taps all reach one instance; the factory lambda only runs when none exists yet.
     */
    private fun obtainViewModel(): VM {
        return ViewModelProviders.of(this, ViewModelFactory(context!!) {
            VM(context!!.applicationContext, arguments!!.get("post") as Long)
        })[VM::class.java]
    }

    private fun loadNextPage() {
        obtainViewModel().loadNextPage()
    }

    private lateinit var mnRecyclerView: MNRecyclerView
    private lateinit var emptyView: ViewGroup
    private lateinit var recyclerAdapter: MultiTypeAdapter
    private lateinit var rewardCoin: Button
    /**
     * Must be set before onActivityCreated runs, because the button's visibility is decided once
     * there.
     */
    var callback: WeakReference<Callback<Post>>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Prepare the VM
        val viewModel = obtainViewModel()

        if (callback == null) {
            rewardCoin.visibility = View.GONE
        } else {
            rewardCoin.visibility = View.VISIBLE
            rewardCoin.setOnClickListener {
                // If the referent has been collected the tap does nothing; otherwise the dialog is
                // dismissed before the callback runs with null.
                callback?.get()?.let {
                    dismiss()
                    it.onCallback(null)
                }
            }
        }

        recyclerAdapter = MultiTypeAdapter().apply {
            // Stable ids come from Adapter.itemId, which uses the row position.
            setHasStableIds(true)
            addDelegate(Adapter(this@RewardCoinListFragment))
        }
        mnRecyclerView.setAdapter(recyclerAdapter)
        mnRecyclerView.setRefreshHandler { reloadData() }
        mnRecyclerView.setFooterLoadCallback { loadNextPage() }
        mnRecyclerView.setLoadEnabled(false)

        val divider = ContextCompat.getColor(context!!, R.color.line_divider_light_white)
        mnRecyclerView.getInternalRecyclerView().addItemDecoration(
                DividerItemDecoration(context, divider, 0, null))

        // Each result passes through here: null hides the footer, LOADING is ignored, and SUCCESS
        // or ERROR ends any pull-to-refresh before the list and footer are updated.
        viewModel.results.observe(this, Observer { resource ->
            resource ?: run {
                setFooterState(FooterCreator.FooterState.STATE_NO_FOOTER)
                return@Observer
            }

            if (resource.status == Status.LOADING) {
                return@Observer
            }

            // Read before the refresh indicator is switched off, because it decides below whether
            // the page replaces or extends the list.
            val isRefreshing = mnRecyclerView.isRefreshing()
            if (isRefreshing) {
                setRefreshing(false)
            }

            if (resource.status == Status.SUCCESS) {
                // Appends only for a footer load onto a non-empty list; a refresh or the first
                // load replaces everything. After a first page of 20, the next page is inserted at
                // index 20.
                if (!isRefreshing && recyclerAdapter.itemCount > 0) {
                    recyclerAdapter.insertItems(recyclerAdapter.itemCount, resource.data!!.list)
                } else {
                    recyclerAdapter.setItems(resource.data!!.list)
                }

                // A non-zero isend marks the last page; its complete state is turned into no
                // footer by setFooterState.
                if (resource.data!!.isend != 0) {
                    setFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE)
                } else {
                    setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE)
                }

                showEmptyState(recyclerAdapter.itemCount <= 0)
            } else if (resource.status == Status.ERROR) {
                // On error an empty list shows the empty view, while a filled list keeps its rows
                // and the load-more footer so the user can retry.
                if (recyclerAdapter.itemCount <= 0) {
                    setFooterState(FooterCreator.FooterState.STATE_NO_FOOTER)
                    showEmptyState(true)
                } else {
                    // If there are items already, we won't show the empty view.
                    setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE)
                }

                ToastUtil.showToast(activity, resource.message)
            }
        })

        resetListState()

        // Posted so it runs after the dialog has been shown; dialog.window!! throws if the dialog
        // has no window at that point.
        mnRecyclerView.post(Runnable {
            dialog.window!!.attributes.windowAnimations = R.style.BottomDialog_NOAnimation
        })

        // Register signals.
        viewModel.refreshSignal.observe(this, Observer { setupExitTransition() })
    }

    private fun showEmptyState(showEmptyState: Boolean) {
        if (showEmptyState) {
            // INVISIBLE keeps the list's layout space while the empty view shows; the other branch
            // removes the empty view with GONE.
            mnRecyclerView.visibility = View.INVISIBLE
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
            mnRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * One-shot: the callback clears itself from the activity after the first onSharedElementEnd.
     */
    private fun setupExitTransition() {
        activity?.setExitSharedElementCallback(object : SharedElementCallback() {
            override fun onSharedElementEnd(
                    sharedElementNames: List<String>?,
                    sharedElements: List<View>?,
                    sharedElementSnapshots: List<View>?) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots)
                scrollToTop()
                activity!!.setExitSharedElementCallback(null as SharedElementCallback?)
            }
        })
    }

    /**
     * Returns whether a nudge was scheduled; setupExitTransition ignores the result.
     */
    private fun scrollToTop(): Boolean {
        if (recyclerAdapter.itemCount > 0) {
            // Nudge the list by one pixel and back so it lays out again.
            val targetView = mnRecyclerView.getInternalRecyclerView()
            targetView.post({
                targetView.scrollBy(0, 1)
                targetView.scrollBy(0, -1)
            })
            return true
        }

        return false
    }

    private fun resetListState() {
        mnRecyclerView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        setFooterState(FooterCreator.FooterState.STATE_NO_FOOTER)
        // Turning refreshing on before the load makes the observer treat the first SUCCESS as a
        // refresh, so it replaces the items.
        setRefreshing(true)
        reloadData()
    }

    /**
     * Every caller goes through this mapping, so the complete state never reaches the list.
     */
    private fun setFooterState(state: FooterCreator.FooterState) {
        // Hide the footer view when STATE_LOAD_COMPLETE.
        val finalState = if (state == FooterCreator.FooterState.STATE_LOAD_COMPLETE) {
            FooterCreator.FooterState.STATE_NO_FOOTER
        } else {
            state
        }

        mnRecyclerView.setState(finalState)
    }

    private fun setRefreshing(refreshing: Boolean) {
        mnRecyclerView.setRefreshing(refreshing)
    }

    override fun getLayoutRes(): Int {
        return R.layout.bottom_up_reward_coin_list
    }

    /**
     * Pages reward details for one post and publishes each request's state through results.
     */
    class VM(private val ctx: Context, private val postId: Long) : CoroutineViewModel() {
        companion object
        private val resultLiveData: MutableLiveData<Resource<PageData<RewardDetail>>> = SingleLiveEvent()
        val results: LiveData<Resource<PageData<RewardDetail>>>
            get() = resultLiveData
        val refreshSignal = SingleLiveEvent<Boolean>()

        /**
         * Counts pages loaded successfully since the last reload; each request asks for pageIndex
         * + 1.
         */
        private var pageIndex = 0
        /**
         * Bumped by reload; every load remembers the value it started with.
         */
        private var loadGeneration = 0

        fun reload() {
            pageIndex = 0
            loadGeneration++
            loadNextPage()
        }

        fun loadNextPage() {
            val generation = loadGeneration
            launch {
                resultLiveData.setValue(Resource.loading(null))

                val param = LikePageParam()
                param.postid = postId
                // After reload pageIndex is 0, so page 1 is requested; success raises it to 1 and
                // the next call asks for page 2.
                param.pageindex =pageIndex + 1
                param.pagesize = 20

                // The network call runs on the IO scheduler from SchedulerProvider; the coroutine
                // resumes before the generation check and the setValue calls.
                val resource = withContext(SchedulerProvider.ioScheduler()) {
                    ctx.userManagerOf()
                            .fetchRewardDetails(param)
                            .awaitResource()
                }

                // A page requested before the latest reload is dropped.
                if (generation != loadGeneration) {
                    return@launch
                }

                // A failed page leaves pageIndex unchanged, so the next loadNextPage asks for the
                // same page again.
                if (resource.status == Status.SUCCESS) {
                    pageIndex ++
                }

                resultLiveData.setValue(resource)
            }
        }
    }

    private class Adapter(fragment: RewardCoinListFragment)
        : MultiTypeAdapter.ItemDelegate<ViewHolder, RewardDetail>() {
        private val imgRes = UrlImageView.UrlImageConfig.createForFragment(fragment)
        private val layoutInflater = LayoutInflater.from(fragment.context)
        /**
         * Held weakly so view holders don't keep a dismissed fragment alive.
         */
        private val fragmentRef = WeakReference(fragment)

        /**
         * Ids equal positions, so a stable id follows the slot, not the reward record.
         */
        override fun itemId(data: RewardDetail, position: Int): Long {
            return position.toLong()
        }

        override fun createViewHolder(parent: ViewGroup): ViewHolder {
            val view = layoutInflater.inflate(R.layout.reward_coin_list_item, parent, false)
            return ViewHolder(view, imgRes, fragmentRef)
        }

        override fun bind(data: RewardDetail, viewHolder: ViewHolder, position: Int) {
            viewHolder.bind(data)
        }

        /**
         * Accepts every item, so this delegate binds all rows.
         */
        override fun canHandle(data: Any) = true
    }

    private class ViewHolder(
            itemView: View,
            imgRes: UrlImageView.UrlImageConfig,
            private val fragmentRef: WeakReference<RewardCoinListFragment>)
        : RecyclerView.ViewHolder(itemView) {
        private val portraitView: UserPortraitView = itemView.findViewById(R.id.user_portrait)
        private val nicknameView: UserNicknameView = itemView.findViewById(R.id.name)
        private val timeView: TextView = itemView.findViewById(R.id.time)
        private val descView: TextView = itemView.findViewById(R.id.desc)

        init {
            // The image config from the fragment is applied once per holder, not on each bind.
            portraitView.config = imgRes
        }

        fun bind(item: RewardDetail) {
            portraitView.setUser(item.userid, item.headicon)
            nicknameView.bindUser(item.userid, item.nickname)
            timeView.text = DateUtils.formatDate(timeView.context, item.createtime)
            descView.text = descView.context.getString(R.string.reward_desc, item.rewardgivecoin.toString())

            // The listener is replaced on every bind so a recycled holder opens the user of its
            // current item.
            itemView.setOnClickListener {
                UserMainActivity.launchWithTransition(itemView, portraitView, item.userid)
                // Fires refreshSignal only while the fragment is still reachable; if it has been
                // collected the transition still starts but no exit callback is installed.
                fragmentRef.get()?.obtainViewModel()?.refreshSignal?.setValue(true)
            }
        }
    }

    /**
     * Handed to the fragment weakly through callback; the button always calls it with null.
     */
    interface Callback<T> {
        fun onCallback(data: T?)
    }

    companion object {
        @JvmStatic
        fun showFromView(view: View, postId: Long, userId: Long, total: Long): RewardCoinListFragment? {
            val host = ViewActivityUtils.findActivity(view)
            return if (host is FragmentActivity) {
                attachToHost(host, postId, userId, total)
            } else {
                null
            }
        }

        private fun attachToHost(host: FragmentActivity, postId: Long, userId: Long, total: Long): RewardCoinListFragment? {
            // Returns null instead of showing when the host is not yet started.
            if (!host.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                return null
            } else {
                // The sheet height is 70% of the screen height plus one pixel, truncated to an
                // Int.
                val fragment = newInstance(postId, total, userId, (com.luck.picture.lib.tools.ScreenUtils.getScreenHeight(host) * 0.7 + 1).toInt())
                fragment.show(host.supportFragmentManager, RewardCoinListFragment::class.java.simpleName)
                return fragment
            }
        }

        /**
         * Stores the arguments read back by bindTotal, getHeight and obtainViewModel under the
         * keys post, total and height, along with the user id.
         */
        fun newInstance(postId: Long, total: Long, userId: Long, heightPx: Int): RewardCoinListFragment {
            return RewardCoinListFragment().apply {
                setArguments(Bundle().apply {
                    putLong("post", postId)
                    putLong("user", userId)
                    putInt("height", heightPx)
                    putLong("total", total)
                })
            }
        }
    }
}
