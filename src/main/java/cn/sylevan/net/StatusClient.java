package cn.sylevan.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusClient {

	/**
	 * Opens a fresh TCP connection per request to port 16121, sends the JSON as one UTF-8 line and
	 * returns the first reply line, or null if the peer closes without one.
	 */
	public String sendRequest(String ip, JSONObject json, int timeout) throws IOException{
		int port = 16121;
		String data = json.toString();
		String result = null;
		Socket client = new Socket();
		try {
			client.setSoTimeout(timeout);
			client.setSendBufferSize(20);
			client.connect(new InetSocketAddress(ip, port),5000);
			OutputStream os = client.getOutputStream();
			os.write((data + "\n").getBytes("utf-8"));
			os.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			// Blocks at most the given timeout per read; a SocketTimeoutException propagates after
			// the socket is closed.
			result = in.readLine();
		} finally {
			client.close();
		}
		return result;
	}
	
	/**
	 * Returns null when the request or reply is not valid JSON or the device closes without a reply,
	 * so callers must check for null.
	 */
	public JSONObject getPlayerStatus(String ip, int timeout) throws IOException{
		JSONObject playerStatus = null;
		JSONObject request = new JSONObject();
		try {
			request.put("COMMAND", "GET_APP_STATUS");
			request.put("component", "PLAYER");
			String status = sendRequest(ip, request, timeout);
			if (status != null) {
				playerStatus = new JSONObject(status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerStatus;
	}
	
	
}
