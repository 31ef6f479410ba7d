/*
 * Shows a remote image in an ImageView through the Universal Image Loader singleton. The short
 * overloads fill in a placeholder resource and a rounded-corner choice, then call the full display
 * method. That method configures the library once on first use and then builds options for each
 * call. The wrapper is a lazily created singleton and holds no state of its own.
 */
package cn.sylevan.video.client.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoader {
	private static ImageLoader instance ;

	private ImageLoader(){}

	public static ImageLoader getInstance(){
		if(instance==null){
			instance=new ImageLoader() ;
		}

		return instance ;
	}

	/**
	 * 使用默认圆角
	 */
	public void display(Context context, String imageUrl, ImageView img){
		display(context, imageUrl, img, -1, null, true);
	}

	public void display(Context context, String imageUrl, ImageView img, int resId){
		display(context, imageUrl, img, resId, null,true);
	}

	public void display(Context context, String imageUrl, ImageView img, int resId, boolean isRoundedCorners){
		display(context, imageUrl, img, resId, null,isRoundedCorners);
	}

	/**
	 * 小图标：不用圆角
	 */
	public void displayIcon(Context context, String imageUrl, ImageView img){
		display(context, imageUrl, img, -1, null, false);
	}

	public void display(Context context, String imageUrl, ImageView img, int resId, ImageLoadingListener listener, boolean isRoundedCorners){
		// The first call sets the library defaults: memory and disk caching, a 200 ms delay before
		// loading, and exact scaling. It also sets a disk cache in the image-cache folder of the
		// app cache directory, whose files expire after 72 * 60 * 60 = 259200 seconds.
		if(!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
			LimitedAgeDiskCache diskCache = new LimitedAgeDiskCache(
					new File(StorageUtils.getCacheDirectory(context), "image-cache"),
					72 * 60 * 60L);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory().cacheOnDisc().delayBeforeLoading(200)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(options)
					.diskCache(diskCache)
					.build();

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
		}

		DisplayImageOptions options;
		// The rounded displayer uses a corner radius of 120 pixels.
		if (isRoundedCorners) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(resId).delayBeforeLoading(200).cacheInMemory().cacheOnDisc()
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(120))
					.build();
		} else {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(resId).delayBeforeLoading(200).cacheInMemory().cacheOnDisc()
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();
		}

		// The options built above are used only when resId is positive. With resId of 0 or below,
		// the call uses the library defaults set at initialisation, so neither placeholder nor
		// rounding applies.
		if(listener==null){
			if(resId>0)
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl,img,options);
			else
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl,img);
		} else{
			if(resId>0)
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl,img,options,listener);
			else
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl,img,listener);
		}
	}
}
