/*
 * Wraps a native media engine behind the IPlayer interface as a single shared player object.
 * Callers run loadLibrary first, then getInstance, which builds the native player; setDataSource,
 * setDisplay, start, seekTo and the rest forward to native methods, while an AudioTrackManager is
 * paused, played and released alongside them. Events come back through postEventFromNative and
 * take one of two paths. Preview events update static flags and go into a blocking queue that
 * getEvent polls. All other events go to a Handler, which calls the registered listeners.
 * fillPreviewField copies preview metadata and pixels into an AdapterMediaInfo.
 */
package cn.sylevan.player.media;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import cn.sylevan.player.media.core.AdapterMediaInfo;
import cn.sylevan.player.media.core.AudioTrackManager;
import cn.sylevan.player.media.core.IPlayer;
import cn.sylevan.player.media.core.IPlayerInfo;
import cn.sylevan.player.media.core.NativePlayerWrapper;
import cn.sylevan.player.media.utils.DeviceUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Only one instance is meant to exist, reached through getInstance; its native player lives until
 * finalize runs, not until release.
 */
public class NativeVideoPlayer implements IPlayer{
	/**
	 * Event codes in the what argument of postEventFromNative. ON_PREVIEW_STARTED,
	 * ON_PREVIEW_CAPTURED and ON_PREVIEW_STOPPED go to the event queue, and every other code goes
	 * to the Handler.
	 */
	public static final int ON_PREPARED = 1;
    public static final int ON_CLOSED = 2;
    public static final int ON_COMPLETION = 3;
    public static final int ON_BEGIN_BUFFERING = 4;
    public static final int ON_END_BUFFERING = 5;
    public static final int ON_BUFFERING_UPDATE = 6;
    public static final int ON_VIDEO_SIZE_CHANGED = 7;
    public static final int ON_PREVIEW_STARTED = 8;
    public static final int ON_PREVIEW_CAPTURED = 9;
    public static final int ON_PREVIEW_STOPPED = 10;
    public static final int ON_NOTIFY_SEEK_POSITION = 11;
    public static final int ON_NOTIFY_READ_INDEX = 12;
    public static final int ON_ERROR = 13;
    public static final int ON_SEEK_COMPLETE = 14;
    
    /**
     * Error codes arrive as arg1 of an ON_ERROR event. Only E_BADPREVIEW is routed to the preview
     * queue; the other codes reach OnErrorListener.
     */
    public static final int E_BADPREVIEW = -8;
    public static final int E_NODATA = -12;
    public static final int E_STREAM = -5;
    
    public static final String TAG = "NativeVideoPlayer";
    
	/**
	 * The first call runs the constructor, which calls native methods, so loadLibrary must already
	 * have returned true. That first call also creates the Handler on the calling thread, so that
	 * thread needs a Looper.
	 */
	public static NativeVideoPlayer getInstance(){
		if(sInstance==null){
			Log.e(TAG, "create NativeVideoPlayer");
			sInstance = new NativeVideoPlayer();
		}
		return sInstance;
	}
	
	public static boolean hasInstance(){		
		return sInstance != null;
	}
	
	/**
	 * Only drops the static reference. The next getInstance creates and sets up a fresh native
	 * player, and the old one is released in finalize once the garbage collector reclaims it.
	 */
	public static void clearInstance(){
		sInstance = null;
	}
    /**
     * Replaced on each setDataSource that opens a file. start, restart, pause and close act on it
     * only when it is non-null.
     */
    private AudioTrackManager mAudioTrackManager = null;
	/**
	 * Set from the ON_VIDEO_SIZE_CHANGED message arguments, but only while a size listener is
	 * registered.
	 */
	int mVideoWidth = 0;
    int mVideoHeight = 0;
    private Surface mSurface = null;    
    /**
     * Holds preview event codes until getEvent takes them. The queue has no set capacity, so
     * addEvent does not block in practice.
     */
    private LinkedBlockingQueue<Integer> eventBlockingQueue = new LinkedBlockingQueue<Integer>();
    private SoftReference<byte[]> softReference = null;
    /**
     * Volatile so that values written here by screenshot and createNetTaskThumbnail are seen by
     * other threads.
     */
    private volatile String mFullPath = null;
    private volatile boolean mIsCreateNetTaskThumbnail = false;
    private volatile String mNetTaskHash = null;
    /**
     * True means the next setDataSource opens the path and the next seekTo seeks. reset(false)
     * sets it to false, so the current native playback is reused instead.
     */
    private boolean isPlayGone = true;
    public AdapterMediaInfo mAdapterMediaInfo = new AdapterMediaInfo();
    
    private int mPreviewBmpWidth = 160;//default
    
