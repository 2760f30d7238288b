/*
 * Shows a searchable, sectioned contact list whose content and behaviour come from a view model of
 * type T, which is both a ViewModel and a ReceiverPickerContract. The view model class must be
 * known before getViewModel first runs, either through setViewModelClass or restored from the
 * saved state under "VM_KEY". The view model supplies the delegates, the decorations, the section
 * data as LiveData, the title and the search. Each LiveData update replaces indexData and the
 * shown list, and each keystroke filters indexData and shows the result. Taps go to the view
 * model, and sidebar picks scroll the list.
 */
package com.welretra.radella.ui.chat;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.welretra.radella.model.ContactItem;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.SectionAdapter;
import com.welretra.radella.recyclerview.SectionDataSource;
import com.welretra.radella.ui.members.UISidebar;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver picker with a search box and an index sidebar; the view model supplies the data
 * and handles the selection.
 */
public class ReceiverPickerFragment<T extends ViewModel & ReceiverPickerFragment.ReceiverPickerContract> extends BaseEventFragment
        implements TextWatcher, ReceiverDelegate.OnReceiverClickListener, UISidebar.SidebarListener {

    public interface ReceiverPickerContract {
        List<RecyclerView.ItemDecoration> getItemDecorations(ReceiverPickerFragment fragment);

        List<MultiTypeAdapter.ItemDelegate> getSections(ReceiverPickerFragment fragment);

        LiveData<SectionDataSource> getSectionData();

        void loadData();

        int getTitleRes();

        SectionDataSource search(String term, SectionDataSource source);

        void onItemClick(ContactItem contact);
    }

    /**
     * Created with the fragment; delegates are added to it once in onViewReady.
     */
    private SectionAdapter adapter = new SectionAdapter();

    /**
     * This is the same adapter instance that onViewReady attaches to the recycler view.
     */
    public SectionAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_chat_receiver_picker, parent, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When setViewModelClass was not called, restores the class that onSaveInstanceState saved under
        // "VM_KEY".
        if (savedInstanceState != null && viewModelClass == null) {
            viewModelClass = resolveViewModelClass(savedInstanceState);
        }
    }

    private EditText searchText;
    private UISidebar sidebar;
    private MNRecyclerView recyclerView;
    private Class<T> viewModelClass;

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        searchText = view.findViewById(R.id.searchText);
        searchText.addTextChangedListener(this);
        sidebar = view.findViewById(R.id.sidebar);
        // Each delegate returned by getSections is registered on the adapter before the adapter is
        // attached.
        for (MultiTypeAdapter.ItemDelegate delegate : getViewModel().getSections(this)) {
            adapter.addDelegate(delegate);
        }
        recyclerView = view.findViewById(R.id.recyclerview);
        // No footer and no load-more, because the whole list comes from the view model.
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        recyclerView.setLoadEnabled(false);
        recyclerView.setAdapter(adapter);
        List<RecyclerView.ItemDecoration> decorations = getViewModel().getItemDecorations(this);
        for (RecyclerView.ItemDecoration decor : decorations) {
            recyclerView.getInternalRecyclerView().addItemDecoration(decor);
        }
        // Same restore as in onCreate; it does nothing once the class is known.
        if (savedInstanceState != null && viewModelClass == null) {
            viewModelClass = resolveViewModelClass(savedInstanceState);
        }
        // Observed with the fragment as lifecycle owner. Each new SectionDataSource becomes
        // indexData, the base for later searches, and is shown directly, replacing any filtered
        // result.
        getViewModel().getSectionData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                applyIndex((SectionDataSource) o);
            }

            public void applyIndex(SectionDataSource source) {
                indexData = source;
                showIndex(indexData);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean animate) {
        super.onVisibilityChanged(animate);
        // loadData runs only when animate is true, but the title is set on every call.
        if (animate) {
            getViewModel().loadData();
        }
        getActivity().setTitle(getViewModel().getTitleRes());
    }

    /**
     * Returns null when the key is missing or the class cannot be loaded; the exception is only
     * printed.
     */
    private Class<T> resolveViewModelClass(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String vmClassName = savedInstanceState.getString("VM_KEY");
            try {
                Class<T> vClass = (Class<T>) Class.forName(vmClassName);
                return vClass;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a known class is saved.
        if (viewModelClass != null) {
            outState.putString("VM_KEY", viewModelClass.getName());
        }
    }

    @Override
    public void onHiddenChanged(boolean animate) {
        super.onHiddenChanged(animate);
        // The argument is Android's hidden flag; false means the fragment is being shown, so the
        // title is set again.
        if (!animate) {
            getActivity().setTitle(getViewModel().getTitleRes());
        }
    }

    public void setViewModelClass(Class<T> viewModelClass) {
        this.viewModelClass = viewModelClass;
    }

    private T viewModel;

    /**
     * Fetched lazily from ViewModelProviders scoped to this fragment, so the same instance
     * survives configuration changes. viewModelClass must be non-null at the first call.
     */
    private T getViewModel() {
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(viewModelClass);
        }
        return viewModel;
    }

    @Override
    public void onItemClick(ContactItem item) {
        // Null items are ignored.
        if (item != null) {
            getViewModel().onItemClick(item);
        }
    }

    private SectionDataSource indexData;

    private SectionDataSource searchIndex(String text) {
        // Searches indexData, the latest full data, rather than the shown result, so deleting
        // characters widens the list again. A null result becomes an empty source, so showIndex
        // still clears the list and hides the sidebar.
        SectionDataSource source = getViewModel().search(text, indexData);
        if (source == null) {
            source = new SectionDataSource();
        }
        return source;
    }

    private void showIndex(SectionDataSource index) {
        adapter.setDataSource(index);
        ArrayList<String> sections = new ArrayList<>();
        for (SectionDataSource.Section section : index.getSections()) {
            sections.add(section.title);
        }
        // The sidebar is only shown for five or more sections
        if (sections.size() < 5) {
            sidebar.setVisibility(View.GONE);
        } else {
            sidebar.setVisibility(View.VISIBLE);
            // The sidebar reports picks to onSectionSelected by their index in this list.
            sidebar.setData(sections, this);
        }
    }

    @Override
    public void onSectionSelected(UISidebar sidebar, int section, String title) {
        // Reads the source from the adapter, so after a search it indexes the filtered sections
        // the sidebar was built from.
        SectionDataSource sectionData = (SectionDataSource) adapter.getDataSource();
        int pos = sectionData.flatPosition(new SectionDataSource.SectionPosition(section, 0));
        RecyclerView rv = recyclerView.getInternalRecyclerView();
        LinearLayoutManager layout = (LinearLayoutManager) rv.getLayoutManager();
        // Offset 0 puts the first row of the chosen section at the top of the list.
        layout.scrollToPositionWithOffset(pos, 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke runs the search again on the full data.
        SectionDataSource result = searchIndex(s.toString());
        showIndex(result);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
