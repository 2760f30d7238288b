/*
 * Shows a country list that is fetched once, then filtered, sorted and grouped under sticky
 * first-letter headers on the device. VM.fetchPage loads the countries. isDataValid keeps the
 * first list in pageData and starts search(""). search filters and sorts a copy off the main path
 * and computes one header flag per row. It posts the flags and list as a pair to UiViewModel live
 * data slot 1, and the observer in onActivityCreated applies them. A row click goes through
 * CountryViewHolder to onPageSelected, which writes the chosen country to the activity's
 * countryData.
 */
package com.welretra.radella.ui.setting

import android.app.Application
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sytavik.accountkit.ui.util.CollatorFactory
import com.sytavik.welretra.api.CacheRegistry
import com.sytavik.welretra.api.SharedInstance
import com.sytavik.welretra.link.SchedulerProvider
import com.sytavik.welretra.protocol.model.Country
import com.sytavik.welretra.protocol.model.PageData
import com.sytavik.welretra.response.ApiResponse
import com.sytavik.welretra.util.ArabicUtils
import com.welretra.radella.helper.DividerFactory
import com.welretra.radella.recyclerview.MNRecyclerView
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.recyclerview.StickyHeaderDecoration
import com.welretra.radella.ui.UiViewModel
import com.welretra.radella.ui.base.BaseListFragment
import com.welretra.radella.ui.base.PageListDataVM
import com.welretra.radella.ui.base.PageSelectionListener
import com.silkroadpk.meelan.R
import io.reactivex.Observable
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.Locale

