/*
 * Runs the daily sign-in screen, which shows a coin count, a grid of sign-in cards and a sign
 * button. On create it assigns the view model, binds the views, starts loading page info and
 * observes the two LiveData streams the view model fills. A page result sets the coin text and the
 * button state, then redraws the cards three per row. The sign button, or a card whose status is
 * 1, calls requestSign. A successful sign posts a balance event and reloads the page. A progress
 * indicator is shown before each request and hidden on ERROR or SUCCESS.
 */
package com.welretra.radella.ui.setting

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.AppComponent
import com.sytavik.welretra.event.BalanceEvent
import com.sytavik.welretra.protocol.model.SignedCardInfo
import com.sytavik.welretra.protocol.model.SignedPageInfo
import com.sytavik.welretra.protocol.model.SignedResult
import com.sytavik.welretra.response.Resource
import com.sytavik.welretra.response.Status
import com.welretra.radella.helper.DisplayUtils
import com.welretra.radella.ui.base.ToolbarActivity
import com.welretra.radella.ui.widget.SignedCardView
import com.silkroadpk.meelan.R
import org.greenrobot.eventbus.EventBus

class SignedActivity : ToolbarActivity(), View.OnClickListener {


    private var toolbar: Toolbar? = null

    private var coinView: TextView? = null

    private var cardsLayout: LinearLayout? = null

    private var ruleButton: Button? = null
    private var signButton: Button? = null

    private var viewModel: SignedActivityVM? = null
    private var ruleDialog: Dialog? = null

