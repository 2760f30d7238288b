/*
 * Shows a confirmation screen for another app described by a parcelled AppAuth: its icon, its
 * label, a tip line and OK/Cancel buttons. onCreate reads a mode integer and the AppAuth from the
 * arguments. onViewReady finds the views, and onActivityCreated then fills them, so it relies on
 * both having run first. Modes 1 and 2 only show an upgrade tip. Any other mode binds to the
 * nested VM, which runs verifyApp and loginAccount on the IO scheduler and posts Resource results
 * that the observers route by appAuth.path. Outcomes leave the fragment through the
 * activity-scoped ActivityVM's finishEvent and userEvent.
 */
package com.welretra.radella.passport

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.sytavik.welretra.api.CacheRegistry
import com.sytavik.welretra.cache.SessionManager
import com.sytavik.welretra.link.SchedulerProvider
import com.sytavik.welretra.protocol.awaitResource
import com.sytavik.welretra.protocol.model.AppInfo
import com.sytavik.welretra.protocol.model.AppUser
import com.sytavik.welretra.response.Resource
import com.sytavik.welretra.response.Status
import com.sytavik.welretra.util.SingleLiveEvent
import com.sytavik.welretra.util.ToastUtil
import com.welretra.radella.common.LoginHelper
import com.welretra.radella.common.RxTransformers
import com.welretra.radella.helper.AppStoreUtils
import com.welretra.radella.ui.AndroidCoroutineViewModel
import com.welretra.radella.ui.ViewModelFactory
import com.sytavik.welretra.lib.ui.BaseEventFragment
import com.silkroadpk.meelan.R

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AuthFragment : BaseEventFragment() {
    /**
     * Mode from "param1". Values 1 and 2 pick the upgrade layouts, any other value binds the VM,
     * and autoAuthenticate acts only when it is 0.
     */
    private var type: Int? = null
    /**
     * Assigned only when arguments exist; if they are null, any later read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appAuth: AppAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // getInt yields 0 when the key is absent, which selects the VM path.
            type = getInt("param1")
            appAuth = getParcelable("param2")
        }
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_login_auth, container, false)
    }

    private var okButton: Button? = null
    private var cancelButton: Button? = null

    private var iconView: ImageView? = null
    private var nameView: TextView? = null
    private var tipView: TextView? = null

    override fun onViewReady(view: View?, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        okButton = view?.findViewById(R.id.ok)
        cancelButton = view?.findViewById(R.id.cancel)

        // This id comes from a different package's R class than the other views.
        iconView = view?.findViewById(com.sytavik.accountkit.R.id.icon)
        nameView = view?.findViewById(R.id.name)
        tipView = view?.findViewById(R.id.tip)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        iconView?.run {
            visibility = View.VISIBLE
            // The package name is asserted non-null here, while getAppLabel below receives it
            // unasserted.
            setImageDrawable(PassportUtils.getAppIcon(context, appAuth.packageName!!))
        }
        nameView?.run {
            visibility = View.VISIBLE
            text = PassportUtils.getAppLabel(context, appAuth.packageName)
        }
        when (type) {
            1 -> {
                tipView?.run {
                    // Mode 1 names the calling app in the tip and shows only Cancel, so the user
                    // can only leave the screen.
                    text = this@AuthFragment.context!!.getString(R.string.passport_error_app_upgrade,
                        PassportUtils.getAppLabel(this@AuthFragment.context!!, appAuth.packageName))
                }
                okButton?.visibility = View.GONE
                cancelButton?.visibility = View.VISIBLE
            }
            2 -> {
                tipView?.run {
                    text = this@AuthFragment.context!!.getString(R.string.passport_error_me_upgrade,
                        PassportUtils.getAppLabel(this@AuthFragment.context!!))
                }
                okButton?.run {
                    visibility = View.VISIBLE
                    // Mode 2 lets OK open the store and then finish the flow the same way Cancel
                    // does.
                    setOnClickListener {
                        AppStoreUtils.openAppStore(context)
                        signalRetry()
                    }
                }
                cancelButton?.visibility = View.VISIBLE
            }
            else -> {
                bindViewState()
            }
        }
        // Runs after the when, so it sees the visibility set by whichever branch ran; every branch
        // makes Cancel visible.
        cancelButton?.run {
            if (visibility == View.VISIBLE) {
                setOnClickListener {
                    signalRetry()
                }
            }
        }
    }

    /**
     * Gets the ViewModel scoped to the activity, not this fragment, so the activity and its other
     * observers share it; setting finishEvent is the exit signal. Does nothing while detached.
     */
    private fun signalRetry() {
        activity?.run {
            ViewModelProviders.of(this,
                ViewModelFactory(this) {
                    ActivityVM(this.application)
                }).get(ActivityVM::class.java).finishEvent.value = Unit
        }
    }
    /**
     * Same activity-scoped lookup as signalRetry, but hands the logged-in user to userEvent.
     */
    private fun publishUser(user: AppUser) {
        activity?.run {
            ViewModelProviders.of(this,
                ViewModelFactory(this) {
                    ActivityVM(this.application)
                }).get(ActivityVM::class.java).userEvent.value = user
        }
    }

    /**
     * Sets the tip per path (empty for unknown paths), registers both observers, and only then
     * issues the first auth request with init=false, so its result is already observed.
     */
    private fun bindViewState() {
        tipView?.run {
            text = when (appAuth.path) {
                "/login" -> {
                    getString(R.string.passport_login_auth,
                        PassportUtils.getAppLabel(this@AuthFragment.context!!))
                }
                "/mine" -> {
                    getString(R.string.passport_modify_password_auth,
                        PassportUtils.getAppLabel(this@AuthFragment.context!!))
                }
                else -> ""
            }
        }
        okButton?.visibility = View.VISIBLE
        cancelButton?.visibility = View.VISIBLE

        // The Boolean in the success pair is the init flag echoed back by VM.auth. It tells a
        // first request (wait for OK) from a retry started by OK (act at once).
        getViewModel()!!.authData.observe(this@AuthFragment, Observer {
            when (it!!.status) {
                Status.LOADING -> activity?.run {
                    PassportUtils.setLoadingState(this, false)
                }
                Status.ERROR -> {
                    activity?.run {
                        PassportUtils.dismissLoading(this)
                        ToastUtil.showToast(this, it.message)
                    }
                    when (it.errorCode) {
                        // On these codes OK is rewired to retry. For example, error 6 followed by
                        // an OK tap calls auth(true), and a later success then runs handleAction
                        // without another tap. Any other code ends the flow.
                        Int.MIN_VALUE, 6, 7 -> {
                            okButton?.setOnClickListener {
                                startAuthIfNeeded()
                            }
                        }
                        else -> {
                            signalRetry()
                        }
                    }
                }
                Status.SUCCESS -> {
                    activity?.run {
                        PassportUtils.dismissLoading(this)
                    }
                    // For the initial request(false, info), the user must still press OK before
                    // handleAction runs.
                    if (!it.data!!.first) {
                        okButton?.setOnClickListener {
                            handleAction()
                        }
                    } else {
                        handleAction()
                    }
                }
            }
        })
        // Login results: a success publishes the user to the activity, and an error only shows a
        // toast unless its code is 7.
        getViewModel()!!.loginData.observe(this@AuthFragment, Observer {
            when (it!!.status) {
                Status.LOADING -> activity?.run {
                    PassportUtils.setLoadingState(this, false)
                }
                Status.ERROR -> {
                    activity?.run {
                        PassportUtils.dismissLoading(this)
                        ToastUtil.showToast(this, it.message)
                        // Code 7 re-enters handleAction, which for "/login" checks LoginHelper
                        // again and may retry the login. This only happens while attached, because
                        // it sits inside activity?.run.
                        if (it.errorCode == 7) {
                            handleAction()
                        }
                    }
                }
                Status.SUCCESS -> {
                    activity?.run {
                        PassportUtils.dismissLoading(this)
                    }
                    it.data?.run {
                        publishUser(this)
                    }
                }
            }
        })
        requestAuth(false)
    }

    /**
     * Base-class event hooks; this and onBothChanged both funnel into autoAuthenticate.
     */
    override fun onLocalOnly() {
        autoAuthenticate()
    }

    override fun onBothChanged() {
        autoAuthenticate()
    }

    /**
     * Only states 1 and 3 trigger an attempt; others are ignored.
     */
    override fun onSyncState(state: Int) {
        when (state) {
            1, 3 -> {
                autoAuthenticate()
            }
            else -> {}
        }
    }

    /**
     * Proceeds only in mode 0, only if the last auth result succeeded, and only for "/login". If
     * no VM existed yet, getViewModel creates one whose value is null, so nothing happens.
     */
    private fun autoAuthenticate() {
        if (type == 0) {
            getViewModel()?.run {
                if (authData?.value?.status == Status.SUCCESS) {
                    when (appAuth.path) {
                        "/login" -> handleAction()
                    }
                }
            }
        }
    }

    /**
     * Paths other than "/login" and "/mine" never trigger a retry request.
     */
    private fun startAuthIfNeeded() {
        when (appAuth.path) {
            "/login", "/mine" -> requestAuth(true)
        }
    }

    /**
     * Unknown paths fall through and do nothing.
     */
    private fun handleAction() {
        when (appAuth.path) {
            "/login" -> loginIfPermitted()
            "/mine" -> modifyPassword()
        }
    }

    private fun loginIfPermitted() {
        // When LoginHelper reports false, the VM login is not started.
        if (!LoginHelper.requireLogin(view, null)) {
            return
        }
        login()
    }

    /**
     * The VM is scoped to this fragment. The factory lambda, which captures appAuth, runs only on
     * first creation, and later calls return the same instance. Returns null while detached.
     */
    private fun getViewModel(): VM? {
        return activity?.run {
            val factory = ViewModelFactory(this@AuthFragment.context!!) {
                VM(this.application, appAuth)
            }
            ViewModelProviders.of(this@AuthFragment, factory).get(
                VM::class.java
            )
        }
    }

    private fun requestAuth(init: Boolean) {
        getViewModel()?.run {
            auth(init)
        }
    }

    private fun login() {
        getViewModel()?.run {
            login()
        }
    }

    /**
     * The roles request is bound until destroy; success and failure both end by setting
     * finishEvent.
     */
    private fun modifyPassword() {
        activity?.let {
            SessionManager.fromContext(context).fetchRoles(it)
                .compose(RxTransformers.unwrapResponse(true))
                .`as`(bindUntilDestroy())
                .subscribe({ signalRetry() }, { signalRetry() })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the AppAuth so each request can build its certificate via toAppCert().
     */
    class VM(app: Application, private val appAuth : AppAuth) : AndroidCoroutineViewModel(app) {
        /**
         * Written privately and exposed read-only as authData; SingleLiveEvent is the delivery
         * type for these results.
         */
        private val authResults = SingleLiveEvent<Resource<Pair<Boolean, AppInfo?>>>()
        val authData = authResults as LiveData<Resource<Pair<Boolean, AppInfo?>>>

        private val loginResults = SingleLiveEvent<Resource<AppUser>>()
        val loginData = loginResults as LiveData<Resource<AppUser>>

        /**
         * Posts LOADING carrying the init flag, then runs verifyApp on the IO scheduler.
         * copyWithData keeps the result's status, message and error code but replaces its data
         * with (init, result.data), which the fragment's observer inspects.
         */
        fun auth(init : Boolean) {
            launch {
                authResults.value = Resource.loading(init to null)
                val result = withContext(SchedulerProvider.ioScheduler()) {
                    CacheRegistry.getPrimaryItem().verifyApp(appAuth.toAppCert()).awaitResource()
                }
                authResults.value = Resource.copyWithData(result, init to result.data)
            }
        }

        /**
         * Unlike auth, the IO result is posted as returned, with no extra flag.
         */
        fun login() {
            launch {
                loginResults.value = Resource.loading(null)
                loginResults.value =
                    withContext(SchedulerProvider.ioScheduler()) {
                        CacheRegistry.getPrimaryItem().loginAccount(appAuth.toAppCert()).awaitResource()
                    }
            }
        }
    }

    /**
     * Stores the mode and AppAuth under the exact keys that onCreate reads back.
     */
    companion object Factory {
        fun newInstance(param1 : Int, param2 : AppAuth): Fragment {
            val fragment = AuthFragment()
            val args = Bundle()
            args.putInt("param1", param1)
            args.putParcelable("param2", param2)
            fragment.arguments = args
            return fragment
        }
    }
}
