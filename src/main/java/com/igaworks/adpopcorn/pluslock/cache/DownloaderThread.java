/*
 * Downloads one URL over HTTP or HTTPS, writes the body to external storage under a name built
 * from the URL's MD5 hash, and for image tasks decodes the saved file into a Bitmap. run chooses
 * downloadVideo or downloadBitmap by isVideo, and the bitmap path then calls deliverBitmap, which
 * posts to the main looper to fill ImageCache.bitmapCache and either the ImageView or the
 * callback. openFollowingRedirects leaves the last hop in finalConnection, which both download
 * methods read straight after calling it. saveToCache sets fileSaved only when the written size
 * matches the response's content length, and that flag gates the blur effect and is passed to the
 * callback.
 */
package com.igaworks.adpopcorn.pluslock.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.igaworks.adpopcorn.pluslock.identity.BitmapEffects;
import com.igaworks.adpopcorn.pluslock.identity.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

/**
 * run does blocking network and disk I/O, and only the Runnable posted by deliverBitmap touches
 * the view or the callback.
 */
public class DownloaderThread extends Thread{
	private Context context;
	public String url;
	
	/**
	 * Weak so the download does not keep the view alive; get() can return null by delivery time.
	 */
	private WeakReference viewRef;
	private ImageCache.DownloadCallback callback;
	private boolean useListener;
	/**
	 * Read only inside the posted Runnable, so cancelling suppresses delivery but never stops the
	 * download itself.
	 */
	private boolean cancelled=false;
	
	private Handler handler;
	/**
	 * Set to this by every constructor and compared with what taskFinder reports, to tell whether
	 * this is still the view's current download.
	 */
	private DownloaderThread activeTask;
	/**
	 * Needed whenever delivery reaches findTask with a non-null view; if it was never set, the
	 * call throws, the Runnable's catch prints it, and the view is left unchanged.
	 */
	private ImageCache.TaskProvider taskFinder;
	private boolean noCache=false;
	
	private boolean isImage=true;

	private boolean isVideo=false;
	/**
	 * Never reset to false once set; saveToCache only ever sets it to true.
	 */
	private boolean fileSaved=false;
	
	private final String imageCacheDir="/igaw/cache";
	private final String videoCacheDir="/igaw/cache/video";
	
	private int reqWidth;
	private int reqHeight;

	/** The connection openFollowingRedirects ended on, after any redirects: the one to measure and disconnect. */
	private URLConnection finalConnection;
	
	public String label;
	
	private boolean applyEffect=false;
	
	/**
	 * Video mode: no view or callback is kept, so run only stores the file.
	 */
	public DownloaderThread(Context context, String url) {
		this.context = context;
		this.url = url;
		this.useListener=true;
		this.cancelled=false;
		this.activeTask = this;
		this.isVideo =true;
		this.fileSaved=false;
	}
	
	/**
	 * Listener mode: the result goes to the bitmap cache and the callback rather than to the view.
	 */
	public DownloaderThread(Context context, String url, ImageView imageView, int reqWidth, int reqHeight, ImageCache.DownloadCallback callback, boolean isImage) {
		this.context = context;
		this.url = url;
		this.viewRef = new WeakReference(imageView);
		this.callback=callback;
		this.useListener=true;
		this.cancelled=false;
		this.activeTask = this;
		this.isImage=isImage;
		
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.isVideo = false;
		this.fileSaved=false;
	}
	
	/**
	 * View mode: the result is set on the view, and noCache keeps it out of the shared cache.
	 */
	public DownloaderThread(Context context, String url, ImageView imageView, int reqWidth, int reqHeight, boolean noCache, boolean applyEffect) {
		this.context = context;
		this.url = url;
		this.viewRef = new WeakReference(imageView);
		this.callback=null;
		this.useListener=false;
		this.cancelled=false;
		this.activeTask = this;
		this.isImage=true;
		
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		
		this.noCache=noCache;
		
		this.isVideo = false;
		this.fileSaved=false;
		
		this.applyEffect = applyEffect;
	}
	
	// autoClose marks an image file: it selects the image cache directory and decoding of the saved file.
	private Bitmap saveToCache(String url, InputStream inputStream, int cLen, boolean autoClose, BitmapFactory.Options opts){
		Bitmap ret = null;
		OutputStream os = null;
		File newFile = null;
		int bytesToWrite = -1;
		try{
			DebugLog.log(context, "PlusLockDownloaderThread", "saveFileCache isImageFile : "+autoClose, 2);
			File dir = null;
			if(autoClose)
				dir = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + imageCacheDir );
			else
				dir = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + videoCacheDir );
			
			
			if( !dir.exists() )
				dir.mkdirs();
		
