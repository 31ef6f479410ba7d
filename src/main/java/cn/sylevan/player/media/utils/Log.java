package cn.sylevan.player.media.utils;

/**
 * Wraps android.util.Log so one static flag can turn off all output.
 */
public class Log {
	
	/**
	 * Starts on, and setDebug changes it for the whole process.
	 */
	public static boolean DEBUG = true; //强制开启打印
	
	public static void setDebug(boolean DEBUG) {
		Log.DEBUG = DEBUG;
	}
	
   /**
    * 打印详细日志信息
    * 
    * @param tag
    * @param msg
    */
	public static void d(String tag, String msg) {
		// When DEBUG is false, nothing is printed.
		if (DEBUG){
			android.util.Log.d(tag, msg);
		}
	}
	
   /**
    * 打印信息日志
    * 
    * @param tag
    * @param msg
    */
	public static void i(String tag, String msg) {
		if (DEBUG){
			android.util.Log.i(tag, msg);
		}
	}
	
	/**
	 * 打印需要警告的日志信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		if (DEBUG){
			android.util.Log.w(tag, msg);
		}
	}
	
   /**
    * 打印错误日志信息
    * 
    * @param tag
    * @param msg
    */
	public static void e(String tag, String msg) {
		if (DEBUG){
			android.util.Log.e(tag, msg);
		}
	}
	
   /**
    * 打印冗长日志信息
    * 
    * @param tag
    * @param msg
    */
	public static void v(String tag, String msg) {
		if (DEBUG){
			android.util.Log.v(tag, msg);
		}
	}
}