    /////////////////////////////////////////////look for codec name///////////////////////////////////////////////////////////
    public static String[] videocodec = {
    	         "UNKNOWN", 
    	         "MPEG1", 
    	         "MPEG2", 
    	         "MPEG2_XVMC",
    	        "H261", 
    	         "H263", 
    	         "RV10", 
    	         "RV20", 
    	         
    	         "MJPEG", 
    	         "MJPEGB",
    	         "LJPEG", 
    	         "SP5X", 
    	         "JPEGLS", 
    	         
    	         "MPEG4", 
    	         
    	         "RAWVIDEO", 
    	         
    	         "MSMPEG4V1", 
    	         "MSMPEG4V2", 
    	         "MSMPEG4V3",		
    	        "WMV1", 
    	         "WMV2", 
    	         "H263P", 
    	         "H263I", 
    	         "FLV1", 
    	        
    	        "SVQ1", 
    	         "SVQ3", 
    	        
    	        "DVVIDEO",
    	        
    	        "HUFFYUV", 
    	        "CYUV", 
    	         
    	         "H264", 
    	         "INDEO3", 
    	         "VP3", 
    	         "THEORA", 
    	         "ASV1", 
    	         "ASV2", 
    	         "FFV1", 
    	         "4XM", 
    	         "VCR1", 
    	         "CLJR", 
    	         "MDEC", 
    	         "ROQ", 
    	         "INTERPLAY_VIDEO", 
    	         "XAN_WC3",
    	         "XAN_WC4", 
    	         "RPZA", 
    	         "CINEPAK", 
    	         "WS_VQA", 
    	         "MSRLE", 
    	         "MSVIDEO1", 
    	         "IDCIN", 
    	         "8BPS", 
    	         "SMC", 
    	         "FLIC", 
    	         "TRUEMOTION1", 
    	         "VMDVIDEO", 
    	         "MSZH", 
    	         "ZLIB", 
    	         "QTRLE", 
    	        
    	        "SNOW", 
    	        
    	         "TSCC", 
    	         "ULTI", 
    	         "QDRAW", 
    	         "VIXL", 
    	         "QPEG", 
    	         "PNG", 	 
    	         "PPM", 
    	         "PBM", 
    	         "PGM", 
    	         "PGMYUV", 
    	         "PAM", 
    	         "FFVHUFF", 
    	         "RV30", 
    	         "RV40", 
    	         "VC1", 
    	         "WMV3", 
    	         "LOCO", 
    	         "WNV1", 
    	         "AASC", 
    	         "INDEO2", 
    	         "FRAPS", 
    	         "TRUEMOTION2", 
    	         "BMP", 
    	         "CSCD", 
    	         "MMVIDEO", 
    	         "ZMBV", 
    	         "AVS", 
    	         "SMACKVIDEO", 
    	         "NUV", 
    	         "KMVC", 
    	         "FLASHSV", 
    	         "CAVS", 
    	         "JPEG2000", 
    	         "VMNC", 
    	        "VP5", 
    	         "VP6", 
    	         "VP6F", 
    	         "TARGA", 
    	         "DSICINVIDEO", 
    	         "TIERTEXSEQVIDEO", 
    	         "TIFF", 
    	         "GIF", 
    	         "FFH264", 
    	         "DXA", 
    	         "DNXHD", 
    	         "THP", 
    	         "SGI", 
    	         "C93", 
    	         "BETHSOFTVID", 
    	         "PTX", 
    	         "TXD", 
    	         "VP6A", 
    	         "AMV", 
    	         "VB", 
    	         "PCX", 
    	         "SUNRAST", 
    	         "INDEO4", 
    	         "INDEO5", 
    	         "MIMIC", 
    	         "RL2", 
    	         "8SVX_EXP", 
    	         "8SVX_FIB", 
    	         "ESCAPE124", 
    	         "DIRAC", 
    	         "BFI", 
    	         "CMV", 
    	         "MOTIONPIXELS", 
    	         "TGV", 
    	         "TGQ", 
    	         "TQI", 
    	         "AURA", 
    	         "AURA2", 
    	         "V210X", 
    	         "TMV", 
    	         "V210", 
    	         "DPX", 
    	         "MAD", 
    	         "FRWU", 
    	        "FLASHSV2", 
    	        "CDGRAPHICS", 
    	        "R210", 
    	        "ANM", 
    	         "BINKVIDEO", 
    	         "IFF_ILBM", 
    	         "IFF_BYTERUN1", 
    	         "KGV1", 
    	         "YOP", 
    	        "VP8", 
    	         "PICTOR", 
    	         "ANSI", 
    	         "A64_MULTI", 
    	         "A64_MULTI5", 
    	         "R10K", 
    	        "MXPEG", 
    	         "LAGARITH", 
    	        "PRORES",
    	        
    	        "JV", 
    	        
    	         "DFA", 
    	        
    	         "8SVX_RAW"
    	 };
    
