/*
 * Loads game resources into plain holders for native code. decodeImage turns a drawable resource
 * into ARGB pixel ints along with its size, while decodeAssets and decodeRaw read an asset file or
 * raw resource fully into a byte array. Each method throws on a null context and reports an open
 * failure by returning null rather than throwing.
 */
package com.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ResourceDecoder {
	/**
	 * 从图片中解析出像素数据
	 * @param context
	 * @param iResId
	 * @return
	 */
	public static ImageInfo decodeImage(Context context, int iResId) {
		ImageInfo info = null;
	    if(context == null){
	    	throw new IllegalArgumentException("context can not be null");
	    }
	    Log.e("JIANGJIAN", "decode image");
	    BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;// 这里使用RGBA模式
        /*
         * 警告,这里对解析出的大小没有限制,如果资源比较大,
         * 有可能在分配pixel[]时引起程序内存溢出
         */
        if( 0 == GL1Lib.nativeCheckMemoryAvalable()){
        	return info;
        }
        
        try{
        	// With inJustDecodeBounds unset, opts.outWidth and outHeight hold the decoded bitmap's
        	// size, which can differ from the file's size by density scaling.
        	Bitmap image = BitmapFactory.decodeResource(context.getResources(), iResId, opts);
        	if(image != null){
	        	info = new ImageInfo();
	        	// Holds one int per pixel, row by row with stride equal to the width; a 64 by 32
	        	// image needs 2048 ints. If this allocation fails, the caught error leaves info
	        	// non-null with width 0 and data null.
	        	int[] pixels = new int[opts.outWidth * opts.outHeight]; // 新建位图数据区
	        	image.getPixels(pixels, 0, opts.outWidth, 0, 0, opts.outWidth, opts.outHeight); // 获取位图数据
	        	info.data = pixels;
	        	info.width = opts.outWidth;
	        	info.height = opts.outHeight;
        	}
        }catch (Exception | OutOfMemoryError e) {
			Log.e("JIANGJIAN", "no memory");
		}
	    return info;
	}
	
	/**
	 * 从assets中以字节流获取数据
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static RawInfo decodeAssets(Context context, String fileName){
		RawInfo info = null;
	    if(context == null){
	    	throw new IllegalArgumentException("context can not be null");
	    }
	    InputStream is = null;
	    try{
	    	is = context.getResources().getAssets().open(fileName);
	    }catch (Exception e) {
			Log.i("JIANGJIAN","can not open file" + fileName);
			return  null;
		}
	    try{
	    	info = new RawInfo();
	    	byte[] buff = new byte[1024];
		    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		    try{
		    	// Reads up to 1 KB per call, for example 1024, 1024 and 452 bytes for a 2500-byte
		    	// file before -1. A read error ends the loop and keeps whatever was already read.
		    	int bytsRead = is.read(buff);
				while(-1 != bytsRead){
				    baos.write(buff, 0, bytsRead);
				    bytsRead = is.read(buff);
				}
		    }catch(Exception e){
		    }
		    finally{
		    	try{
				    is.close(); // 关闭输入流
				    is = null;
		    	}catch (Exception e) {}
		    }
	        info.data = baos.toByteArray(); // 获取程序流数据
	        // length always equals data.length.
	        info.length = baos.size();
	    }catch(Exception e){
	    	Log.e("JIANGJIAN", "no memory!");
	    }
	    return info;
	}
	
	/**
	 * 从Raw中以字节流获取数据
	 * @param context
	 * @param iResId
	 * @return
	 */
	public static RawInfo decodeRaw(Context context, int iResId){
		RawInfo info = null;
	    if(context == null){
	    	throw new IllegalArgumentException("context can not be null");
	    }
	    InputStream is = null;
	    try{
	    	is = context.getResources().openRawResource(iResId);
	    	
	    }catch(Exception e){
	    	// Unlike decodeAssets, an open failure here returns null without logging.
	    	return info;
	    }
	    try{
	    	info = new RawInfo();
	    	byte[] buff = new byte[1024];
		    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		    try{
		    	int bytsRead = is.read(buff);
				while(-1 != bytsRead){
				    baos.write(buff, 0, bytsRead);
				    bytsRead = is.read(buff);
				}
		    }catch(Exception e){
		    }
		    finally{
		    	try{
				    is.close(); // 关闭输入流
				    is = null;
		    	}catch (Exception e) {}
		    }
	        info.data = baos.toByteArray(); // 获取程序流数据
	        info.length = baos.size();
	    }catch(Exception e){
	    	Log.e("JIANGJIAN", "no memory!");
	    }
	    return info;
	}
	
	/**
	 * Filled only by decodeImage; data holds width times height ARGB ints.
	 */
	public static class ImageInfo{
		public int   width = 0;
		public int   height = 0;
		public int[] data = null;
	}
	
	public static class RawInfo{
		public byte[]   data = null;
		public int      length = 0;
	}

}
