/*
 * Wraps Handler sends so that a null handler is silently ignored. Overloads cover empty messages,
 * messages carrying an object, and delayed versions of each.
 */
package cn.sylevan.player.media.utils;

import android.os.Handler;
import android.os.Message;

/** 
 * 向Handler发送相应的消息
 */
public class HandlerUtil {

	public static void sendMsgToHandler(Handler handler, int msgId) {
		if (handler != null) {
			handler.sendEmptyMessage(msgId);
		}
	}
	
	public static void sendMsgToHandler(Handler handler, int msgId, long delayMillis) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(msgId, delayMillis);
		}
	}

	/**
	 * 
	 * 方法功能： 发送消息  
	 * 
	 * 参数： @param handler
	 * 参数： @param msgId
	 * 参数： @param obj 
	 * 返回值：	   void
	 */
	public static void sendMsgToHandler(Handler handler, int msgId, Object obj) {
		if (handler != null) {
			// obtainMessage reuses a pooled Message with its what and obj fields already set to
			// msgId and obj.
			Message msg = handler.obtainMessage(msgId, obj);
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * delayMillis counts from the time of the call; the message is queued, not handled at once.
	 */
	public static void sendMsgToHandler(Handler handler, int msgId, Object obj, long delayMillis) {
		if (handler != null) {
			Message msg = handler.obtainMessage(msgId, obj);
			msg.obj = obj;
			handler.sendMessageDelayed(msg, delayMillis);
		}
	}
}