    /**
     * Codec names listed by position, starting with UNKNOWN at index 0, laid out like the video
     * table above.
     */
    public static String[] audiocodec = {
    	         "UNKNOWN", 
    	        
    	        "PCM", 
    	        
    	        "AMR",	 
    	        
    	         "RA",	
    	        
    	        "DPCM",	 
    	        
    	        "MP2", 
    	        
    	        "MP3", 	 
    	        
    	        "AAC", 
    	        
    	        "AC3", 	 
    	        
    	        "DTS", 
    	        
    	        "VORBIS", 
    	        
    	        "DVAUDIO", 
    	        
    	        "WMAV1", 
    	        
    	        "WMAV2", 
    	        
    	        "MACE3", 
    	        
    	        "MACE6",
    	        
    	        "VMDAUDIO",
    	        
    	        "SONIC",
    	        
    	        "SONIC_LS",
    	        
    	        "FLAC", 
    	        
    	        "MP3ADU", 	 
    	        
    	        "MP3ON4", 	 
    	        
    	        "SHORTEN", 	 
    	        
    	        "ALAC", 
    	        
    	        "WESTWOOD_SND1",
    	        
    	        "GSM", 			   	 
    	        
    	        "QDM2", 
    	        
    	        "COOK", 
    	        
    	        "TRUESPEECH", 
    	        
    	        "TTA", 
    	        
    	        "SMACKAUDIO", 
    	        
    	         "QCELP", 
    	        
    	        "WAVPACK", 
    	        
    	         "DSICINAUDIO", 
    	        
    	        "IMC", 
    	        
    	        "MUSEPACK7",
    	        
    	        "MLP", 
    	        
    	        "GSM_MS", 	/* as found in WAV */
    	        
    	        "ATRAC3", 
    	        
    	        "VOXWARE", 
    	        
    	        "APE", 
    	        
    	         "NELLYMOSER", 
    	        
    	        "MUSEPACK8", 
    	        
    	        "SPEEX", 
    	        
    	        "WMAVOICE", 
    	        
    	         "WMAPRO", 
    	        
    	        "WMALOSSLESS", 
    	        
    	         "ATRAC3P",
    	        
    	        "EAC3",
    	        
    	        "SIPR",
    	        
    	        "MP1",
    	        
    	        "TWINVQ",
    	        
    	        "TRUEHD",
    	        
    	        "MP4ALS",
    	        
    	        "ATRAC1",
    	        
    	        "BINKAUDIO_RDFT",
    	        
    	        "BINKAUDIO_DCT",
    	        
    	        "AAC_LATM",
    	        
    	        "QDMC",

    	        "CELT", 	
    	};
    /////////////////////////////////////////////end///////////////////////////////////////////////////////////
    
    static boolean sHaveLoadLib = false;
    /**
     * Returns true at once after one successful load. Otherwise it returns false, and loads
     * nothing, if either library name from DeviceUtils is null. classInitNative runs only after
     * all three libraries are loaded, because a native static method cannot link before its
     * library is present.
     */
    public static boolean loadLibrary(Context context) {
        Log.d(TAG,"loadLibrary sHaveLoadLib:" + sHaveLoadLib);
        
        if (sHaveLoadLib)
        {
            return true;
        }
        else
        {
        if(DeviceUtils.getFFmpegLibName(context) != null && DeviceUtils.getPlayerEngineLibName(context) != null){
            System.loadLibrary("qvodplayerutil");
            System.loadLibrary(DeviceUtils.getFFmpegLibName(context));
            System.loadLibrary(DeviceUtils.getPlayerEngineLibName(context));
            
            NativeVideoPlayer.classInitNative();
            sHaveLoadLib = true;
            Log.d(TAG,"loadLibrary FFmpegLib:" + DeviceUtils.getFFmpegLibName(context) +",PlayerEngineLib:"+ DeviceUtils.getPlayerEngineLibName(context));
        }
            else {
                return false;
        }
        return true;
        }

    }

    private static NativeVideoPlayer sInstance = null;
    private IPlayerInfo mQvodPlayer;
    
    /**
     * Sets up the native side and then creates the native player. Both are native calls, so they
     * need the libraries loaded.
     */
    private NativeVideoPlayer(){
    	playernative_setup();
        playercreate();
    }
    
	 @Override
	 protected void finalize() {
		// The native player is freed only here, when the garbage collector finalizes the object;
		// release and close do not free it.
		playernative_release();
	 }
	   
	@Override
	public int getCurrentPosition() {
		// The native clock is in whole seconds, so a native value of 12 becomes 12000 ms.
		return playergetCurrentTime()*1000;
	}

