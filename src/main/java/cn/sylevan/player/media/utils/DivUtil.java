package cn.sylevan.player.media.utils;

public class DivUtil {
	private static final String QDIV_URL_HEADER = "qdiv://";
	private static final String SYN_LOWER = "{kb_div}";
	private static final String SYN_UPPER = "{KB_DIV}";
	
	private static final String SYN_LOWER_SPLIT = "\\{kb_div\\}";
	private static final String SYN_UPPER_SPLIT = "\\{KB_DIV\\}";
	
	
	public static boolean isQdivUrl(String szPath){
		if(szPath != null && (szPath.startsWith(QDIV_URL_HEADER) || szPath.startsWith(SYN_UPPER)))
			return true;
		
		return false;
	}
	
	public static String getRefUrl(String szUrl){
		String szRet = null;
		
		if(isQdivUrl(szUrl)){
			String[] szTmp = szUrl.split(SYN_UPPER_SPLIT);
			// Example: "{KB_DIV}a{KB_DIV}ref{kb_div}x{KB_DIV}y" splits into 4 parts. Part 2 is
			// "ref{kb_div}x", and the text before "{kb_div}" gives "ref". Three parts or fewer
			// give null.
			String szRef = (szTmp.length > 3) ? szTmp[2] : null;
			int idx = (szRef != null) ? szRef.indexOf(SYN_LOWER) : -1;
			if(idx >= 0){
				szRet = szRef.substring(0, idx);
			}
		}
		
		return szRet;
	}
	
	public static String getPlayPath(String szUrl){
		String szRet = null;

		if(isQdivUrl(szUrl)){
			szRet = szUrl;
			int idx = szUrl.indexOf(QDIV_URL_HEADER);
			if(idx >= 0){
				szRet = szUrl.substring(idx + QDIV_URL_HEADER.length());
			}
		}
		
		return szRet;
	}
}
