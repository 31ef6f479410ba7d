/*
 * Finds devices on the local Wi-Fi subnet by broadcasting a JSON array holding "PING" to UDP port
 * 16120 and collecting replies until the given timeout in milliseconds has passed. The broadcast
 * address comes from the Wi-Fi DHCP info. A reply is kept only if it is a JSON object with an
 * ssid, and only the first reply for each ssid is kept.
 */
package cn.sylevan.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScanner {

	public JSONArray scanDevices(Context context, int timeout) throws IOException{
		String message = "PING";
		InetAddress address = getBroadcastAddress(context);
		// Without DHCP info there is no broadcast address, so the caller gets an
		// IllegalArgumentException rather than an IOException.
		if (address == null) {
			throw new IllegalArgumentException("address must not be null");
		}
		Log.v("imove", "broadcast address:" + address.getHostAddress());
		
		JSONArray ar = new JSONArray();
		ar.put("PING");
		message = ar.toString();
		
		JSONArray devices = new JSONArray();
		DatagramSocket datagramSocket = new DatagramSocket();
		try {
			datagramSocket.setBroadcast(true);
			DatagramPacket dp = new DatagramPacket(message.getBytes(),
					message.length(), address, 16120);
			datagramSocket.send(dp);
			int tryCount = 0;
			long start = System.currentTimeMillis();

			while (System.currentTimeMillis() - start <= timeout) {
				int elapsed = (int)( System.currentTimeMillis() - start );
				// Each receive waits 600 ms longer than the time already spent, capped at 3000 ms;
				// e.g. at 1000 ms elapsed it waits up to 1600 ms.
				int curTimeout = Math.min(elapsed + 600, 3000);
				datagramSocket.setSoTimeout(curTimeout);
				byte data[] = new byte[1024];
				DatagramPacket dReceive = new DatagramPacket(data, data.length);
				try {
					datagramSocket.receive(dReceive);
					String replyText = new String(data, 0, dReceive.getLength());
					JSONObject reply = new JSONObject(replyText);
				
					// Replies without an ssid are skipped; replies that are not JSON fall into the
					// JSONException branch and are ignored as well.
					if(!reply.has("ssid")){
						continue;
					}
					if(!containsSsid(devices, reply)){
						devices.put(reply);
					}
				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage() + "--SocketTimeout");
					tryCount++;
					Log.d("imove", "SocketTimeout--count" + tryCount);
				} catch (JSONException e) {
					System.out.println("Ignored illegal result from " + dReceive.getAddress().getHostAddress());
				}
			}
		} finally {
			datagramSocket.close();
		}
		
		return devices;
	}
	
	/**
	 * Linear scan comparing ssid strings; getString cannot fail here because only replies with an
	 * ssid are ever stored.
	 */
	private boolean containsSsid(JSONArray devices, JSONObject reply) throws JSONException{
		boolean contains = false;
		for(int i = 0; i < devices.length(); i++){
			JSONObject device = devices.getJSONObject(i);
			String ssid = device.getString("ssid");
			if(ssid.equals(reply.getString("ssid"))){
				contains = true;
				break;
			}
		}
		return contains;
	}

	private InetAddress getBroadcastAddress(Context context)
			throws UnknownHostException {

		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		if (dhcp == null) {
			return null;
		}

		// subnet broadcast address, stored little-endian in DhcpInfo
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) (broadcast >> k * 8);
		return InetAddress.getByAddress(quads);
	}
}