	@Override
	public int getDuration() {
		// Same seconds-to-milliseconds scaling as getCurrentPosition. A 95-second stream reports
		// 95000.
		return playergetDuration()*1000;
	}

	@Override
	public int getVideoHeight() {
		return playergetVideoHeight();
	}

	@Override
	public int getVideoWidth() {
		return playergetVideoWidth();
	}

	@Override
	public boolean isPlaying() {
		return playerIsPlaying();
	}

	@Override
	public void pause() {
	    // Audio output is paused before the native player. start and restart do the reverse and
	    // call playerplay first.
	    if(this.mAudioTrackManager !=null){
	        mAudioTrackManager.pause();
	    }
		playerpause();
	}

	@Override
	public void prepare() {
		
	}

	@Override
	public void prepareAsync() {
		
	}

	@Override
	public void release() {
		// Clears every listener and the IPlayerInfo, detaches the surface and drops this player's
		// pending messages. The native player and the Handler stay, so the singleton can be opened
		// again.
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnPreparedListener = null;
		mOnSeekCompleteListener = null;
		mOnVideoSizeChangedListener = null;
		this.mQvodPlayer = null;
		playerdetach();
		if(this.mHandler!=null){
			mHandler.removeCallbacksAndMessages(this);
		}
	}

	@Override
	public void reset(boolean isPlayGone) {		
		// Removes queued messages whose obj is this player, which covers every message this class
		// posts. With isPlayGone false, the surface is detached before the native reset.
		mHandler.removeCallbacksAndMessages(this);
		this.isPlayGone = isPlayGone;
		if(!isPlayGone){
			Log.i(NativeVideoPlayer.TAG, "reset");
		    playerdetach();
		}
		_reset();
	}

	@Override
	public void restart() {
		playerplay();
		if(this.mAudioTrackManager !=null){
	        mAudioTrackManager.play();
	    }
	}

	@Override
	public void seekTo(int msec) {
		// Converts milliseconds to fractional seconds. For example, 2500 becomes 2.5. After
		// reset(false), the first seekTo skips the seek and restores the flag, so the reused
		// playback keeps its position.
		if(isPlayGone){
			Log.d(NativeVideoPlayer.TAG, " seekTo : "+(msec/1000.0d));
			playerseek(msec/1000.0d);
		}else{
			//clean the flag
            isPlayGone = true;
		}

	}

	@Override
	public void setDataSource(String path,int playFlag)  {
        // Opens with no extra headers, which takes the playeropen branch.
        setDataSource(path,playFlag, null);
	}
	
	@Override
    public void setDataSource(Context context, NativePlayerWrapper.PlayData playData) {
		// playData must be non-null; its path, flag and headers are passed on unchanged.
		setDataSource(playData.path, playData.playFlag, playData.headers);
	};

