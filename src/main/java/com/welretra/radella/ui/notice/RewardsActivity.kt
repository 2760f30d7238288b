/*
 * Shows the reward record screen: the total coins received plus a paged RecyclerView of reward
 * notices with pull-to-refresh and footer loading. onCreate builds the views, starts the coin
 * request and then attaches both LiveData observers. The view model requests the first notice page
 * only after the coin request succeeds. The coin observer shows or hides the count label and
 * switches to the empty view on error. The notice observer replaces or appends rows depending on
 * whether the spinner was on when the result arrived.
 */
package com.welretra.radella.ui.notice

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.protocol.model.NoticeResult
import com.sytavik.welretra.response.Resource
import com.sytavik.welretra.response.Status
import com.sytavik.welretra.util.ToastUtil
import com.welretra.radella.recyclerview.FooterCreator
import com.welretra.radella.recyclerview.MNRecyclerView
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.base.ToolbarActivity
import com.silkroadpk.meelan.R

/**
 * 打赏记录Activity
 */
@Route(path = "/notice/rewardsactivity")
class RewardsActivity : ToolbarActivity() {

    companion object {

        @JvmStatic
        fun start(context: Context) {
            // The path must match the Route annotation on this class for navigation to reach it.
            ARouter.getInstance().build("/notice/rewardsactivity").navigation(context)
        }
    }

    private var toolbar: Toolbar? = null
    private var emptyView: View? = null
    private var coinCountView: TextView? = null
    private var recyclerView: MNRecyclerView? = null
    private var adapter: MultiTypeAdapter? = null
    private var rewardAdapter: RewardItemDelegate? = null
    private var viewModel: RewardsActivityVM? = null//持有ViewModel对象

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rewards)
        viewModel = ViewModelProviders.of(this).get(RewardsActivityVM::class.java)
        initViews()//实例化主UI
        // LiveData gives the latest value to an observer once it becomes active, so starting the
        // request before observing loses no result.
        loadRewardCoins()
        observeRewardCount()
        observeNotices()//设置当前RecyclerView列表数据
    }

    /**
     * 实例化主UI
     */
    private fun initViews() {
        toolbar = findViewById(R.id.toolbar) as Toolbar?
        coinCountView = findViewById(R.id.coincount) as TextView?
        coinCountView?.setOnClickListener {
            ToastUtil.showToast(this,
                    getString(R.string.notice_reward_count_tips, coinCountView?.text))
        }
        emptyView = findViewById(R.id.empty_view)
        recyclerView = findViewById(R.id.mnrecycler_wrapperview) as MNRecyclerView?
        setupToolbarWithTitle(toolbar, getString(R.string.notice_reward))
        initList()
        // The list starts visible, and the empty view replaces it only on a coin error or when a
        // notice result leaves no rows.
        showList()
    }

    /**
     * 设置当前RecyclerView列表数据
     */
    private fun initList() {
        adapter = MultiTypeAdapter()
        rewardAdapter = RewardItemDelegate()//当前打赏记录列的那行item
        recyclerView?.setAdapter(adapter)
        adapter?.addDelegate(rewardAdapter)
        // Refresh resets to page one and the footer advances the page, and both go through the
        // same notice request.
        recyclerView?.setRefreshHandler { viewModel?.refresh() }
        recyclerView?.setFooterLoadCallback { viewModel?.loadNextPage() }
    }

    private fun showEmptyView() {
        recyclerView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    private fun showList() {
        recyclerView?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
    }

    /**
     * 空状态
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            showEmptyView()
        } else {
            showList()
        }
    }

    private fun loadRewardCoins() {
        // The spinner stays on until one of the observers receives a result that is not loading.
        recyclerView?.setRefreshing(true)
        viewModel?.loadRewardCoins()
    }

    private fun observeRewardCount() {
        viewModel?.rewardLiveData?.observe(this, Observer { resource ->
            if (resource?.status == Status.LOADING) {
                return@Observer
            }

            recyclerView?.setRefreshing(false)
            var isEmpty = true
            if (resource?.status == Status.SUCCESS) {
                // A count of 3 shows "3". A count of 0 keeps isEmpty true and hides the label, but
                // it leaves the list in place.
                if (resource?.data?.rewardcoincount!! > 0) {
                    coinCountView?.text = resource?.data?.rewardcoincount?.toString()
                    coinCountView?.visibility = View.VISIBLE
                    isEmpty = false
                }
            }

            if (isEmpty) {
                coinCountView?.visibility = View.GONE
            }
            if (resource?.status == Status.ERROR) {
                updateEmptyState(true)
            }
        })
    }

    /**
     * 设置当前RecyclerView列表数据
     */
    private fun observeNotices() {
        viewModel?.noticeLiveData?.observe(this, Observer { result: Resource<NoticeResult>? ->
            val isFirst = recyclerView?.isRefreshing()
            // The view model posts null when the notice request fails with an exception. The
            // footer is removed, and the empty view appears only if no rows are listed yet.
            if (result==null){
                recyclerView?.setState(FooterCreator.FooterState.STATE_NO_FOOTER)
                recyclerView?.setRefreshing(false)
                if (adapter?.getItemCount()!! <= 0){//空状态
                    updateEmptyState(true)
                }
                return@Observer
            }
            if (result.status == Status.LOADING){
                // The spinner is forced on only for an empty list, so paging leaves the existing
                // rows without a refresh indicator.
                if (adapter?.getItemCount()!! <= 0){
                    recyclerView?.setRefreshing(true)
                }
                return@Observer
            }
            recyclerView?.setRefreshing(false)
            if (result.status == Status.SUCCESS){
                //获取成功
                if (isFirst!!){
                    adapter?.setItems(result.data?.list)//更新当前RecyclerView列表数据
                }else{
                    // Appends at the current end: with 20 rows, the next page is inserted starting
                    // at position 20.
                    adapter?.insertItems(adapter?.getItemCount()!!, result.data?.list)//插入当前RecyclerView列表数据
                }
                if (result.data?.noMorePage!!){
                    recyclerView?.setState(FooterCreator.FooterState.STATE_NO_FOOTER)
                }else{
                    recyclerView?.setState(FooterCreator.FooterState.STATE_LOAD_MORE)
                }
                updateEmptyState(adapter?.getItemCount()!! <= 0)
            }else if (result.status == Status.ERROR){
                //获取失败
                recyclerView?.setState(FooterCreator.FooterState.STATE_NO_FOOTER)
                // On an error result the rows already shown stay, and the message is shown as a
                // toast.
                ToastUtil.showToast(this, result.message)
            }
        })
    }
}
