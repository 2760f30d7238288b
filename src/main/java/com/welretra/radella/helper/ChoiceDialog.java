/*
 * Builds and shows a single-choice AlertDialog from a list of labeled items. Callers chain create,
 * setTitle, addItem and a listener setter, then call showWithValue or showWithIndex, and the
 * dialog uses the title and listeners set before that call. Tapping a row only updates
 * selectedIndex; a button click looks up the item at that index and hands it, with the index, to
 * that button's listener.
 */
package com.welretra.radella.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialog {

    /**
     * A button is added only for a listener that is non-null when the dialog is shown.
     */
    private ChoiceDialogListener positiveListener;

    private ChoiceDialogListener negativeListener;

    private ChoiceDialogListener neutralListener;

    /**
     * Insertion order is display order, so an item's list index is its row index in the dialog.
     */
    private List<ChoiceItem> items = new ArrayList<ChoiceItem>();

    private String title;
    private Context context;
    /**
     * Every tap on a choice overwrites this, and the button callbacks read it.
     * showWithIndex resets it to the index it opens with.
     */
    private int selectedIndex = 0;



    /**
     * Instances come only from create, which always starts with no items and no listeners.
     */
    private ChoiceDialog(Context context) {
        this.context = context;
    }

    public static ChoiceDialog create(Context context) {
        return new ChoiceDialog(context);
    }

    public ChoiceDialog setTitle(String title) {
        this.title = title;
        return this;
    }
    /**
     * The string is resolved right away with the context passed to create.
     */
    public ChoiceDialog setTitle(int titleRes) {
        return setTitle(context.getResources().getString(titleRes));
    }

    public ChoiceDialog addItem(ChoiceItem item) {
        items.add(item);
        return this;
    }





    public ChoiceDialog setNegativeListener(ChoiceDialogListener listener) {
        this.negativeListener = listener;
        return this;
    }


    /**
     * Finds the first item whose value equals the argument; with no match the dialog opens at
     * index 0.
     */
    public void showWithValue(Object value) {
        int index = 0;
        for(int i=0; i<items.size(); ++i) {
            if(items.get(i).getValue().equals(value)) {
                index = i;
                break;
            }
        }
        showWithIndex(index);
    }

    private ChoiceItem getItem(int index) {
        return items.get(index);
    }

    public void showWithIndex(int index) {
        // Set before building, so a button pressed without any row tap returns the item that was
        // checked at the start.
        selectedIndex = index;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(title);

        if(positiveListener != null) {
            builder = builder.setPositiveButton(positiveListener.getLabel(context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads selectedIndex at click time, not when the dialog was built, so the
                    // latest tap counts.
                    ChoiceItem item = getItem(selectedIndex);
                    positiveListener.onChoice(dialog, item, selectedIndex);
                }
            });
        }

        if(negativeListener != null) {
            builder = builder.setNegativeButton(negativeListener.getLabel(context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChoiceItem item = getItem(selectedIndex);
                    negativeListener.onChoice(dialog, item, selectedIndex);
                }
            });
        }

        if(neutralListener != null) {
            builder = builder.setNeutralButton(negativeListener.getLabel(context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChoiceItem item = getItem(selectedIndex);

                    neutralListener.onChoice(dialog, item, selectedIndex);
                }
            });
        }


        // Labels are copied when the dialog is shown; items added afterwards do not appear in it.
        CharSequence choices[] = new CharSequence [items.size()];

        for(int i=0; i<items.size(); ++i) {
            choices[i] = items.get(i).getLabel();
        }



        // The row passed in starts checked; tapping a row records the choice without closing the
        // dialog.
        builder.setSingleChoiceItems(choices, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
            }
        }).create().show();
    }


    /**
     * getLabel supplies a button's text while the dialog is built; onChoice receives the dialog,
     * the selected item and its index.
     */
    public interface ChoiceDialogListener {

        String getLabel(Context context);
        void onChoice(DialogInterface dialog, ChoiceItem item, int index);
    }

    public static class ChoiceItem {

        public String label;

        public Object value;

        public String getLabel() {
            return label;
        }

        public Object getValue() {
            return value;
        }

        /**
         * The label is resolved from the resource when the item is constructed.
         */
        public ChoiceItem(Context context, int labelRes, Object value) {
            this.label = context.getResources().getString(labelRes);
            this.value = value;
        }
    }
}
