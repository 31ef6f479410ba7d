/*
 * Runs a small HTTP server that answers four URIs and replies 501 to any other. Proxy requests go
 * to a ProxyResponder. File requests stream a file that lies inside the buffer folder. Resource
 * requests stream a content URI, or a file under external storage with byte-range support.
 * Thumbnail requests return a JPEG frame from a video. The constructor empties the root folder of
 * files left from an earlier run.
 */
package cn.sylevan.player.proxy;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import http.server.core.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ProxyServer extends HttpServer {
	private Context context;
	private ProxyResponder proxyHandler;
	
	public ProxyServer(Context context) throws IOException {
		super(10195, context.getDir("buffer", Context.MODE_PRIVATE));
		this.context = context;
		proxyHandler = new ProxyResponder(this);
		
		// Only the files directly in the root folder are deleted; a subfolder that still has files
		// inside would not be removed.
		File[] deadFiles = getRootDir().listFiles();
		for(File f : deadFiles) {
			f.delete();
		}
		
	}

	@Override
	public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
		Log.v("imove", method + " '" + uri + "' ");
		
		Response res = null;
		if(uri.equals("/media/proxy")) {
			res = proxyHandler.serve(header, parms, true);
			
		} else if(uri.equals("/media/file")) {
			//播放本地视频
			String filePath = parms.getProperty("filePath");
			// The reply length comes from the request, not from the file; a missing or non-numeric
			// value throws NumberFormatException, which this method does not catch.
			long length = Long.valueOf(parms.getProperty("length"));
			
			File file = new File(filePath);
			res = new Response();
			// The file must be strictly inside the buffer folder, or the reply is 500.
			if(file.exists() && isInside(file, getBufferDir())) {
				try {
					res.data = new FileInputStream(file);
					res.length = length;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					res.status = "500 Internal Server Error";
				}
				
			}else {
				res.status = "500 Internal Server Error";
			}
			
		} else if(uri.equals("/media/resource")) {
			//播放本地视频
			String filePath = parms.getProperty("filePath");
			res = new Response();

			try {
				if (filePath.startsWith("content://")) {

					ContentResolver contentResolver = context.getContentResolver();
					Uri fileUri = Uri.parse(filePath);
					// For content URIs, the size is read from a file descriptor, which is closed
					// before a stream is opened. This branch ignores any Range header.
					ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(fileUri, "r");
					long resourceLength = pfd.getStatSize();
					pfd.close();
					res.data = contentResolver.openInputStream(fileUri);
					res.length = resourceLength;

				} else {
					File file = new File(filePath);

					if (file.exists() && isInside(file, Environment.getExternalStorageDirectory())) {
						long fileLen = file.length();

						// The whole file as a range, e.g. 1000 bytes gives 0-999 with a length of
						// 1000.
						ByteRange fullRange = new ByteRange(0, fileLen - 1, fileLen);
						List<ByteRange> ranges = new ArrayList<ByteRange>();

						String range = (String) header.get("range");
						if (range != null) {
							res.addHeader("Accept-Ranges", "bytes");

							// The range must be "bytes=" followed by comma-separated "a-b" pairs,
							// and either side may be empty; any other form gets 416.
							if (range.matches("^bytes=\\d*-\\d*(,\\d*-\\d*)*$")) {

								if (ranges.isEmpty()) {

									range = range.substring(6); // strip "bytes="
									String[] tokens = range.split(",");
									for (String t : tokens) {
										// With 1000 bytes: "500-" gives 500-999; "-200" gives
										// 800-999; "0-5000" is clamped to 0-999; "600-100" gives
										// 416. A bare "-" gives start 1001 and end 999, so it is
										// also refused.
										long start = parseRangeBound(t, 0, t.indexOf("-"));
										long end = parseRangeBound(t, t.indexOf("-") + 1, t.length());

										if (start == -1) {
											start = Math.max(0, fileLen - end);
											end = fileLen - 1;
										} else {
											if (end == -1 || end > fileLen - 1)
												end = fileLen - 1;
										}

										if (start > end) {
											res.addHeader("Content-Range", "bytes */" + fileLen);
											res.status = "416 Requested Range Not Satisfiable";
											return res;
										}
										ranges.add(new ByteRange(start, end, fileLen));
									}
								}

							} else {
								res.addHeader("Content-Range", "bytes */" + fileLen);
								res.status = "416 Requested Range Not Satisfiable";
								return res;
							}
						}

						InputStream fis = new FileInputStream(file);
						// one range is answered in part; none, or several, with the whole file
						if (ranges.size() == 1) {
							ByteRange requestedRange = ranges.get(0);
							res.addHeader("Content-Range", "bytes " + requestedRange.start + "-" + requestedRange.end + "/" + requestedRange.totalLength);

							res.addHeader("Content-Length", String.valueOf(requestedRange.length));
							res.status = "206 Partial Content";
							// Example: a range of 800-999 sends "bytes 800-999/1000", a length of
							// 200, and status 206, after skipping 800 bytes of the stream.
							fis.skip(requestedRange.start);

							setBody(fis, res, requestedRange.start, requestedRange.length);
						} else {
							// Without a single range, the reply keeps the Response's default
							// status but still states the whole file as its range.
							res.addHeader("Content-Range", "bytes " + fullRange.start + "-" + fullRange.end + "/" + fullRange.totalLength);
							res.addHeader("Content-Length", String.valueOf(fullRange.length));

							setBody(fis, res, fullRange.start, fullRange.length);
						}
					} else {
						res.status = "500 Internal Server Error";
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				res.status = "500 Internal Server Error";
			} catch (IOException e) {
				res.status = "500 Internal Server Error";
				e.printStackTrace();
			}
		} else if(uri.equals("/media/video/thumbnail")) {
			res = new Response();
			String filePath = parms.getProperty("filePath");
			Bitmap thumbnailCurrent = null;
			try {
				// MINI_KIND frames are center-cropped to 300 by 300 and encoded as JPEG at quality
				// 60. A video with no frame makes createVideoThumbnail return null, and the
				// failure is caught as a Throwable and answered with 500.
				thumbnailCurrent = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
				Bitmap thumbnail = ThumbnailUtils.extractThumbnail(thumbnailCurrent, 300, 300);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				byte[] buffer = baos.toByteArray(); 
			    res.data = new ByteArrayInputStream(buffer);
			    res.length = buffer.length;
			    thumbnailCurrent.recycle();
			    thumbnail.recycle();
			    baos.close();
			} catch (Throwable e) {
				e.printStackTrace();
				res.status = "500 Internal Server Error";
			}
			
		} else {
			res = new Response("501 Not Implemented");
		}

		return res;
	}

	@Override
	protected void serveFile(String filename, String method, Properties header, Properties parms, Properties files) {

	}
	
	/**
	 * An inclusive byte range, so length is end minus start plus 1; 800 to 999 is 200 bytes.
	 */
	protected class ByteRange {
		long start;
		long end;
		long length;
		long totalLength;
		public ByteRange(long start, long end, long total) {
			this.start = start;
			this.end = end;
			this.length = end - start + 1;
			this.totalLength = total;
		}
	}
	
	/** Whether the file is inside the folder: the buffer folder for buffered streams, the phone's storage for its videos. */
	private static boolean isInside(File file, File folder) {
		try {
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Does not seek: the caller must already have skipped the stream to the start of the range.
	 */
	private static void setBody(InputStream f, Response rs, long startFrom, long dataLen) {
		rs.data = f;
		rs.length = dataLen;
	}
	
	/**
	 * An empty bound returns -1, meaning that side was left open. Digits too large for a long
	 * throw NumberFormatException.
	 */
	private static long parseRangeBound(String range, int start, int end) {
		String v = range.substring(start, end);
		return v.length() > 0 ? Long.parseLong(v) : -1;
	}

	
}
