/*
 * Serves an authorization request from another app that started it for result. It validates the
 * calling package and intent, checks the path, picks an auth mode and shows AuthFragment. The
 * result stays RESULT_CANCELED unless ActivityVM's userEvent fires, which sets RESULT_OK with the
 * user's auth code; finishEvent just closes the activity.
 */
package com.welretra.radella.passport

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.sytavik.welretra.protocol.model.AppUser
import com.sytavik.welretra.util.ToastUtil
import com.welretra.radella.ui.ViewModelFactory
import com.welretra.radella.ui.base.ToolbarActivity
import com.silkroadpk.meelan.R

class PassportActivity: ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        markStoppedAndBusy()
        setContentView(R.layout.activity_login_auth)

        //set up toolbar
        setupToolbarWithTitle(findViewById<Toolbar>(R.id.toolbar), PassportUtils.getAppLabel(this))
        // result is canceled unless set otherwise
        setResult(Activity.RESULT_CANCELED)

        var appAuth : AppAuth? = null
        // callingActivity is null when the activity was not started with startActivityForResult,
        // so such launches are rejected below.
        val caller = callingActivity
        caller?.let {
            if(!it.packageName.isNullOrEmpty()){
                appAuth = PassportUtils.parseAppAuth(intent)
            }
        }
        if(appAuth == null){
            ToastUtil.showToast(this, R.string.passport_param_illegal)
            finish()
            return
        }

        //check path supported
        if(!PassportUtils.isSupportedPath(appAuth!!)){
            ToastUtil.showToast(this, getString(R.string.passport_error_not_support, PassportUtils.getAppLabel(this)))
            finish()
            return
        }

        // The package name comes from callingActivity, not from the intent extras, and is filled
        // in only after both checks have passed.
        appAuth!!.packageName = caller!!.packageName
        val authMode = PassportUtils.getAuthMode(appAuth!!)
        // getAuthMode returns 0, 1 or 2. Modes 1 and 2 show the auth fragment directly; any other
        // value goes through showDefaultAuth with mode 0.
        when(authMode){
            1 -> showAuth(authMode, appAuth!!)
            2 -> showAuth(authMode, appAuth!!)
            else -> showDefaultAuth(appAuth!!)
        }

        //subscribe finish and result event
        getActivityVM().finishEvent.observe(this, Observer<Unit> {
            finish()
        })

        // A null user still yields RESULT_OK, but with no result intent.
        getActivityVM().userEvent.observe(this, Observer<AppUser> {
            val resultIntent = if(it != null) {
                PassportUtils.buildResultIntent(it)
            } else {
                null
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        })
    }

    private fun getActivityVM() : ActivityVM{
        // The factory lambda runs only when the activity has no ActivityVM yet; later calls return
        // the same instance, so both observers share it.
        return ViewModelFactory(this) {ActivityVM(application)}.let {
            ViewModelProviders.of(this, it)
        }.get(ActivityVM::class.java)
    }

    private fun showAuth(authMode: Int, appAuth: AppAuth){
        // replace swaps out whatever fragment is currently in R.id.content.
        this.supportFragmentManager.beginTransaction()
            .replace(R.id.content, AuthFragment.newInstance(authMode, appAuth))
            .commit()
    }

    private fun showDefaultAuth(appAuth : AppAuth){
        showAuth(0, appAuth)
    }

}
