/*
 * Shows one sign-in reward card, with a day label, a number, a coin image and a status image, and
 * restyles them from a SignedCardInfo's receivestatus. Child views are looked up by id on the
 * first setStatus call, so the layout's children must be present by then. Any id that is not found
 * leaves its field null, and the null-checked calls then skip that view.
 */
package com.welretra.radella.ui.widget

import android.content.Context
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sytavik.welretra.protocol.model.SignedCardInfo
import com.silkroadpk.meelan.R

class SignedCardView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    private var cardLayout: ConstraintLayout? = null
    private var dataText: TextView? = null
    private var statusView: ImageView? = null
    private var coinView: ImageView? = null
    private var numberText: TextView? = null
    /**
     * Only statuses 0, 1 and 2 are styled; any other value updates the two texts but leaves the
     * previous colours and images in place.
     */
    fun setStatus(signedCardInfo: SignedCardInfo) {
        // dataText doubles as the lookup flag, so if its id is absent, findViews runs again on
        // every call.
        if (dataText == null) {
            findViews()
        }
        dataText?.text = signedCardInfo.day
        numberText?.text = signedCardInfo.number.toString()
        when (signedCardInfo.receivestatus) {
            // Status 0 is the only branch that shows the status image; 1 and 2 hide it with GONE,
            // so a reused card loses it when its status changes.
            0 -> {
                cardLayout?.setBackgroundResource(R.drawable.signed_card_bg0)
                dataText?.setBackgroundResource(R.color.color_a0a0a0)
                numberText?.apply {
                    // Context.getColor exists from API 23; older versions fall back to the
                    // deprecated Resources.getColor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setTextColor(this@SignedCardView.context.getColor(R.color.color_a0a0a0))
                    } else {
                        setTextColor(this@SignedCardView.context.resources.getColor(R.color.color_a0a0a0))
                    }
                }
                coinView?.setImageResource(R.mipmap.sign_finish_coin)
                statusView?.setImageResource(R.mipmap.sign_finish_status)
                statusView?.visibility = View.VISIBLE
            }
            1 -> {
                cardLayout?.setBackgroundResource(R.drawable.signed_card_bg1)
                dataText?.setBackgroundResource(R.color.color_fdba29)
                numberText?.apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setTextColor(this@SignedCardView.context.getColor(R.color.color_3333333))
                    } else {
                        setTextColor(this@SignedCardView.context.resources.getColor(R.color.color_3333333))
                    }
                }
                coinView?.setImageResource(R.mipmap.sign_coin)
                statusView?.visibility = View.GONE
            }
            2 -> {
                cardLayout?.setBackgroundResource(R.drawable.signed_card_bg2)
                dataText?.setBackgroundResource(R.color.color_fdeac1)
                numberText?.apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setTextColor(this@SignedCardView.context.getColor(R.color.color_fdeac1))
                    } else {
                        setTextColor(this@SignedCardView.context.resources.getColor(R.color.color_fdeac1))
                    }
                }
                coinView?.setImageResource(R.mipmap.sign_coin_unfinish)
                statusView?.visibility = View.GONE
            }
        }
    }

    private fun findViews() {
        cardLayout = findViewById(R.id.constraintLayout)
        dataText = findViewById(R.id.signeddata)
        statusView = findViewById(R.id.status)
        coinView = findViewById(R.id.coin)
        numberText = findViewById(R.id.number)
    }
}