			// The same URL always maps to the same 32-character uppercase hex name, so a repeat
			// download overwrites the earlier file; a null name skips writing entirely.
			String fileName = md5Hex( url );
			if(fileName!=null && fileName.length()>0){
				newFile = new File( dir, fileName );
				if( newFile.exists() ){
					newFile.delete();
					newFile.createNewFile();
				}
				
				os = new FileOutputStream( newFile );
				
				byte[] buffer = new byte[1024];
				// read returns -1 at end of stream, which ends the copy loop.
				while( ( bytesToWrite = inputStream.read( buffer ) ) > 0 ){
					os.write( buffer, 0, bytesToWrite );
				}
				
				// Decoding reads the finished file from disk, because the stream has already been
				// consumed by the copy.
				if(newFile!=null && autoClose){
					if(opts!=null){
						ret = BitmapFactory.decodeFile( newFile.getAbsolutePath() , opts );
					}else{
						ret = BitmapFactory.decodeFile( newFile.getAbsolutePath() );
					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			
			if(newFile!=null)
				newFile.delete();
		} finally{
			try{
				if( os != null ){
					os.flush();
					os.close();
				}
				
				if(newFile!=null){
					long fileSize = newFile.length();
					DebugLog.log(context, "PlusLockDownloaderThread", "saveFileCache : "+fileSize, 2);
					// When the server sends no Content-Length, cLen is -1, so a 2048-byte file
					// never matches and is deleted, leaving fileSaved false, yet a bitmap decoded
					// before the deletion is still returned.
					if(newFile.length() != cLen){
						newFile.delete();
					}else{
						this.fileSaved = true;
					}
				}
				
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		
		if(autoClose)
			DebugLog.log(context, "PlusLockDownloaderThread", "bitmap : "+ret, 2);
		
		return ret;
	}

	/**
	 * The view serves only as a null check; the answer comes entirely from taskFinder.
	 */
	private DownloaderThread findTask(ImageView imageView){
		if(imageView != null){
			return taskFinder.getDownloader();
		}
		return null;
	}
	
	/**
	 * Returns the stream of the last hop, or null when a redirect has no Location header, leaves
	 * http/https, or exceeds the limit. When getInputStream throws on an error status, the method
	 * returns in as it stands, which is null on the first hop.
	 */
	private InputStream openFollowingRedirects(URLConnection conn) {
	    URLConnection cn = conn;

	    // Follows http and https redirects by hand, at most five times.
	    boolean redirect;
	    InputStream in = null;
	    int redirectCount = 0;
	    do {
	        redirect = false;
	        // Updated at the start of each pass so that it names the connection whose stream is
	        // returned.
	        finalConnection = cn;
	        try {
	            if (cn instanceof HttpURLConnection) {
	                ((HttpURLConnection) cn).setInstanceFollowRedirects(false);
	            }
	            in = cn.getInputStream();
	            if (cn instanceof HttpURLConnection) {
	                HttpURLConnection urlconn = (HttpURLConnection) cn;
	                int response = urlconn.getResponseCode();
	                // 304 and the unused 306 fall outside the redirect handling, so their stream
	                // is returned as is.
	                if (response >= 300 && response <= 307 && response != 306 && response != HttpURLConnection.HTTP_NOT_MODIFIED) {
	                    URL base = urlconn.getURL();
	                    String rawLocation = urlconn.getHeaderField("Location");
	                    URL target = null;
	                    if (rawLocation != null) {
	                        target = new URL(base, rawLocation);
	                    }
	                    urlconn.disconnect();
	                    if (target == null || !(target.getProtocol().equals("http") || target.getProtocol().equals("https"))
	                            || redirectCount >= 5) {
	                        return null;
	                    }
	                    redirect = true;
	                    cn = target.openConnection();
	                    // The next hop gets the same time limits as the first request.
	                    cn.setConnectTimeout(conn.getConnectTimeout());
	                    cn.setReadTimeout(conn.getReadTimeout());
	                    redirectCount++;
	                }
	            }
	        } catch (Exception e) {
	        	return in;
	        }
	    } while (redirect);
	    return in;
	}
	
	private String md5Hex(String message) {
        MessageDigest md;
        String md5 = null;
        try {
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII URLs hash by that encoding.
            md.update(message.getBytes());
            byte[] digest = md.digest();
            // Each signed byte is widened to an int, and %02X prints it as two hex digits.
            md5 = String.format( "%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X", digest[0], digest[1], digest[2], digest[3], digest[4], digest[5], digest[6], digest[7], digest[8], digest[9], digest[10], digest[11], digest[12], digest[13], digest[14], digest[15] );
        } catch (Exception e) {
        }
        return md5;
	}
	
	public Bitmap downloadBitmap(String downUrl, int reqWidth, int reqHeight, boolean isImage) {
		HttpURLConnection connection = null;
		InputStream is = null;
		
		try {
			URL url = new URL(downUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setReadTimeout(5000);
			connection.setConnectTimeout(3000);
			is = openFollowingRedirects(connection);
			// Replaced by the final hop, so the content length and the disconnect below apply to
			// the response that was actually read.
			connection = (HttpURLConnection) finalConnection;
			
			int cLen=-1;
			cLen=connection.getContentLength();
			
			DebugLog.log(context, "PlusLockDownloaderThread", "downloadBitmap urls : "+downUrl, 2);
			DebugLog.log(context, "PlusLockDownloaderThread", "downloadBitmap getContentLength : "+cLen, 2);

			Bitmap bitmap = null;

			if (is != null){
				try{
					try{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Above API 16 uses 4 bytes per pixel; older versions use RGB_565 at 2
						// bytes per pixel.
						if(Build.VERSION.SDK_INT > 16)
							opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
						else
							opts.inPreferredConfig = Bitmap.Config.RGB_565;
						
						opts.inSampleSize = 1;
		
						// A 32 KB scratch buffer that BitmapFactory reuses while decoding.
						opts.inTempStorage = new byte[32*1024];
						
						opts.inDither = true;
						
						if(isImage){
							bitmap = saveToCache(downUrl, is, cLen, true, opts);
							// The effect runs only on a fully saved file, because it works from
							// the same URL-derived cache entry.
							if(this.applyEffect && this.fileSaved){
								BitmapEffects.apply(context, bitmap, 0, 20f, 20, 1.0, 1.0, downUrl, true);
							}
						}else{
							bitmap = saveToCache(downUrl, is, cLen, true, null);
							
							if(this.applyEffect && this.fileSaved){
								BitmapEffects.apply(context, bitmap, 0, 20f, 20, 1.0, 1.0, downUrl, true);
							}
						}
							
					} catch(OutOfMemoryError e){
						e.printStackTrace();
						System.gc();
						bitmap = null;
					} finally{
						if(is != null)
							is.close();
					}
				} finally{
					if(is != null){
						is.close();
					}
					
				    // On API levels below 8, HTTP keep-alive is switched off for the whole
				    // process.
				    if(Integer.parseInt(android.os.Build.VERSION.SDK) < 8){
				    	System.setProperty("http.keepAlive", "false");
				    }
				    
				    connection.disconnect();
				}

				// Can be null after a decode failure or out-of-memory; deliverBitmap handles the
				// null case per mode.
				return bitmap;
			} else {
				// No stream came, for an error status or a redirect not followed.
				connection.disconnect();
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Bitmaps and views may only be touched on the main thread, so the work is posted there; the
	 * handler is created on the first call and then reused.
	 */
	public void deliverBitmap(final Bitmap bitmap){
		try{
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					try{
						if(cancelled == false){
							if(useListener == false){
								if (viewRef != null) {
									ImageView imageView = (ImageView) viewRef.get();
									DownloaderThread bitmapDownloaderTask = findTask(imageView);
									
									// The view may have been reassigned to a newer download; in
									// that case the bitmap only goes into the cache, so it does
									// not overwrite the newer image.
									if (activeTask == bitmapDownloaderTask) {	
										if(noCache==false) ImageCache.bitmapCache.put(url, bitmap);
										if(bitmap!=null) imageView.setImageBitmap(bitmap);
									}else{
										if(bitmap!=null && noCache == false){
											ImageCache.bitmapCache.put(url, bitmap);
										}
									}
								}
							}else if(bitmap != null){
								if(noCache==false) ImageCache.bitmapCache.put(url, bitmap);
								if(callback != null) callback.onBitmapLoaded(bitmap, url,fileSaved);
							}
						}
					
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			});
		}catch(Exception e){
			
		}
		
	}
	
	public void setTaskFinder(ImageCache.TaskProvider taskFinder) {
		this.taskFinder = taskFinder;
	}
	
	
	/**
	 * Nothing is returned or delivered; the only result is the file in the video directory, kept
	 * only when its size matched the content length.
	 */
	public void downloadVideo(String downUrl) {
		HttpURLConnection connection = null;
		InputStream is = null;
		
		try {
			URL url = new URL(downUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setReadTimeout(5000);
			connection.setConnectTimeout(3000);
			is = openFollowingRedirects(connection);
			connection = (HttpURLConnection) finalConnection;

			int cLen=-1;
			cLen=connection.getContentLength();
			
			DebugLog.log(context, "PlusLockDownloaderThread", "downloadVideo urls : "+downUrl, 2);
			DebugLog.log(context, "PlusLockDownloaderThread", "downloadVideo getContentLength : "+cLen, 2);
			
			if (is != null){
				try{
					try{
						try{
							saveToCache(downUrl, is, cLen, false, null);
						} catch(OutOfMemoryError e){
							e.printStackTrace();
							System.gc();
						}
						
					} finally{
						if(is != null)
							is.close();
					}
				} finally{
					if(is != null){
						is.close();
					}
					
				    if(Integer.parseInt(android.os.Build.VERSION.SDK) < 8){
				    	System.setProperty("http.keepAlive", "false");
				    }
				    
				    connection.disconnect();
				}
				
			} else {
				connection.disconnect();
			}
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * Can be called from any thread, but it only takes effect if it lands before the posted
	 * Runnable runs.
	 */
	public void setCancelled(boolean cancelled){
		this.cancelled=cancelled;
	}

	@Override
	public void run() {
		// None of the constructors passes a Runnable target to Thread, so this call does nothing.
		super.run();
		if(isVideo){
			downloadVideo(url);
		}else{
			Bitmap bitmap = downloadBitmap(url, reqWidth,reqHeight,isImage);
			deliverBitmap(bitmap);
		}
	}
	


}
