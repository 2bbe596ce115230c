/*
 * Static helpers for bitmaps kept in one fixed external-storage directory, plus a network image
 * download. The file methods each join that directory with the given name, so saveFile writes a
 * PNG that fetchImage decodes and isFileExist and delImage test and remove. downloadImage works on
 * any URL and keeps nothing on disk. Failures give null or false rather than throwing.
 */
package com.melderex.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileHelper {
	public static boolean isFileExist(String fileName)
	{
		String path = "/sdcard/myalbum/";
		File cacheFile = new File(path+fileName);
		return cacheFile.exists();
	}
	
	/**
	 * Returns null for a null URL, any connection or read error, or data that is not an image;
	 * connect and read each wait at most 30 seconds.
	 */
	public static Bitmap downloadImage(String imageUrl, boolean useCache)
	{
		Bitmap myBitmap = null;
		if(imageUrl != null)
		{
			InputStream is = null;
			try
			{
				URL myFileUrl = new URL(imageUrl);
				URLConnection conn = myFileUrl.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setUseCaches(useCache);
				conn.connect();
				is = conn.getInputStream();
				myBitmap = BitmapFactory.decodeStream(is);
			}
			catch(Exception eCache)
			{
				
			}
			finally
			{
				if(is != null)
				{
					try
					{
						is.close();
					}
					catch(IOException e)
					{
							
					}
				}
			}
		}
		return myBitmap;
	}
	
	/**
	 * Returns false when the file is missing or cannot be removed.
	 */
	public static boolean delImage(String fileName) {
		String path = "/sdcard/myalbum/";
		File file = new File(path, fileName);
		boolean deleteResult = false;
		deleteResult = file.delete();
		
		return deleteResult;
	}

	public static Bitmap fetchImage(String imageFile) {
		Bitmap mBitmap;
		String path = "/sdcard/myalbum/";
		// Yields null when the file is missing or cannot be decoded.
		mBitmap = BitmapFactory.decodeFile(path + imageFile);

		return mBitmap;
	}
	
	public static boolean saveFile(Bitmap cacheBitmap, String filename)
	{
		boolean saveOK = false;
		
		String path = "/sdcard/myalbum/";
		//如果目录不存在,则建立这个目录
		if(cacheBitmap != null && filename != null)
		{
			File mydir = new File(path);
			// mkdir creates only the last level, so it fails when the parent does not exist.
			if (!mydir.exists())
				mydir.mkdir();
			OutputStream outStream = null;
			try {
				File f = new File(path + filename);
				outStream = new BufferedOutputStream(new FileOutputStream(f));
				// PNG is lossless, so Bitmap.compress ignores the quality value of 80.
				cacheBitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);

				outStream.flush();
				outStream.close();

				saveOK = true;
			 
			} 
			catch (Exception e) 
			{
				
			}	
			finally
			{
				if(outStream != null)
				{
					try
					{
						outStream.close();
					}
					catch(IOException e)
					{
						
					}
				}
			}
		}
		

		return saveOK;
	}
	
	
}
