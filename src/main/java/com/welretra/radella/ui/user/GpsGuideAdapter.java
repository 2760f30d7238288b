/*
 * Shows one guide row in a multi-type list that reports the location state and offers one action.
 * The adapter takes GpsState items and hands its permissionState LiveData to each view holder it
 * creates. bind turns the state code into a message and a button. The grant and retry buttons set
 * true on that shared LiveData. The settings button opens the system location settings screen.
 * Holders copy the LiveData reference when they are created, so permissionState must be assigned
 * before the list creates its first holder.
 */
package com.welretra.radella.ui.user;

import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.widget.IconTipView;
import com.silkroadpk.meelan.R;

public class GpsGuideAdapter extends MultiTypeAdapter.ItemDelegate<GpsGuideAdapter.GpsGuideViewHolder, GpsGuideAdapter.GpsState> {

    /**
     * Shared request channel: holders set it to true when the user asks for permission; each
     * holder keeps the reference it saw at creation, so reassigning this field later does not
     * reach holders that already exist.
     */
    public MutableLiveData<Boolean> permissionState;

    @Override
    public boolean canHandle(Object item) {
        return item instanceof GpsState;
    }

    @Override
    public GpsGuideViewHolder createViewHolder(ViewGroup parent) {
        GpsGuideViewHolder holder = GpsGuideViewHolder.create(parent);
        // Copied here rather than read at click time, which is why the field must already be set.
        holder.permissionRequest = permissionState;
        return holder;
    }

    @Override
    public void bind(GpsState item, GpsGuideViewHolder holder, int position) {
        holder.bind(item);
    }

    /**
     * Item model for the guide row: state picks the message and action, and denied only changes
     * the text when state is 0.
     */
    public static class GpsState {
        public int state = 0;
        public boolean denied = false;

        public GpsState(int state) {
            this.state = state;
        }
    }

    public static class GpsGuideViewHolder extends RecyclerView.ViewHolder {

        private IconTipView tipView;

        public MutableLiveData<Boolean> permissionRequest;

        public GpsGuideViewHolder(View itemView) {
            super(itemView);
            // The inflated root is the tip widget itself, so the cast relies on the layout's root
            // being an IconTipView.
            tipView = (IconTipView) itemView;

            // Installs a default permission-request action; bind replaces it for states 0, 4 and
            // 5.
            bindButtonListener();
        }

        private void onEnableClick(View v) {
            requestPermission();
        }

        private void bindButtonListener() {
            tipView.setOnButtonClick(this::onEnableClick);
        }

        /**
         * Maps the state code to the view: 0 means not granted (or denied), 2 means requesting, 4
         * means unavailable, and 5 means the location service is off. Any other code leaves the
         * text and button as they were, which on a recycled holder is whatever the previous item
         * set.
         */
        public void bind(GpsState vm) {
            if (vm.state == 0) {
                if (vm.denied) {
                    tipView.setText(R.string.gps_denied);
                }else {
                    tipView.setText(R.string.gps_not_granted);
                }
                tipView.setButtonVisibility(View.VISIBLE);
                tipView.setButtonText(R.string.gps_to_grant);
                // The listener is set again on every bind because a recycled holder may still
                // carry the settings or retry action from another state.
                tipView.setOnButtonClick(this::onGrantClick);
            } else if (vm.state == 4) {
                tipView.setText(R.string.gps_unavailabel);
                tipView.setButtonVisibility(View.VISIBLE);
                tipView.setButtonText(R.string.retry);
                tipView.setOnButtonClick(this::onRetryClick);
            } else if (vm.state == 2) {
                tipView.setText(R.string.gps_requesting);
                // State 2 only hides the button and keeps its old listener, so nothing can be
                // tapped while a request is in progress.
                tipView.setButtonVisibility(View.GONE);
            } else if (vm.state == 5) {
                tipView.setText(R.string.gps_service_disabled);
                tipView.setButtonVisibility(View.VISIBLE);
                tipView.setButtonText(R.string.go_to_location_setting);
                tipView.setOnButtonClick(this::onOpenSettingsClick);
            }
        }

        private void onGrantClick(View v) {
            requestPermission();
        }

        private void onRetryClick(View v) {
            requestPermission();
        }

        private void onOpenSettingsClick(View v) {
            openLocationSettings();
        }

        private void openLocationSettings() {
            try{
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The item view's context need not be an Activity, and starting an activity from a
                // non-Activity context requires the new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                itemView.getContext().startActivity(intent);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        private void requestPermission() {
            // setValue must run on the main thread, which holds here because it is only reached
            // from click handlers.
            permissionRequest.setValue(true);
        }

        public static GpsGuideViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_gps_guide, parent, false);
            return new GpsGuideViewHolder(v);
        }
    }
}