class CountryListFragment : BaseListFragment<Country, CountryListFragment.VM>(),
        PageSelectionListener {
    override fun getViewModelClass(): Class<VM> = VM::class.java

    /**
     * Unfiltered list from the first valid response; every search works on a copy of it, so an
     * empty key brings back the full list.
     */
    private var pageData: PageData<Country>? = null

    /**
     * One entry per displayed row, true where a new first letter starts; it must stay aligned with
     * adapter positions, so it is only replaced together with showPageData.
     */
    private var flags = listOf<Boolean>()

    override fun configureAdapter(adapter: MultiTypeAdapter?) {
        adapter?.addDelegate(CountryItemAdapter(this))
    }

    override fun setupRecyclerView(recyclerView: MNRecyclerView?) {
        super.setupRecyclerView(recyclerView)
        // Paging is off because fetchPage ignores the page number and returns the whole list in
        // one response.
        recyclerView?.setLoadEnabled(false)
        recyclerView?.getInternalRecyclerView()?.addItemDecoration(StickyHeaderDecoration(CountryHeaderProvider()))

        val dividerItemDecoration = DividerFactory.createDivider(context!!)
        dividerItemDecoration.skipLastDivider()
        recyclerView?.getInternalRecyclerView()?.addItemDecoration(dividerItemDecoration)
    }

    override fun onPageSelected(adapterPosition: Int) {
        // The position comes from CountryViewHolder's click; the cast assumes every adapter item
        // is a Country.
        val country = adapter.getItem(adapterPosition) as Country
        ViewModelProviders.of(activity!!).get(CountryListActivity.VM::class.java).countryData.value = country
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewModelProviders.of(activity!!).get(CountryListActivity.VM::class.java).queryData.observe(this, Observer {
            // Each query published by the activity's view model reruns search; a null query throws
            // here.
            search(it!!)
        })

        ViewModelProviders.of(this).get(UiViewModel::class.java).getLiveData(1).observe(this, Observer {
            recyclerView?.let { view ->
                if (view.isRefreshing()) {
                    val pair = it as Pair<List<Boolean>, PageData<Country>>
                    flags = pair.first
                    showPageData(pair.second)
                }
            }
        })

    }

    fun search(key: String) {
        // Queries that arrive before the first list is stored are ignored.
        if (pageData == null) return
        recyclerView?.apply {
            setRefreshing(true)

            ViewModelProviders.of(this@CountryListFragment).get(UiViewModel::class.java).launchJob {
                // Copying keeps the filtering and sorting below from changing pageData.
                val p = PageData(ArrayList<Country>(pageData?.list))
                val x = ArrayList<Boolean>()
                val result = withContext(SchedulerProvider.ioScheduler()) {
                    if (key.isNotEmpty()) {
                        // Case-insensitive substring match: key "an" keeps "Japan" and "Angola"; a
                        // null name maps to -1 and is dropped.
                        p.list = p.list.filter { it.name?.indexOf(key, ignoreCase = true) ?: -1 >= 0 }
                    }
                    // Collation follows Arabic rules when the context is Arabic and English rules
                    // otherwise.
                    val l = if (ArabicUtils.isArabic(this@CountryListFragment.context)) {
                        Locale("ar")
                    } else {
                        Locale.ENGLISH
                    }
                    val collator = CollatorFactory.getCollator(l)
                    p.list = p.list.sortedWith(Comparator<Country> { a, b -> collator.compare(a.name, b.name) })
                    // a header goes before each country whose first letter differs from the previous one
                    var prev: String? = null
                    p.list.forEach {
                        // VM drops empty names, so get(0) has a character to read.
                        val f = it?.name?.get(0).toString().toUpperCase()
                        // Comparing with the collator lets letters it treats as equal share one
                        // header: "Albania", "Algeria", "Belgium" give flags true, false, true.
                        if (prev == null || collator.compare(f, prev) != 0) {
                            x.add(true)
                        } else {
                            x.add(false)
                        }
                        prev = f
                    }
                    x to p
                }
                getLiveData(1).value = result

            }
        }


    }

    override fun isDataValid(data: PageData<Country>?): Boolean {
        // A missing list or isend equal to 0 is rejected by throwing.
        if (data?.list == null || data.isend == 0) throw IllegalArgumentException("page data illegal")

        if (pageData == null) pageData = data

        search("")

        // Returns false; the list reaches the screen only through search and the live data
        // observer.
        return false
    }

    companion object {

    }

    inner class CountryHeaderProvider : StickyHeaderDecoration.HeaderAdapter {
        override fun isHeader(position: Int): Boolean {
            // Positions beyond the flags list, for example while a new result is pending, get no
            // header.
            return position < flags.size && flags[position]
        }

        override fun createHeaderView(layoutId: Int): View {
            val v = LayoutInflater.from(context).inflate(layoutId, null)
            return v!!
        }

        override fun bindHeader(layoutId: Int, holder: View?) {
            val textView = holder?.findViewById<View>(R.id.title) as? TextView
            textView?.apply {
                // The value named layoutId is used as the adapter position of the row whose first
                // letter becomes the header text.
                val item = adapter.getItem(layoutId)
                val country = item as? Country
                text = country?.name?.get(0).toString()
            }

        }

        override fun getHeaderId(position: Int): Int {
            // Every header uses the same layout, so the id is constant.
            return R.layout.list_header
        }
    }

    class CountryItemAdapter(private val delegate: PageSelectionListener) : MultiTypeAdapter.ItemDelegate<CountryViewHolder, Country>() {
        override fun createViewHolder(parent: ViewGroup?): CountryViewHolder {
            val v = LayoutInflater.from(parent?.context).inflate(R.layout.mena_accountkit_country_row, parent, false)
            return CountryViewHolder(v, WeakReference(delegate))
        }

        override fun bind(item: Country?, holder: CountryViewHolder?, layoutPosition: Int) {
            val country = item
            // A null name is shown as empty text.
            holder?.titleView!!.text = country?.name ?: ""
        }

        override fun canHandle(item: Any?): Boolean  = item is Country
    }

    class CountryViewHolder(v: View, val delegate: WeakReference<PageSelectionListener>) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = itemView.findViewById<TextView>(R.id.row_title)!!

        init {
            // The start margin is cleared only when the row layout supplies margin parameters.
            val lp = titleView.layoutParams as? ViewGroup.MarginLayoutParams
            lp?.run {
                marginStart = 0
            }

            itemView.setOnClickListener {
                // The listener is held weakly; once it has been collected, a click does nothing.
                val d = delegate.get()
                d?.onPageSelected(adapterPosition)
            }
        }
    }

    class VM(app: Application) : PageListDataVM<Country>(app) {
        /**
         * nextPage is unused, so every call requests the full country list.
         */
        override fun fetchPage(nextPage: Int): Observable<ApiResponse<PageData<Country>>> {
            return CacheRegistry.getPrimaryItem().run {
                fetchCountries(SharedInstance.instance).map {
                    // keep only countries that have a name
                    if (it.code == 0) {
                        ApiResponse.withData<List<Country>>(it,
                                it.data.filter { !it.name.isNullOrEmpty() }
                        )
                    } else {
                        it
                    }
                }.map { t ->
                    val data = if (t.code == 0) {
                        // A successful response is wrapped as a single PageData; any other code
                        // carries null data.
                        PageData(t.data)
                    } else {
                        null
                    }
                    ApiResponse.withData(t, data)
                }
            }
        }
    }
}