    public void setDataSource(String path,int playFlag ,Map<String, String> headers)  {
    	int remote;
    	if(isPlayGone){
    		if (path.startsWith("file://") || path.startsWith("/")) { 
    			remote = 0;//0 local file 1 remote file
            } else {
            	remote = 1;
            }
    		Log.i(NativeVideoPlayer.TAG, "setDataSource  path = "+path+" remote = "+remote);
    		// A new AudioTrackManager is created for every open, after the previous one is
    		// released.
    		if(mAudioTrackManager!=null){
    			mAudioTrackManager.release();
    		}
    		mAudioTrackManager = new AudioTrackManager(this);
            if(headers!=null && !headers.isEmpty()){
                String[] keys;
                String[] values;
                // Flattens the headers into two parallel arrays in the map's iteration order, so
                // keys[i] pairs with values[i]. Two headers give arrays of length 2.
                keys = new String[headers.size()];
                values = new String[headers.size()];
                int i = 0;
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                	keys[i] = entry.getKey();
                	values[i] = entry.getValue();
                	i++;
                }  
                Log.i(NativeVideoPlayer.TAG, "playeropenEx");
                playeropenEx(path, keys, values, 0.0, remote,playFlag);
            }else{
            	playeropen(path, 0.0d,remote,playFlag);
            }
            Log.d(NativeVideoPlayer.TAG, "setDataSource playeropen end");
    	}else{
    		// Playback was kept by reset(false), so nothing is reopened. The current native size
    		// and then ON_PREPARED are posted, as a fresh open would, and listeners set up the
    		// view again.
    		Message message = mHandler.obtainMessage(NativeVideoPlayer.ON_VIDEO_SIZE_CHANGED, playergetVideoWidth(), playergetVideoHeight(), this);
			mHandler.sendMessage(message);
            Message message1 = mHandler.obtainMessage(NativeVideoPlayer.ON_PREPARED, this);
            mHandler.sendMessage(message1);
			Log.i(NativeVideoPlayer.TAG, "setDataSource  path = "+path+" isPlayGone = "+isPlayGone);
    	}
	}


	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {		
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}
	
	OnBufferingUpdateListener mOnBufferingUpdateListener;
	OnCompletionListener mOnCompletionListener;
	OnErrorListener mOnErrorListener;
	OnInfoListener mOnInfoListener;
	OnPreparedListener mOnPreparedListener;
	OnSeekCompleteListener mOnSeekCompleteListener;
	OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private static OnCreatePreviewCompleteListener mOnCreatePreviewCompleteListener;
	
	public static void setOnCreatePreviewCompleteListener(OnCreatePreviewCompleteListener listener) {
		mOnCreatePreviewCompleteListener = listener;
	}

	@Override
	public void start() {
		Log.d(NativeVideoPlayer.TAG, "NativeVideoPlayer start called ! ");
		playerplay();
		if(this.mAudioTrackManager !=null){
	        mAudioTrackManager.play();
	    }

	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		Log.i(NativeVideoPlayer.TAG, "setDisplay start !");
		if(sh!=null){
			// The holder's pixel format is set to RGBA_8888 before its surface is attached to the
			// native player. A null holder only detaches.
			sh.setFormat(PixelFormat.RGBA_8888);
            mSurface = sh.getSurface();
            
            Log.i(NativeVideoPlayer.TAG, "setDisplay called ! playerattach");
            playerattach(sh.getSurface());
		}else{
			Log.i(NativeVideoPlayer.TAG, "setDisplay called  SurfaceHolder is null playerDetach");
			playerDetach();
		}
		Log.i(NativeVideoPlayer.TAG, "setDisplay end");
	}

	public void clearEvent() {
		this.eventBlockingQueue.clear();
	}
	
	/**
	 * Waits up to 5 seconds for a preview event. Returns -1 on timeout or interrupt, which matches
	 * none of the event codes 1 to 14.
	 */
	public int getEvent(){
		try {
			Integer eventId = eventBlockingQueue.poll(5, TimeUnit.SECONDS);
			if(eventId!=null){
				return eventId;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Same as the 5-second form, but with a caller-chosen timeout; an interrupt also yields -1.
	 */
	public int getEvent(long timeout,TimeUnit unit){
		try {
			Integer eventId = eventBlockingQueue.poll(timeout, unit);
			if(eventId!=null){
				return eventId;
			}
		} catch (InterruptedException e) {
		}
		return -1;
	}
	
	/**
	 * Preview state is static, so all instances share it. The accessors, and the writes in
	 * postEventFromNative, lock on NativeVideoPlayer.class.
	 */
	private static boolean isCreatedPictrueClosed = true;
    
    private static boolean isCreatedPictrue = false;
    
    private static boolean createPictureError = false;
    
    public static synchronized void setPreviewStopped(boolean flag) {
        isCreatedPictrueClosed = flag;
    }
    
    public static synchronized void setPreviewCreatePicture(boolean flag){
        isCreatedPictrue = flag;
    }
    
    public static synchronized boolean isPreviewStopped() {
        return isCreatedPictrueClosed;
    }
    
    public static synchronized boolean isPreviewPictrueCreated(){
        return isCreatedPictrue;
    }
    
    public static synchronized boolean isPreviewError(){
        return createPictureError;
    }
	
    /**
     * Built during field initialization, so it binds to the Looper of the thread that constructs
     * the player. Listener callbacks run on that thread.
     */
    private Handler mHandler = getHandler();
    private Handler getHandler(){
    	 return new Handler(){		         
	         @Override  
	         public void handleMessage(Message msg) {
	        	 switch (msg.what) {  
		         // Each case calls its listener only when one is set; with no listener, the
		         // message is dropped.
		         case ON_PREPARED:  
		        	 if(mOnPreparedListener!=null){
		        		 mOnPreparedListener.onPrepared(NativeVideoPlayer.this);		        		
		        	 }
		             break; 
		         case ON_BEGIN_BUFFERING:
		        	 if(mOnInfoListener!=null){
		        		Log.i(NativeVideoPlayer.TAG, "Buffering infor debug MEDIA_INFO_BUFFERING_START  NativeVideoPlayer  ******************  ON_BEGIN_BUFFERING = 4 arg1 = "+msg.arg1);
		        		 // The extra value given to onInfo is msg.arg2, while the log prints arg1.
		        		 mOnInfoListener.onInfo(NativeVideoPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_START, msg.arg2);
		        	 }
		             break; 
		         case ON_CLOSED:
		        	 if(mOnInfoListener!=null){
		        		 Log.i(NativeVideoPlayer.TAG, "ON_CLOSED  !!!!!!!!!!!!!!!!!!!!");
		        		 // The info code passed is ON_CLOSED itself (2), not a MediaPlayer
		        		 // constant.
		        		 mOnInfoListener.onInfo(NativeVideoPlayer.this, msg.what, msg.arg1);
		        	 }
	        		 break;
		         case ON_COMPLETION:
		        	 if(mOnCompletionListener!=null){		        		 
		        		 mOnCompletionListener.onCompletion(NativeVideoPlayer.this);
		        		 
		        	 }
		             break; 
		         case ON_END_BUFFERING:
		        	 if(mOnInfoListener!=null){
		        		 Log.i(NativeVideoPlayer.TAG, "Buffering infor debug MEDIA_INFO_BUFFERING_END  NativeVideoPlayer  ******************  ON_END_BUFFERING = 5 arg1 = "+msg.arg1);
		        		 mOnInfoListener.onInfo(NativeVideoPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, msg.arg2);			        		 
		        	 }
		             break; 
		         case ON_BUFFERING_UPDATE:		        	
		        	 if (mOnBufferingUpdateListener != null){
		        		 mOnBufferingUpdateListener.onBufferingUpdate(NativeVideoPlayer.this, msg.arg1);
		        	 }
		             break; 
		         case ON_VIDEO_SIZE_CHANGED: 		        	 
		        	 if (mOnVideoSizeChangedListener != null){
		        		 // The stored size is updated only inside this branch. With no size
		        		 // listener, mVideoWidth and mVideoHeight keep their old values.
		        		 mVideoWidth = msg.arg1;
		        		 mVideoHeight = msg.arg2;
		        		 mOnVideoSizeChangedListener.onVideoSizeChanged(NativeVideoPlayer.this, msg.arg1, msg.arg2);  	        		 
		        	 }		        	 
		             break; 
		         case ON_SEEK_COMPLETE: 
		        	 if(mOnSeekCompleteListener!=null){		        		 
		        		 mOnSeekCompleteListener.onSeekComplete(NativeVideoPlayer.this);
		        	 }
		             break; 
		         case ON_ERROR: 
		        	if(mOnErrorListener!=null){
		        		Log.i(NativeVideoPlayer.TAG, "ON_ERROR  @@@@@@@@@@@@@@@ ON_ERROR = 13 arg1 = "+msg.arg1);
		        		// The listener receives the raw native codes: arg1 as the error (for
		        		// example E_STREAM, -5) and arg2 as the extra.
		        		mOnErrorListener.onError(NativeVideoPlayer.this, msg.arg1, msg.arg2);
		        	}
		             break; 
		         }
	         }  
        };
    }
    /**
     * Drops this player's pending messages from the old Handler and builds a new one on the
     * calling thread's Looper, so later events are delivered on that thread.
     */
    public void replaceHandler(){
    	if(this.mHandler!=null){
        	mHandler.removeCallbacksAndMessages(this);
        	mHandler = null;//reset and replace
        }
    	mHandler = getHandler();
    }

	@Override
	public void close() {
		Log.i(NativeVideoPlayer.TAG, "NativeVideoPlayer close() called!!!!!!!!!!!!!!!!!!!!");
		// Releases audio output before the native close. The manager reference is kept until the
		// next setDataSource.
		if(this.mAudioTrackManager !=null){
	        mAudioTrackManager.release();
	    }
		playerclose();
	}

	@Override
	public int getAudioData(byte[] data, int dataLen) {		
		return getNativeAudioData(data, dataLen);
	}
	@Override
	public void setPlayerService(IPlayerInfo player) {
		mQvodPlayer = player;
		
	}

    @Override
    public int screenshot(String path) {
        // Records the target path in the volatile field, then returns the native result of
        // starting the capture.
        mFullPath = path;
        return startScreenshot();
    }

    @Override
    public void createNetTaskThumbnail(String hash) {
        // Sets the flag and hash before starting the native capture; the capture's return value is
        // discarded here.
        mIsCreateNetTaskThumbnail = true;
        mNetTaskHash = hash;
        startScreenshot();
    }
    
    
    public boolean isPlayerClosed() {
        return playerIsClosed();
    }
    
    public boolean isPlayerPreviewing() {
        return playerIsPreviewing();
    }
    
    /**
     * All three preview flags are reset first. If the path is null, empty or not an existing file,
     * no native preview starts, no preview event is queued, and getEvent returns -1 when it times
     * out.
     */
    public void startCreatePreview(String path){
        isCreatedPictrueClosed = false;
        isCreatedPictrue = false;
        createPictureError = false;
        if(path != null && !path.equals("")){
            File file = new File(path);
            if(file != null && file.exists()) {
                Log.i(TAG, "startpreview filePath: " + path);
                startpreview(path);
            }
        }
    }
    
    public void stopCreatePreview(){
        isCreatedPictrueClosed = false;
        isCreatedPictrue = false;
        createPictureError = false;
    }
    
    public void setPreviewBmpWidth(int bmpWidth){
    	mPreviewBmpWidth = bmpWidth;
    }

    private native int getPictureData(byte[] picturedata, int size);
    
    @Override
    public native void startDrawFrame();
    
    public native int startpreview(String filePath);
    
    private native boolean playerIsPreviewing();
    
    private native void _reset();
    
	private native int playersetVideoMode(int mode);
    
	private native boolean playerIsOpened();
    
    private native int getNativeAudioData(byte[] data, int dataLen);
    
    private native boolean playerIsClosed();
    private native boolean playerIsPaused();
    private native boolean playerIsPlaying();
    private native int playergetVideoStreamCount();
    private native int playergetVideoHeight();
    private native int playergetVideoWidth();
    private native int playergetDuration();
    private native int playergetCurrentTime();
    private native int playergetAudioStreamCount();
    private native int playergetSubtitleStreamCount();
    private native int playerSetMute(boolean p);
    private native int playerpause();
    private native int playerplay();
    private native int playeropen(String name, double start_time,int remote,int playFlag);
    private native int playeropenEx(String name, String[] keys, String[] values, double start_time,int remote,int playFlag);
    private native int playerseek(double timeInSeconds);
    private native int playerclose();
    public native int playercreate();
    private native int playerdetach();
    private native int playerattach(Surface surface);
    private native void playernative_setup();
    private native void playernative_release();
    
    private native int startScreenshot();
    private native static void classInitNative();
    private native static int getVideoRate();
    private native static int getAudioRate();
    private native static String getStat();
    public native static int getChannelCount();
    public native static int getBytePerSample();
    public native static int getSamplingRate();
    public native static String getVersion();
    private native int passActionToNative(String data);
    
    // Called from native code.
    private void onPictureSize(int pictureformat,int outformat,int pictureSize){  	
    }
    
    private static native int respondEvent(int action);
    
    // Called from native code.
    private int actionFromNative(int ver,int action,int duration){
    	if(mQvodPlayer!=null){
    		mQvodPlayer.onBarrageAction(ver, action, duration);
    	}
    	return 0;
    };
    
    @Override
    public void playerDetach() {
    	Log.d(NativeVideoPlayer.TAG, "playerDetach");
    	// Detaches the surface from the native player, as setDisplay(null) does.
    	playerdetach();		
	}
    
    @Override
    public String getPlayerStat(){
    	return getStat();
    }
    
    @Override
    public int getPlayerVideoRate(){
    	return getVideoRate();
    }
    
    @Override
    public int getPlayerAudioRate(){
    	return getAudioRate();
    }
    public void setBarrageActionInfo(String jsonobject){
    	// Passes the JSON string to native code unchanged; the native result is discarded.
    	passActionToNative(jsonobject);	
    }
    
    @Override
    public void postEventFromNative(int what,int arg1,int arg2){
    	Log.d(NativeVideoPlayer.TAG, "what = " + what + " arg1 = " + arg1 + " arg2 = " + arg2);
		// Preview events update the shared flags under the class lock and are then queued for
		// getEvent. They never reach the Handler or any listener.
		if (what == ON_PREVIEW_STARTED) {
		    synchronized(NativeVideoPlayer.class) {
	            isCreatedPictrue = false;
	            createPictureError = false;
		    }
            Log.d(NativeVideoPlayer.TAG, "ON_PREVIEW_STARTED  ****************** what = " + what + " arg1 = " + arg1 + " arg2 = " + arg2);
            addEvent(what);
        } else if (what == ON_PREVIEW_CAPTURED) {
            setPreviewCreatePicture(true);
            Log.d(NativeVideoPlayer.TAG, "ON_PREVIEW_CAPTURED  ****************** what = " + what + " arg1 = " + arg1 + " arg2 = " + arg2);
            addEvent(what);
		} else if (what == ON_PREVIEW_STOPPED) {
		    synchronized(NativeVideoPlayer.class) {
	            isCreatedPictrue = false;
	            isCreatedPictrueClosed = true;
		    }
		    Log.d(NativeVideoPlayer.TAG, "ON_PREVIEW_STOPPED  ****************** what = " + what + " arg1 = " + arg1 + " arg2 = " + arg2);
			addEvent(what);
		} else if (what == ON_ERROR && arg1 == E_BADPREVIEW) {
			synchronized(NativeVideoPlayer.class) {
	            createPictureError = true;
	            isCreatedPictrue = false;
	            isCreatedPictrueClosed = true;
		    }
			Log.d(NativeVideoPlayer.TAG, "ON_ERROR E_BADPREVIEW  ****************** what = " + what + " arg1 = " + arg1 + " arg2 = " + arg2);
			addEvent(what);
		} else {
			// Every other event, including ON_CLOSED, is posted to the main-thread Handler with
			// arg1, arg2 and this player as obj, the token by which reset,
			// release and replaceHandler drop pending events. Nothing is posted when mHandler is null.
			if (what == ON_CLOSED) {
			    Log.i(TAG,"--------------ON_CLOSED message from c  ------------------");
			}
			if (this.mHandler != null) {
				Message message = mHandler.obtainMessage(what, arg1, arg2, this);
				mHandler.sendMessage(message);
			}
			// Block the native thread for up to 1.5s after a video size change
			if (what == ON_VIDEO_SIZE_CHANGED) {
				// The message is sent before the wait starts, so the Handler thread can run the
				// size listener meanwhile. Notifying IPlayer.LOCK ends the wait early; otherwise
				// the calling thread resumes after 1500 ms.
				synchronized(IPlayer.LOCK)
				{
					try {
						Log.i(TAG,"--------------Recieve video size change event from native! ------------------");
						Log.i(TAG,"--------------waiting begine ------------------");
						IPlayer.LOCK.wait(1500);
						Log.i(TAG,"--------------waiting end ------------------");
					} catch (InterruptedException e) {
					    e.printStackTrace();
					} 
				}
			}
		}
    }
    /**
     * Codes queued here are read by getEvent in arrival order.
     */
    private void addEvent(int event){
		try {
			this.eventBlockingQueue.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
    /**
     * Comes from the IPlayerInfo if one is set; otherwise reports 0.
     */
    public int getDownloadSpeed() {
    	Log.i(NativeVideoPlayer.TAG, "getDownloadSpeed called!!!!!!!!!!!!!!!!!!!!");
    	if (mQvodPlayer != null) {
    		return mQvodPlayer.getDownloadSpeed();
    	} else {
    		return 0;
    	}
    }

    public int notifySeekPosition(long offset) {
    	return -1;
    }

    public int notifyIndexPosition(long index) {
    	// Forwards the index to the IPlayerInfo and returns its result, or returns -1 when none is
    	// set.
    	if (mQvodPlayer != null) {
    		return mQvodPlayer.setFileIndexPosition(index);
    	} else {
    		return -1;
    	}
    }
    
    /**
     * After this, the next fillPreviewField allocates a fresh pixel buffer. mAdapterMediaInfo
     * stays null until then.
     */
    public void releasePreviewFields(){
    	if(softReference!=null){
    		softReference.clear();
    	}
		softReference = null;
		mAdapterMediaInfo = null;
    }
    
    public void fillPreviewField(int picWidth,int picHight,int picStride,int format,int bitrate,int samplingrate,double duration,String artist,String title,String album) {
    	// Each call creates a new AdapterMediaInfo, so any reference held from an earlier call
    	// keeps its old metadata.
    	mAdapterMediaInfo = new AdapterMediaInfo();
    	mAdapterMediaInfo.setWidth(picWidth);
    	mAdapterMediaInfo.setHeight(picHight);
    	mAdapterMediaInfo.setStride(picStride);
    	mAdapterMediaInfo.setFormat(format);
    	mAdapterMediaInfo.setBitrate(bitrate);
    	mAdapterMediaInfo.setSamplingrate(samplingrate);
        mAdapterMediaInfo.setDuration(duration);
        mAdapterMediaInfo.setAlbum(album);
        mAdapterMediaInfo.setArtist(artist);
        mAdapterMediaInfo.setTitle(title);
        
		byte[] imageData = null;
		
		// The buffer must hold stride times height bytes; for example, a stride of 640 and a
		// height of 360 needs 230400. A live cached buffer at least that large is reused. A new
		// one is allocated when none exists, when the garbage collector has cleared it, or when it
		// is smaller.
		if(softReference==null){
			imageData = new byte[picStride*picHight];
			softReference = new SoftReference<byte[]>(imageData);
		}else{
			imageData = softReference.get();
		}
		if(imageData==null){
			imageData = new byte[picStride*picHight];
			softReference = new SoftReference<byte[]>(imageData);
		}else if(imageData.length<picStride*picHight){
			imageData = new byte[picStride*picHight];
			softReference = new SoftReference<byte[]>(imageData);
		}
        getNativePreviewData(imageData,picStride*picHight);
        // A reused buffer is the same array given to earlier AdapterMediaInfo objects, so their
        // content is overwritten by this fill.
        mAdapterMediaInfo.setContent(imageData);
    }
    
    
    private native int getNativePreviewData(byte[] data, int size);
}