    /**
     * Cards per row, matched to the weightSum of 3 on each row, so every card cell gets an equal
     * third of the width.
     */
    private val columnCount = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_signed)

        viewModel = ViewModelProviders.of(this).get<SignedActivityVM>(SignedActivityVM::class.java)

        // Views are bound before any loading or observing because both observers write into them.
        initViews()

        // The request starts before the observer is registered, which still works because LiveData
        // delivers its latest value when observe is called.
        loadPages()

        observePageInfo()
        observeSignResult()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        coinView = findViewById(R.id.accountId)
        cardsLayout = findViewById(R.id.cardsLayout)
        ruleButton = findViewById(R.id.signedruleId)
        ruleButton?.setOnClickListener(this)
        signButton = findViewById(R.id.signedId)
        signButton?.setOnClickListener(this)


        setupToolbarWithTitle(findViewById(R.id.toolbar), getString(R.string.setting_sign))
    }

    override fun onClick(v: View?) {
        // Compares against the stored button references, so clicks from any other view are ignored
        // here.
        if (v == ruleButton) {
            showRuleDialog
        } else if (v == signButton) {
            sendSign
        }
    }

    /**
     * Reading this property shows the dialog: it is built on first read and the same instance is
     * reused on every later read.
     */
    private val showRuleDialog: Unit
        get() {
            if (ruleDialog == null) {
                ruleDialog = createRuleDialog()
            }
            ruleDialog?.show()
        }

    private fun createRuleDialog(): Dialog {
        val dialog = Dialog(this@SignedActivity, R.style.confirm_dialog_theme)

        val layout = LayoutInflater.from(this@SignedActivity).inflate(R.layout.rule_dialog, null)

        val titleView = layout.findViewById<TextView>(R.id.titleView)
        titleView.setText(R.string.setting_signed_rule)

        val msgView = layout.findViewById<TextView>(R.id.contentView)
        msgView.setText(R.string.setting_signed_rule_desc)

        // The close icon cancels the dialog, and so does a touch outside it, as set below.
        layout.findViewById<ImageView>(R.id.closeView).setOnClickListener { dialog.cancel() }

        dialog.setContentView(layout)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window.setBackgroundDrawableResource(R.drawable.rule_dialog_bg)
        return dialog
    }

    private fun renderCards(infos: Array<out SignedCardInfo?>?) {
        // A null or empty list returns before removeAllViews, so the cards already on screen stay.
        if (infos == null || infos.size == 0) return

        cardsLayout?.removeAllViews()
        var rowLayout: LinearLayout? = null
        // Example with 7 cards: rows start at indices 0, 3 and 6, giving three rows, the last
        // holding one card that keeps a third of the width.
        for (i in infos.indices) {
            // start a new row every columnCount cards
            if (i % columnCount == 0) {
                // Reading newCardRow creates a row and adds it to cardsLayout, so every read
                // appends a new row.
                rowLayout = newCardRow
            }

            addCardView(rowLayout, infos[i])
        }
    }

    private val newCardRow: LinearLayout
        get() {
            val layout = LinearLayout(this)
            val lp1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            layout.orientation = LinearLayout.HORIZONTAL
            layout.gravity = Gravity.CENTER
            // With a weightSum of 3 and weight 1 per cell, a short last row keeps its cells at one
            // third each instead of stretching them.
            layout.weightSum = 3f
            lp1.gravity = Gravity.CENTER
            lp1.topMargin = DisplayUtils.dpToPx(this, 15f)
            cardsLayout?.addView(layout, lp1)
            return layout
        }

    private fun addCardView(row: LinearLayout?, info: SignedCardInfo?) {
        // Inflated without a parent, so the card's size comes from the explicit 100 by 110 dp
        // params below.
        val cardView = LayoutInflater.from(this).inflate(R.layout.signed_status, null) as SignedCardView
        cardView.setStatus(info!!)
        val width = DisplayUtils.dpToPx(this, 100f)
        val height = DisplayUtils.dpToPx(this, 110f)
        val clp = LinearLayout.LayoutParams(width, height)
        // The wrapper fills the weighted cell and centres the fixed-size card inside it.
        val innter = LinearLayout(this)
        innter.gravity = Gravity.CENTER
        innter.addView(cardView, clp)
        val llp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        llp.weight = 1f
        row?.addView(innter, llp)


        cardView.setOnClickListener(View.OnClickListener {
            val status = info?.receivestatus
            if (status == null) return@OnClickListener
            // Status 0 and 2 only show a tip, 1 sends a sign request like the sign button, and any
            // other value does nothing.
            when (status) {
                0 -> Toast.makeText(this@SignedActivity, R.string.setting_signed_finish_tips, Toast.LENGTH_SHORT).show()
                1 -> sendSign
                2 -> Toast.makeText(this, R.string.setting_signed_unfinish_tips, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private val sendSign: Unit
        get() {
            showProgress()
            // The button stays disabled until the sign result arrives, and the result handler
            // decides whether to enable it again.
            signButton?.isEnabled = false
            viewModel?.requestSign()
        }

    private fun loadPages() {
        showProgress()
        viewModel?.loadPageInfo()
    }

    private fun observePageInfo() {
        viewModel?.pageInfoLiveData?.observe(this, Observer<Resource<SignedPageInfo>> { resource ->
            when (resource?.status) {
                Status.LOADING -> {
                }
                Status.ERROR -> {
                    hideProgress()
                    Toast.makeText(this@SignedActivity, resource?.message, Toast.LENGTH_SHORT).show()
                }
                Status.SUCCESS -> {
                    hideProgress()
                    coinView?.text = resource?.data?.givecoin.toString()
                    if (resource != null) {
                        // The button is enabled only while the page reports that the user has not
                        // signed.
                        signButton?.isEnabled = !resource.data?.hassign!!
                    }
                    if (resource?.data?.list != null) {
                        renderCards(resource?.data?.list!!)
                    }
                }
                else -> {
                }
            }
        })
    }

    private fun observeSignResult() {
        viewModel?.signResultLiveData?.observe(this, Observer<Resource<SignedResult>> { resource ->
            when (resource?.status) {
                Status.LOADING -> {
                }
                Status.ERROR -> {
                    hideProgress()
                    // For error code 76001 the button stays disabled, while every other error
                    // re-enables it so the user can try again.
                    if (resource != null && resource.errorCode == 76001) {
                        signButton?.isEnabled = false
                        Toast.makeText(this@SignedActivity, resource.message, Toast.LENGTH_SHORT).show()
                        return@Observer
                    }
                    signButton?.isEnabled = true
                    Toast.makeText(this@SignedActivity, resource?.message, Toast.LENGTH_SHORT).show()
                }
                Status.SUCCESS -> {
                    hideProgress()
                    signButton?.isEnabled = false
                    coinView?.text = resource?.data?.givecoin.toString()
                    // Tells other subscribers that the current session user's balance changed, and
                    // then loadPages shows progress again and refreshes the cards.
                    EventBus.getDefault().post(BalanceEvent.Change((application as AppComponent).userStore?.sessionUid!!))
                    loadPages()
                    Toast.makeText(this@SignedActivity, R.string.setting_signed_success, Toast.LENGTH_SHORT).show()
                }
                else -> {
                }
            }
        })
    }

    companion object {

        @JvmStatic
        fun launch(context: Context) {
            // Opens the screen by its ARouter path rather than by class.
            ARouter.getInstance()
                    .build("/setting/signeddaily")
                    .navigation(context)
        }
    }

}
