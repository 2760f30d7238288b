/*
 * A bottom-sheet dialog that lets the user send coins as a reward to a post, first loading the
 * user's coin balance and then sending the chosen amount. showRewardDialog finds the host activity
 * from a view, and showIn then sizes the dialog and packs the post id, the post owner's uid and
 * the height into the arguments through build. onActivityCreated watches the two results of the
 * nested VM and then starts the balance load. The reward button stays hidden until the balance
 * arrives, and a click checks the typed amount against that balance before calling VM.reward. Both
 * calls to createViewModel get the same VM, which ViewModelProviders keeps for this fragment, so a
 * reward's result reaches the observer set up earlier.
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
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.tools.ScreenUtils
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.link.SchedulerProvider
import com.sytavik.welretra.protocol.awaitResource
import com.sytavik.welretra.protocol.model.RewardCoinParam
import com.sytavik.welretra.protocol.model.RewardCoinResult
import com.sytavik.welretra.response.Resource
import com.sytavik.welretra.response.Status
import com.sytavik.welretra.util.SingleLiveEvent
import com.sytavik.welretra.util.ToastUtil
import com.welretra.radella.common.RewardCoins
import com.welretra.radella.data.RewardHelper
import com.welretra.radella.helper.KeyboardUtil
import com.welretra.radella.helper.ViewActivityUtils
import com.welretra.radella.ui.CoroutineViewModel
import com.welretra.radella.ui.ViewModelFactory
import com.silkroadpk.meelan.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.shaohui.bottomdialog.BaseBottomDialog
import java.text.NumberFormat

class RewardPostFragment : BaseBottomDialog() {
    private lateinit var rewardInput: EditText
    private lateinit var balanceText: TextView
    private lateinit var rewardButton: Button
    /**
     * Null until the balance load succeeds, and while it is null a click on the reward button does
     * nothing.
     */
    private var balance: Long? = null

    init {
        isCancelable = true
    }

    /**
     * Reads the height that build stored, and throws if the fragment has no arguments.
     */
    override fun getHeight(): Int {
        val d = arguments!!
        return d.getInt("height")
    }

    override fun getLayoutRes(): Int {
        return R.layout.bottom_up_reward_coin_post
    }

    override fun bindView(view: View?) {
        this.rewardInput = view!!.findViewById(R.id.rewardEdit)
        // Limits typed characters to the ASCII digits, so a minus sign or a decimal point cannot
        // be entered.
        if ("meelan" == "meelan") rewardInput.keyListener =
            DigitsKeyListener.getInstance("0123456789")
        rewardButton = view.findViewById(R.id.reward)
        balanceText = view.findViewById(R.id.balanceTxt)
        // Hidden until a balance arrives in the SUCCESS branch below, so no reward can be sent
        // before the balance is known.
        rewardButton.visibility = View.GONE
        rewardButton.setOnClickListener {
            try {
                // Empty or non-numeric text makes parse throw, and the catch below shows
                // reward_illegal.
                val coins = NumberFormat.getInstance().parse(rewardInput.text.toString()).toLong()

                val currBalance = this@RewardPostFragment.balance
                if (currBalance != null) {
                    // Example: with a balance of 100, typing 150 shows reward_not_enough, 0 shows
                    // reward_illegal, and 50 sends the reward.
                    if (coins > currBalance) {
                        ToastUtil.showToast(activity!!, R.string.reward_not_enough)
                    } else if (coins <= 0) {
                        ToastUtil.showToast(activity!!, R.string.reward_illegal)
                    } else {
                        // Disabled so repeated clicks cannot send again; either a SUCCESS or an
                        // ERROR on rewardResult enables it again.
                        rewardButton.isEnabled = false
                        createViewModel().reward(coins)
                    }
                }
            } catch (e: Exception) {
                ToastUtil.showToast(activity!!, R.string.reward_illegal)
            }
        }
        view.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = createViewModel()
        // The fragment is the lifecycle owner, so updates are delivered only while it is active.
        viewModel.coinBalance.observe(this, Observer<Resource<Long>> { data ->
            when (data!!.status) {
                Status.SUCCESS -> {
                    (activity!! as BaseActivity).hideProgress()
                    rewardButton.visibility = View.VISIBLE
                    balanceText.text = data.data.toString()
                    balance = data.data
                    // The keyboard opens only once a balance is shown, when an amount can actually
                    // be sent.
                    showKeyboard()
                }
                Status.ERROR -> {
                    (activity!! as BaseActivity).hideProgress()
                    ToastUtil.showToast(activity!!, data.message)
                    // Without a balance no reward can be checked, so a failed load closes the
                    // dialog.
                    this@RewardPostFragment.dismiss()
                }
                Status.LOADING -> (activity!! as BaseActivity).setProgressVisible(false)
            }
        })
        viewModel.rewardResult.observe(this, Observer<Resource<RewardCoinResult>> { data ->
            when (data!!.status) {
                Status.ERROR -> {
                    (activity as BaseActivity).hideProgress()
                    rewardButton.isEnabled = true
                    ToastUtil.showToast(activity!!, data.message)
                }
                Status.SUCCESS -> {
                    (activity as BaseActivity).hideProgress()
                    rewardButton.isEnabled = true
                    ToastUtil.showToast(activity!!, data.message)
                    this@RewardPostFragment.dismiss()
                }
                Status.LOADING -> (activity as BaseActivity).setProgressVisible(false)
            }
        })
        // Runs after both observers are registered, so the loading state and the result both reach
        // them.
        viewModel.loadCoinBalance()
    }

    private fun showKeyboard() {
        // Focuses the input and opens the keyboard 200 ms later, through the input view's message
        // queue.
        rewardInput.postDelayed(
            {
                rewardInput.requestFocus()
                KeyboardUtil.showKeyboard(rewardInput)
            },
            200
        )
    }

    /**
     * The factory lambda runs only when this fragment has no VM yet. It needs the "post" and
     * "post_uid" arguments to be present as Long values.
     */
    private fun createViewModel(): VM {
        val owner = context!!
        val factory: ViewModelFactory<VM> =
            ViewModelFactory(owner) {
                VM(
                    this.context!!.applicationContext,
                    arguments!!["post"] as Long,
                    arguments!!["post_uid"] as Long
                )
            }

        return ViewModelProviders.of(this, factory).get(VM::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Receives the application context from createViewModel, plus the post id and the post owner's
     * uid.
     */
    class VM(ctx: Context, private val postId: Long, private val postUid: Long) :
        CoroutineViewModel() {
        private val context: Context
        private val coinBalanceData: MutableLiveData<Resource<Long>>
        private val rewardData: MutableLiveData<Resource<RewardCoinResult>>

        val coinBalance: LiveData<Resource<Long>>
            get() = coinBalanceData

        val rewardResult: LiveData<Resource<RewardCoinResult>>
            get() = rewardData

        /**
         * Publishes a loading state, runs the coin query inside withContext on the IO scheduler,
         * then publishes the Resource back in the context of the launch.
         */
        fun loadCoinBalance() {
            launch {
                this@VM.coinBalanceData.value = Resource.loading(null)
                val data = withContext(SchedulerProvider.ioScheduler()) {
                    val req = RewardHelper.queryUserCoin(this@VM.context)
                    req.awaitResource()
                }
                this@VM.coinBalanceData.value = data
            }
        }

        /**
         * Same pattern as loadCoinBalance: postId goes both to the request call and into
         * RewardCoinParam, together with the amount.
         */
        fun reward(coins: Long) {
            launch {
                this@VM.rewardData.value = Resource.loading(null)
                val data = withContext(SchedulerProvider.ioScheduler()) {
                    val r = RewardCoins.requestRewardCoin(
                        this@VM.context, this@VM.postId, this@VM.postUid,
                        RewardCoinParam(this@VM.postId, coins)
                    )
                    r.awaitResource()
                }
                this@VM.rewardData.value = data
            }
        }

        init {
            context = ctx
            // Both results are SingleLiveEvent instances, which the fragment sees only through
            // their read-only LiveData views.
            this.coinBalanceData = SingleLiveEvent()
            rewardData = SingleLiveEvent()
        }
    }

    companion object {
        /**
         * These keys must match the ones read in getHeight() and createViewModel().
         */
        private fun build(postId: Long, postUid: Long, height: Int): RewardPostFragment {
            val f = RewardPostFragment()

            val args = Bundle().apply {
                putLong("post", postId)
                putLong("post_uid", postUid)
                putInt("height", height)
            }

            f.arguments = args
            return f
        }

        @JvmStatic
        fun showRewardDialog(view: View, postId: Long, postUid: Long): RewardPostFragment? {
            // Returns null when the view does not belong to a FragmentActivity.
            val activity = ViewActivityUtils.getActivity(view)
            if (activity != null && activity is FragmentActivity) {
                return showIn(activity, postId, postUid)
            }
            return null
        }

        private fun showIn(
            activity: FragmentActivity,
            postId: Long,
            postUid: Long
        ): RewardPostFragment? {
            val lifecycle = activity.lifecycle
            // Shows nothing unless the activity is at least STARTED, since a fragment transaction
            // committed after the state is saved throws.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                return null
            }

            // Dialog height: half the screen height plus one
            val height = (ScreenUtils.getScreenHeight(activity) * 0.5 + 1).toInt()
            val f2: RewardPostFragment = build(postId, postUid, height)
            // The class's simple name is used as the fragment tag in the support fragment manager.
            f2.show(activity.supportFragmentManager, RewardPostFragment::class.java.simpleName)
            return f2
        }
    }
}
