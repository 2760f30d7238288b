/*
 * Shows one special topic screen: it reads the topic id passed in through ARouter, asks VM to load
 * the topic, and on success fills a collapsing header with the topic image and description, then
 * places a post list fragment for that id below it. An app-bar offset listener switches the
 * toolbar between a normal mode while the header is expanded and an inverse mode once it is
 * collapsed. The switch changes the back icon, title, status bar style and which menu gets
 * inflated. The topic name is kept in a field so the load result or the collapse event, whichever
 * comes later, can put it in the title.
 */
package com.welretra.radella.ui.topic

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.lib.GlideApp
import com.sytavik.welretra.lib.ui.LoginAwareActivity
import com.sytavik.welretra.lib.util.StatusBarHelper
import com.sytavik.welretra.protocol.model.SpecialTopic
import com.sytavik.welretra.response.Resource
import com.sytavik.welretra.response.Status
import com.sytavik.welretra.util.AppUrlUtils
import com.sytavik.welretra.util.ToastUtil
import com.welretra.radella.common.LoginHelper
import com.welretra.radella.ui.ViewModelFactory
import com.welretra.radella.ui.user.UserMainPostFragment
import com.silkroadpk.meelan.R

@Route(path = "/topic/special")
class SpecialTopicActivity : LoginAwareActivity() {
    private var toolbar: Toolbar? = null
    private var backgroundView: ImageView? = null
    private var descView: TextView? = null
    private var appBarLayout: AppBarLayout? = null
    private var collapsingToolbar: CollapsingToolbarLayout? = null

    /**
     * Starts at 0, which matches neither mode, until setupToolbar sets NORMAL_MODE; the value
     * decides which menu onCreateOptionsMenu inflates.
     */
    private var toolbarMode: Int = 0
    private var topicName: String? = null

    /**
     * Set by ARouter.inject in onCreate from the extra that navigate writes under the same key.
     */
    @Autowired
    @JvmField
    var specialTopicId: Long? = 0

