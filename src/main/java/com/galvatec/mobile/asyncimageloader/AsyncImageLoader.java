/*
 * Fetches bitmaps over HTTP on background threads and keeps decoded ones in a map of soft
 * references keyed by URL, so the garbage collector may reclaim them under memory pressure.
 * loadDrawable returns a cached bitmap at once when it can. Otherwise it returns null, starts a
 * download through loadImageFromUrl, caches the result and passes it to the caller's ImageCallback
 * through a Handler on the calling thread.
 */
package com.galvatec.mobile.asyncimageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	public Bitmap loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		if(imageUrl == null || imageUrl.equals(""))return null;
		// An entry whose bitmap was already reclaimed falls through and is downloaded again, and
		// the new result overwrites that entry.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// This Handler is built on the calling thread, so that thread needs a Looper. The callback
		// then runs on that thread, and only when a bitmap was decoded; failures give no callback.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		// A second call for the same URL before this thread finishes starts another download.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadImageFromUrl(imageUrl);
				if (bitmap != null) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap)); 
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
				}
			}
		}.start(); 
		return null;
	}

	public Bitmap loadImageFromUrl(String url) {
		
		URL m = null;
		if (url == null)
			return null;
		url = url.trim();
		
		try {
			// Only spaces are escaped. A URL that is still malformed after that yields null.
			m = new URL(url.replace(" ", "%20"));
		} catch (MalformedURLException e1) {
			return null;
		}
		
        byte[] buffer = null;
        InputStream inputStream = null;
        int totalSize = 0;
        
        try{
            HttpURLConnection conn = (HttpURLConnection) m.openConnection();
			conn.setRequestProperty("User-agent", "Mozilla/4.0");
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
            totalSize = conn.getContentLength();
            
            // No Content-Length (e.g. a chunked reply): decode the stream as it comes.
            if(totalSize<0){
                Bitmap bitmap=BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            }
            try {
                // A Content-Length of zero gives an empty array, which decodes to null.
                buffer = new byte[totalSize];
            } catch (OutOfMemoryError e) {
                inputStream.close();
                return null;
            }
            
            byte[] tempBuf = new byte[512];
            int len;
            int num = 0;
            
            // Each read is capped at the room left in the buffer. For example, 1300 bytes arrive
            // as reads of 512, 512 and 276. The loop also stops at end of stream.
            while(num < buffer.length && (len = inputStream.read(tempBuf, 0, Math.min(tempBuf.length, buffer.length - num)))>0)
            {   
                System.arraycopy(tempBuf, 0, buffer, num, len);
                num += len;
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution.
			options.inSampleSize = 1;
            Bitmap bitmap=BitmapFactory.decodeByteArray(buffer,0,buffer.length,options);
            
            inputStream.close();
            return bitmap;
        } catch (IOException e){
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e2) {
            }
            return null;
        }
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
