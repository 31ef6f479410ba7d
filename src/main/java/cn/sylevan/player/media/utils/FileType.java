/*
 * Maps file-name suffixes to a type code and an icon through the MEDIA table, and builds
 * "|"-joined suffix lists per type. It also shifts type codes by IS_REMOVED to mark files moved to
 * the private space and back.
 */
package cn.sylevan.player.media.utils;

/** 
 * 文件类型
 */
public class FileType {
	
	/** 绝对路径头 */
	public static final String FILE_ASBLUTE_PATH_HEADER = "file://";
	
	/** 视频文件 */
	public static final int IS_VIDEO		= 0x01;
	/** 音频文件 */
	public static final int IS_AUDIO		= 0x02;
	/** 图片文件 */
	public static final int IS_IMAGE		= 0x03;
	/** 媒体文件 */
	public static final int IS_MEDIA		= 0x04;
	/** 目录文件 */
	public static final int IS_DIR			= 0x05;
	/** 私密空间 */
	public static final int IS_PRIVATE		= 0x06;
	/** 历史记录 */
	public static final int IS_HISTORY		= 0x07;
	/** 种子文件 */
	public static final int IS_QSEED		= 0x08;
	/** 未知 */
	public static final int IS_UNKNOW		= 0x09;
	/** 所有文件类型 */
	public static final int IS_ALL			= 0x10;
	
	/** 移除到私密空间 */
	public static final int IS_REMOVED		= 100;
	
	/** 文件图标 */
	private static final int IC_VIDEO = -1;
	private static final int IC_AUDIO = -1;
	private static final int IC_IMAGE = -1;
	private static final int IC_PRIVATE = -1;
	private static final int IC_SEED = -1;
	
	/** 私密空间文件后缀 */
	public static final String PRIVACY_FILE_POSTFIX = ".privacy";
	
	/** 种子文件 后缀 */
	public static final String QSED_FILE_POSTFIX = ".qsed";
	
	
	/** 种子文件 未识别 后缀 */
	public static final String UNKOWN_VIDEO_TYPE = ".qvod";
	
	/**
	 * Each row is {suffix, icon, type}. Lookups take the first suffix that matches in this order.
	 * For example "clip.m2ts" matches ".ts" before ".m2ts"; both are video, so the result is the
	 * same.
	 */
	public static final Object[][] MEDIA = {
		// 视频类型
		{ ".qvod", IC_VIDEO, IS_VIDEO }, { ".3gp", IC_VIDEO, IS_VIDEO }, { ".avi", IC_VIDEO, IS_VIDEO }, { ".rm", IC_VIDEO, IS_VIDEO }, 
		{ ".rmvb", IC_VIDEO, IS_VIDEO }, { ".mp4", IC_VIDEO, IS_VIDEO }, { ".flv", IC_VIDEO, IS_VIDEO }, { ".mpeg", IC_VIDEO, IS_VIDEO }, 
		{ ".mpg", IC_VIDEO, IS_VIDEO }, { ".qmv", IC_VIDEO, IS_VIDEO }, { ".ts", IC_VIDEO, IS_VIDEO }, { ".m4v", IC_VIDEO, IS_VIDEO }, 
		{ ".mkv", IC_VIDEO, IS_VIDEO }, { ".mov", IC_VIDEO, IS_VIDEO }, { ".vob", IC_VIDEO, IS_VIDEO }, { ".amv", IC_VIDEO, IS_VIDEO }, 
		{ ".bik", IC_VIDEO, IS_VIDEO }, { ".f4v", IC_VIDEO, IS_VIDEO }, { ".m2ts", IC_VIDEO, IS_VIDEO }, { ".pmp", IC_VIDEO, IS_VIDEO }, 
		{ ".ram", IC_VIDEO, IS_VIDEO }, { ".smv", IC_VIDEO, IS_VIDEO }, { ".tp", IC_VIDEO, IS_VIDEO }, { ".wmv", IC_VIDEO, IS_VIDEO },
		{ ".qmvb", IC_VIDEO, IS_VIDEO },
		// 音频类型
		{ ".mp3", IC_AUDIO, IS_AUDIO }, { ".wav", IC_AUDIO, IS_AUDIO }, { ".amr", IC_AUDIO, IS_AUDIO }, { ".aac", IC_AUDIO, IS_AUDIO }, 
		{ ".m4a", IC_AUDIO, IS_AUDIO }, { ".ogg", IC_AUDIO, IS_AUDIO }, { ".mp2", IC_AUDIO, IS_AUDIO }, { ".wma", IC_AUDIO, IS_AUDIO }, 
		{ ".ra", IC_AUDIO, IS_AUDIO }, { ".flac", IC_AUDIO, IS_AUDIO }, { ".ape", IC_AUDIO, IS_AUDIO }, { ".ac3", IC_AUDIO, IS_AUDIO },
		// 图片类型
		{ ".jpg", IC_IMAGE, IS_IMAGE }, { ".jpeg", IC_IMAGE, IS_IMAGE }, { ".bmp", IC_IMAGE, IS_IMAGE }, { ".png", IC_IMAGE, IS_IMAGE }, 
		{ ".gif", IC_IMAGE, IS_IMAGE }, 
		// 加密私密空间
		{ PRIVACY_FILE_POSTFIX, IC_PRIVATE, IS_PRIVATE },
		// 种子文件
		{ QSED_FILE_POSTFIX, IC_SEED, IS_QSEED },
	};
	
	
	/**
	 * 
	 * 方法功能：   获取移除之后的文件类型值
	 * 
	 * 参数： @param originType  原文件类型值
	 * 参数： @return 
	 * 返回值：	   int
	 */
	public static int getRemoveType(int originType) {
		// Example: IS_VIDEO (1) becomes 101; getOriginType(101) returns 1 again.
		return originType + IS_REMOVED;
	}
	