    /**
     * The two modes are the distinct values 1 and 16; the code only compares them for equality and
     * never uses them as bit masks.
     */
    private val NORMAL_MODE: Int = 1 shl 0
    private val INVERSE_MODE: Int = 1 shl 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before specialTopicId is read below.
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_special_topic)
        backgroundView = findViewById(R.id.user_background)
        descView = findViewById(R.id.desc)
        setupToolbar()
        setupAppBar()

        // Copying the field to a local lets the smart cast to Long hold; a null id shows a toast
        // and closes the screen before any load starts.
        val id = specialTopicId
        if (id == null) {
            ToastUtil.showToast(this, "topic id null")
            finish()
            return
        }
        // The observer maps each status to the screen: LOADING shows progress, SUCCESS renders the
        // data, and ERROR shows the message and closes the screen.
        val vm = getViewModel()
        vm.loadTopic(id)
        vm.topic.observe(this, Observer<Resource<SpecialTopic>> {
            when (it!!.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    renderTopic(it.data!!)
                }
                Status.ERROR -> {
                    hideProgress()
                    ToastUtil.showToast(this, it.message)
                    finish()
                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that navigate passes, so the id is kept in the saved state
        // bundle.
        val id = specialTopicId
        if (id != null) {
            outState?.putLong("specialTopicId", id)
        }
    }

    private fun renderTopic(topic: SpecialTopic) {
        // The image URL goes through AppUrlUtils.resolveUrl before Glide loads it; without a URL
        // the background keeps what the layout gives it.
        topic.imageurl?.let {
            GlideApp.with(this)
                    .load(AppUrlUtils.resolveUrl(it))
                    .placeholder(R.drawable.user_main_default_background)
                    .into(backgroundView!!)
        }
        val info = topic.specialtopicinfo
        // With a null or empty description no text is set and no click listener is attached.
        if (!info.isNullOrEmpty()) {
            val descView = descView!!
            descView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            descView.text = topic.specialtopicinfo!!
            descView.setOnClickListener {
                val textView = it as TextView
                // Only open the full text when it is cut off, or when there is no layout yet
                if (textView.lineCount > 0 && textView.layout != null
                        && textView.layout.getEllipsisCount(textView.lineCount - 1) <= 0) {
                    // Example: if the last line has an ellipsis count of 0, the whole text fits
                    // and the click is ignored; a count of 12 opens the dialog.
                    return@setOnClickListener
                }
                showRuleDialog(topic.specialtopicinfo!!)
            }
        }

        topicName = topic.specialtopicname
        // If the header collapsed before the topic arrived, onToolbarCollapsed found no name to
        // show, so the title is set here instead.
        if (toolbarMode == INVERSE_MODE) {
            topicName?.apply { supportActionBar!!.title = this }
        }
        // Using replace keeps a single fragment in the container even when a topic is rendered
        // more than once.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, UserMainPostFragment.newSpecialInstance(specialTopicId!!))
                .commit()
    }

    /**
     * The dialog closes from the close icon or from a touch outside it.
     */
    private fun createRuleDialog(info: String): Dialog {
        val dialog = Dialog(this, R.style.confirm_dialog_theme)
        val view = LayoutInflater.from(this).inflate(R.layout.rule_dialog, null)
        view.findViewById<TextView>(R.id.titleView).text = getString(R.string.special_topic_desc_title)
        view.findViewById<TextView>(R.id.contentView).text = info
        view.findViewById<ImageView>(R.id.closeView).setOnClickListener { dialog.cancel() }
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window.setBackgroundDrawableResource(R.drawable.rule_dialog_bg)
        return dialog
    }

    private fun showRuleDialog(info: String) {
        val dialog = createRuleDialog(info)
        dialog.show()
    }

    /**
     * Runs on every offset event while the header is fully collapsed; the mode check makes the
     * icon, title and menu change once per transition, while the status bar call repeats each
     * time.
     */
    private fun onToolbarCollapsed() {
        if (toolbarMode != INVERSE_MODE) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.toolbar_nav_back)
            toolbarMode = INVERSE_MODE
            topicName?.apply { supportActionBar!!.title = this }
            invalidateOptionsMenu()
        }
        setLightStatusBar(true)
    }

    /**
     * Clears the title so it shows only in the collapsed state; invalidateOptionsMenu rebuilds the
     * menu for the new mode.
     */
    private fun onToolbarExpanded() {
        if (toolbarMode != NORMAL_MODE) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back)
            toolbarMode = NORMAL_MODE
            supportActionBar!!.title = ""
            invalidateOptionsMenu()
        }
        setLightStatusBar(false)
    }

    private fun setupAppBar() {
        appBarLayout = findViewById(R.id.app_bar)
        // totalScrollRange plus the offset, which is zero or negative, reaches zero only when
        // fully scrolled: with a range of 300, an offset of -300 counts as collapsed and -299 as
        // expanded.
        appBarLayout!!.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (appBarLayout.totalScrollRange + verticalOffset == 0) {
                //toolbar is collapsed here
                onToolbarCollapsed()
            } else {
                onToolbarExpanded()
            }
        })
    }

    private fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)
        StatusBarHelper.applyStatusBarMargin(this, toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back)
        toolbarMode = NORMAL_MODE
        supportActionBar!!.setBackgroundDrawable(null)
        collapsingToolbar = findViewById(R.id.toolbar_layout)
        // The collapsing layout's own title is turned off so only the action bar title, set per
        // mode, appears.
        collapsingToolbar!!.isTitleEnabled = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A mode of 0, before setupToolbar runs, falls through to the default menu.
        return when (toolbarMode) {
            NORMAL_MODE -> {
                menuInflater.inflate(R.menu.menu_special_topic, menu)
                true
            }
            INVERSE_MODE -> {
                menuInflater.inflate(R.menu.menu_special_topic_inverse, menu)
                true
            }
            else -> super.onCreateOptionsMenu(menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_report -> {
                // A false result from requireLogin stops handling, but the item is still reported
                // as consumed.
                if (!LoginHelper.requireLogin(toolbar, null)) {
                    return true
                }
                // Uses the last loaded topic; if no topic has loaded yet, the tap does nothing.
                getViewModel().topic.value?.data?.apply {
                    showReport(this)
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun getViewModel(): VM {
        // ViewModelProviders returns the same VM for this activity on every call, so the menu
        // handler sees the instance loaded in onCreate; the factory lambda runs only when no
        // instance exists yet.
        return ViewModelProviders.of(this, ViewModelFactory(this) { VM(application) }).get(VM::class.java)
    }

    private fun showReport(topic: SpecialTopic) {
        val sharer = SpecialTopicSharer(this, topic)
        sharer.createShareDialog()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        @JvmStatic
        fun navigate(id: Long) {
            // A zero id, which is also the field's default, is dropped without navigating.
            if (id == 0L) {
                return
            }
            ARouter.getInstance().build("/topic/special")
                    .withLong("specialTopicId", id)
                    .navigation()
        }
    }
}
