/*
 * Saves the tapped device from the scan list as the chosen dongle, then redraws the list.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.domain.ImDongle;
import cn.sylevan.video.client.util.DongleStore;

class ScanDeviceItemClickListener implements AdapterView.OnItemClickListener {
    final ScanDevicesActivity activity;

    ScanDeviceItemClickListener(ScanDevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImDongle dongle = (ImDongle) parent.getItemAtPosition(position);
        DongleStore.saveDongle(activity.getBaseContext(), dongle);
        // The list is refreshed after the store is written, so rows that depend on the saved
        // dongle reflect the new choice.
        activity.deviceAdapter.notifyDataSetChanged();
    }
}
