/*
 * Downloads one splash image in the background into the file the fragment derives from its URL, so
 * a URL is fetched again only when its file is missing. The result is the saved path, or null when
 * the file was already there or the fetch failed.
 */
package cn.sylevan.video.client;

import android.os.AsyncTask;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloadTask extends AsyncTask<String,Void,String> {
    final RecommendFragment fragment;

    ImageDownloadTask(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only urls[0] is read. The file's existence is the whole cache check, which is why a failed
     * copy must not leave the file behind.
     */
    protected String downloadImage(String... urls) {
        InputStream in = null;
        FileOutputStream out = null;
        String url = urls[0];
        String path = this.fragment.getSplashPath(url);
        File imageFile = new File(path);
        // An existing file counts as a finished download, so null here means nothing new was
        // fetched.
        if (imageFile.exists()) {
            path = null;
        } else {
            try {
                imageFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                URL urlc = new URL(url);
                HttpURLConnection huc = (HttpURLConnection) urlc.openConnection();
                // Gives up after 10 s waiting to connect or 20 s between reads; either timeout
                // lands in the catch below.
                huc.setConnectTimeout(10000);
                huc.setReadTimeout(20000);
                in = huc.getInputStream();
                out = new FileOutputStream(imageFile);
                IoUtils.copyStream(in, out, null);
            } catch (Exception e) {
                e.printStackTrace();
                // an empty or cut file would be taken for the image and never fetched again
                imageFile.delete();
                path = null;
            } finally {
                // Streams are closed whether the copy finished or threw; either may still be null
                // if the failure came before it was opened.
                if (in != null) {
                    IoUtils.closeSilently(in);
                }
                if (out != null) {
                    IoUtils.closeSilently(out);
                }
            }
        }

        return path;
    }


    @Override
    protected String doInBackground(String... params) {
        return downloadImage(params);
    }
}
