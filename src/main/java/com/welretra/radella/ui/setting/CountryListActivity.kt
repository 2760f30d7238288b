/*
 * Lets the user pick a country: it hosts CountryListFragment in the placeholder and shows an
 * always-expanded search view in the toolbar layout. Each search keystroke or submit goes into a
 * subject, which is debounced, trimmed and de-duplicated, then written to queryData on the
 * activity-scoped VM. When countryData emits, the activity sets a result only if the pick differs
 * from the country passed in by start, and then finishes.
 */
package com.welretra.radella.ui.setting

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView

import com.sytavik.welretra.protocol.model.Country
import com.sytavik.welretra.util.SingleLiveEvent
import com.welretra.radella.helper.DisplayUtils
import com.welretra.radella.ui.ApiAndroidViewModel
import com.welretra.radella.ui.base.ToolbarActivity
import com.silkroadpk.meelan.R

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

class CountryListActivity : ToolbarActivity() {
    private lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_with_placeholder_country)
        setTitle(R.string.title_activity_country_list)
        setupToolbar(findViewById(R.id.toolbar))

        val fragment = CountryListFragment()

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.place_holder, fragment)
                .commit()

        searchView = findViewById(R.id.action_search)
        setupSearchView()

        // This is the same activity-scoped VM instance that postQuery writes to, so both query and
        // country values pass through one shared object.
        val vm = ViewModelProviders.of(this).get(VM::class.java)
        vm.countryData.observe(this, object : Observer<Country> {
            override fun onChanged(country: Country?) {
                onCountryPicked(country)
            }

            fun onCountryPicked(country: Country?) {
                if (country != null) {
                    // If the pick equals the country passed in, no result is set, so the caller
                    // gets the default RESULT_CANCELED with no data.
                    if (country != intent.getParcelableExtra<Country>("country")) {
                        // Only update something when we have an update
                        val resultIntent = Intent()
                        resultIntent.putExtra("country", country)
                        setResult(Activity.RESULT_OK, resultIntent)
                    }
                }

                // Runs for a null emission too, closing the screen without a result.
                finish()
            }
        })
    }

    private fun setupSearchView() {
        // Both calls keep the search field expanded, so it is editable as soon as the screen
        // opens.
        searchView.setIconifiedByDefault(false)
        searchView.isIconified = false
        searchView.setOnQueryTextListener(SearchQueryListener())
        val container = searchView.findViewById<View>(R.id.search_edit_frame)
        container.background = ContextCompat.getDrawable(this, R.drawable.search_background_inverse)
        val textView = searchView.findViewById<TextView>(R.id.search_src_text)
        textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        val layoutParams = searchView.layoutParams
        // Changes the existing layout params object in place and does not call setLayoutParams.
        layoutParams.height = DisplayUtils.getDimenPx(this, R.dimen.search_view_height)
    }

    class VM(app: Application) : ApiAndroidViewModel(app) {
        val countryData = SingleLiveEvent<Country>()
        val queryData = SingleLiveEvent<String>()
    }

    /**
     * setValue must run on the main thread, which is why the query stream switches to the main
     * scheduler before calling this.
     */
    private fun postQuery(query: String) {
        ViewModelProviders.of(this)
                .get(VM::class.java).queryData.setValue(query)
    }

    private inner class SearchQueryListener : SearchView.OnQueryTextListener {
        /**
         * The subscription is made in init, before any text event can arrive.
         */
        private val querySubject = io.reactivex.subjects.PublishSubject.create<String>()

        init {
            // With a 300 ms debounce, typing "f", "fr", "fra" in quick succession emits only
            // "fra". Trimming before distinctUntilChanged means "fra " after "fra" is dropped.
            // Errors go to an empty consumer and are ignored.
            querySubject
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .map(QueryTrimmer)
                   .distinctUntilChanged()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())  // Source stream

                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())  // Result stream
                    .`as`(bindUntilDestroy())  // Attach
                    .subscribe(Consumer<String> { postQuery(it) }, io.reactivex.internal.functions.Functions.emptyConsumer())
        }

        /**
         * Submit and text change feed the same stream. Returning true marks each event as handled.
         */
        override fun onQueryTextSubmit(query: String): Boolean {
            querySubject.onNext(query)
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            querySubject.onNext(newText)
            return true
        }
    }

    private object QueryTrimmer : Function<String, String> {
        override fun apply(query: String) = trim(query)

        /**
         * Skips characters at or below ' ' from the front, then from the back. For example, "  ab
         * " gives first=2 and last=3, which yields "ab". An all-blank string ends with
         * first=length, and an empty string skips the loop; both return "".
         */
        fun trim(str: String): String {
            var first = 0
            var last = str.length - 1
            var lastDirection = false

            while (first <= last) {
                val idx = if (lastDirection) last else first
                val untrimmable = str[idx] > ' '
                if (lastDirection) {
                    if (untrimmable) break
                    last--
                } else {
                    if (untrimmable) {
                        lastDirection = true
                    } else {
                        first++
                    }
                }
            }

            return str.subSequence(first, last + 1).toString()
        }
    }

    companion object {
        @JvmStatic
        fun start(from: Activity, requestCode: Int, country: Country?) {
            // The country extra may be null. onCountryPicked compares the user's pick against it.
            val intent = Intent()
            intent.putExtra("country", country)
            intent.setClass(from, CountryListActivity::class.java)
            from.startActivityForResult(intent, requestCode)
        }
    }
}
