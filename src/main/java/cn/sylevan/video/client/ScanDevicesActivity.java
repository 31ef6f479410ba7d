/*
 * Runs a device scan and lists the results. startScan resets the shared list and views, starts a
 * looping animation and, when the network is connected, queues ScanDevicesTask on the
 * application's single background executor; otherwise it posts message 6 right away. UiHandler
 * applies outcomes on the main thread: 5 shows the list and refreshes the adapter, 6 shows the
 * empty view, and 2 to 4 show toasts. Each row gets a check mark when its id matches the dongle
 * DongleStore loads. The title-bar action opens ControllerActivity.
 */
package cn.sylevan.video.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylevan.net.DeviceScanner;
import cn.sylevan.video.client.adapter.BaseListAdapter;
import cn.sylevan.video.client.domain.ImDongle;
import cn.sylevan.video.client.util.DongleStore;
import cn.sylevan.video.client.util.NetworkUtil;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描设备界面
 * 
 */
public class ScanDevicesActivity extends Activity implements View.OnClickListener {

	private ListView deviceList = null;
	private View emptyView = null;
	DeviceScanner deviceScanner = null;
	DeviceListAdapter deviceAdapter;
	/**
	 * The adapter holds this same list object, so changes show after notifyDataSetChanged.
	 */
	List<ImDongle> devices = new ArrayList<ImDongle>();
	// 点击重新搜索按钮
	private Button rescanButton;
	// 扫描动画
	private ImageView scanAnimationView;
	// 扫描状态文本内容
	private TextView scanStatusText;
	private AnimationDrawable scanAnimation = null;

	Handler uiHandler = new UiHandler(this);

	/**
	 * Static with only a weak reference, so queued messages do not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	static class UiHandler extends Handler {
		WeakReference<ScanDevicesActivity> activityRef;

		UiHandler(ScanDevicesActivity activity) {
			activityRef = new WeakReference<ScanDevicesActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ScanDevicesActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case 2:
				Toast.makeText(activity, "连接成功", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(activity, "连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(activity, "请检查doogle与手机设备是否为同一路由器",
						Toast.LENGTH_LONG).show();
				break;
			// Case 5 ends a scan with the list shown; case 6 ends it with the empty view, and
			// startScan sends it when there is no network.
			case 5:
				activity.scanAnimation.stop();
				activity.deviceList.setVisibility(View.VISIBLE);
				activity.rescanButton.setVisibility(View.VISIBLE);
				activity.scanStatusText.setVisibility(View.VISIBLE);
				activity.scanStatusText.setText(R.string.device_list);
				activity.deviceAdapter.notifyDataSetChanged();
				break;
			case 6:
				activity.scanAnimation.stop();
				activity.emptyView.setVisibility(View.VISIBLE);
				activity.rescanButton.setVisibility(View.VISIBLE);
				activity.scanStatusText.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_devices);
		initViews();
		deviceScanner = new DeviceScanner();
		deviceAdapter = new DeviceListAdapter(this, devices);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(new ScanDeviceItemClickListener(this));

		startScan();
	}

	private void startScan() {
		scanAnimationView.setBackgroundResource(R.anim.scan_devices_anim);
		// The background is replaced each scan, so this drawable is the one messages 5 and 6 later
		// stop.
		scanAnimation = (AnimationDrawable) scanAnimationView.getBackground();
		scanAnimation.setOneShot(false);
		scanAnimation.start();

		// The list stays hidden until message 5 notifies the adapter of the new contents.
		devices.clear();
		scanStatusText.setVisibility(View.VISIBLE);
		scanStatusText.setText(R.string.device_scanning);
		deviceList.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		rescanButton.setVisibility(View.GONE);

		if (!NetworkUtil.isConnected(this)) {
			// obtainMessage binds the message to uiHandler, so the views change only after
			// startScan returns.
			uiHandler.obtainMessage(6).sendToTarget();
		} else {
			// Scans share the single-thread executor, so a rescan requested while one runs waits
			// in its queue.
			ImApplication.getInstance().execute(new ScanDevicesTask(this));
		}
	}

	private void initViews() {
		ImoveTitleBar titleBar = (ImoveTitleBar) findViewById(R.id.titleBar);
		titleBar.setTitle(R.string.device_title);
		titleBar.setLeftButtonMode(ImoveTitleBar.MODE_BACK);
		// Clears existing actions before adding the one that opens ControllerActivity.
		titleBar.removeAllActions();
		titleBar.addAction(new ImoveTitleBar.TitleBarAction(
				R.drawable.ic_action_control,this));

		deviceList = (ListView) findViewById(R.id.lstDevices);
		emptyView = findViewById(android.R.id.empty);

		scanAnimationView = (ImageView) findViewById(R.id.imgScanAnimation);
		rescanButton = (Button) findViewById(R.id.btnAfreshScan);
		scanStatusText = (TextView) findViewById(R.id.lblScanDevice);
		rescanButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnAfreshScan) {// 重新搜索
			startScan();
		} else {// 标题栏按钮
			Intent intent = new Intent(this, ControllerActivity.class);
			finish();
			startActivity(intent);
		}

	}

	class DeviceListAdapter extends BaseListAdapter<ImDongle> {

		public DeviceListAdapter(Context context, List<ImDongle> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated once and reused; the holder stored in the tag caches the two child
			// views.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_device, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.lblDeviceName);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.imgIsConnect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImDongle item = items.get(position);
			if (item != null) {
				holder.nameText.setText(item.getId());
				// Loaded again for every row bound; a null result leaves every row unmarked.
				ImDongle connectedDongle = DongleStore
						.loadDongle(getBaseContext());
				if (connectedDongle != null
						&& item.getId().equals(connectedDongle.getId())) {
					holder.iconView.setImageResource(R.drawable.ic_check_mark);
				} else {
					// Resource 0 clears the image so a reused row does not keep an old check mark.
					holder.iconView.setImageResource(0);
				}

			}

			return convertView;
		}

		private class ViewHolder {
			private TextView nameText;
			private ImageView iconView;
		}
	}

}
