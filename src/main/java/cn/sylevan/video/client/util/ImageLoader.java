package cn.sylevan.video.client.util;

import android.content.Context;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

import java.io.File;

public class ImageLoader {
	private static ImageLoader instance ;

	private ImageLoader(){}

	/**
	 * This lazy singleton is not synchronized and is intended for use on the UI thread.
	 */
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

	public void display(Context context, String imageUrl, ImageView img, int resId, com.b.a.b.f.a_2 listener, boolean isRoundedCorners){
		// The global loader is configured once, on the first display call: a disk cache in
		// "image-cache" with a 72-hour limit (72 * 60 * 60 seconds).
		if(!d_2.a().b()) {
			com.b.a.a.a.a.b_2 cacheDir = new com.b.a.a.a.a.b_2(
					new File(com.b.a.c.f.a(context), "image-cache"),
					72 * 60 * 60L);
			c_2 options = new c_2.a_2()
					.a().b().b(200)
					.a(com.b.a.b.a.d.EXACTLY)
					.c();

			e_2 config = new e_2.a_2(context)
					.a(options)
					.a(cacheDir)
					.a();

			d_2.a().a(config);
		}

		c_2 options;
		// When rounded corners are requested, the options also carry an extra processing step
		// built with 120.
		if (isRoundedCorners) {
			options = new c_2.a_2()
					.a(resId).b(200).a().b()
					.a(com.b.a.b.a.d.EXACTLY)
					.a(new com.b.a.b.c.b_2(120))
					.c();
		} else {
			options = new c_2.a_2()
					.a(resId).b(200).a().b()
					.a(com.b.a.b.a.d.EXACTLY)
					.c();
		}

		if(listener==null){
			// If resId is not positive, the options built above are not used and the loader's
			// defaults apply.
			if(resId>0)
				d_2.a().a(imageUrl,img,options);
			else
				d_2.a().a(imageUrl,img);
		} else{
			if(resId>0)
				d_2.a().a(imageUrl,img,options,listener);
			else
				d_2.a().a(imageUrl,img,listener);
		}
	}
}