	/**
	 * 
	 * 方法功能：   获取原文件类型值
	 * 
	 * 参数： @param removeType
	 * 参数： @return 
	 * 返回值：	   int
	 */
	public static int getOriginType(int removeType) {
		return removeType - IS_REMOVED;
	}
	
	/**
	 * 
	 * 方法功能： 获取所有的文件类型 
	 * 
	 * 参数： @return 
	 * 返回值：	   String
	 */
	public static String getAllFileType(){
		// Drops each leading dot and appends "|" after every suffix, including the last, giving
		// "qvod|3gp|...|qsed|".
		StringBuilder builder = new StringBuilder();
		for (Object[] item : MEDIA) {
			builder.append(((String) item[0]).substring(1)).append("|");
		}
		return builder.toString();
	}
	
	/**
	 * 
	 * 方法功能：  获取所有的视频文件类型 
	 * 
	 * 参数： @return 
	 * 返回值：	   String
	 */
	public static String getVideoFileType(){
		StringBuilder builder = new StringBuilder();
		for (Object[] item : MEDIA) {
			// Same walk as getAllFileType, but it keeps only rows whose type code equals IS_VIDEO.
			// The other per-type methods below differ only in the code they compare.
			if ((Integer) item[2] == IS_VIDEO) {
				builder.append(((String) item[0]).substring(1)).append("|");
			}
		}
		return builder.toString();
	}
	
	/**
	 * 
	 * 方法功能：     获取所有的音频文件类型
	 * 
	 * 参数： @return 
	 * 返回值：	   String
	 */
	public static String getAudioFileType(){
		StringBuilder builder = new StringBuilder();
		for (Object[] item : MEDIA) {
			if ((Integer) item[2] == IS_AUDIO) {
				builder.append(((String) item[0]).substring(1)).append("|");
			}
		}
		return builder.toString();
	}
	
	/**
	 * 
	 * 方法功能：    获取所有的图片文件类型
	 * 
	 * 参数： @return 
	 * 返回值：	   String
	 */
	public static String getImageFileType(){
		StringBuilder builder = new StringBuilder();
		for (Object[] item : MEDIA) {
			if ((Integer) item[2] == IS_IMAGE) {
				builder.append(((String) item[0]).substring(1)).append("|");
			}
		}
		return builder.toString();
	}
	
	/**
	 * 
	 * 方法功能：    获取所有的种子文件类型
	 * 
	 * 参数： @return 
	 * 返回值：	   String
	 */
	public static String getSeedFileType(){
		StringBuilder builder = new StringBuilder();
		for (Object[] item : MEDIA) {
			if ((Integer) item[2] == IS_QSEED) {
				builder.append(((String) item[0]).substring(1)).append("|");
			}
		}
		return builder.toString();
	}
	
	/**
	 * 
	 * 方法功能： 获取文件类型和图标  
	 * 
	 * 参数： @param name
	 * 参数： @return 
	 * 返回值：	   int[]
	 */
	public static int[] getFileIconAndType(String name) {
		// Matching ignores case, so "MOVIE.MKV" is video. A null name throws NullPointerException
		// here.
		String nameLower = name.toLowerCase();
		for (Object[] item : MEDIA) {
			if (nameLower.endsWith((String) item[0])) {
				return new int[] { (Integer) item[1], (Integer) item[2] };
			}
		}
		// No suffix matched: icon -1 and IS_UNKNOW.
		return new int[] { -1, IS_UNKNOW };
	}
	
	/**
	 * 
	 * 方法功能：   获取文件图标
	 * 
	 * 参数： @param name
	 * 参数： @return 
	 * 返回值：	   int
	 */
	public static int getFileIcon(String name) {
		return getFileIconAndType(name)[0];
	}
	
	/**
	 * 
	 * 方法功能：   获取文件类型
	 * 
	 * 参数： @param name 
	 * 返回值：	   int
	 */
	public static int getFileType(String name) {
		return getFileIconAndType(name)[1];
	}
}
