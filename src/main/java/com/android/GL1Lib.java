/*
 * Declares the JNI entry points into the native game library, which the static block loads once
 * when this class is first used, before any native method can run. The activity drives it with
 * touch, back-key and lifecycle calls and decodes the integer codes it returns. ResourceDecoder
 * asks it whether memory allows image decoding.
 */
package com.android;

public class GL1Lib {
	static {
		 System.loadLibrary("NinJiaGL1");
	}
	//Native Functions
	public native static void nativeInit(int type, int type1, int type2, int type3); 
	public native static int  nativeSetDeviceLevel(int level); 
	public native static int  nativeGetDeviceLevel(); 
	public native static void nativeLoadTexture(int level, int fruitType, int[] pixels,int levelParam);
	public native static void nativeGenerateTex(int unUsed);
	public native static void nativeResize(int w,int h);
	public native static int  nativeRender();
	public native static void nativeDone();
	public native static void nativePause();
	public native static void nativeTouchDown(float x, float y);
	/**
	 * The activity splits this result with the masks 0x0f and 0xf0 and treats -253 as leaving the
	 * music setting unchanged.
	 */
	public native static int  nativeTouchUp(float x, float y);
	/**
	 * Takes the previous and current touch points; the activity maps the result to sounds and
	 * treats 9 as the welcome-and-submit action.
	 */
	public native static int  nativeTouchScroll(float x0, float y0, float x1, float y1);
	public native static void nativeSetMusicFlag(int flag); 
	/**
	 * Modes 3 and 13 make the activity hide its ad frame.
	 */
	public native static int  nativeGetGameMode();
	public native static int  nativeSetGameMode(int mode);
	public native static int  nativeGetActionMode();
	public native static void nativeSetActionMode(int mode);
	public native static int  nativeGetRun();
	public native static void nativeSetRun();
	public native static int  nativeGetClassicModeBestScore();
	public native static int  nativeSetClassicModeBestScore(int score);
	public native static int  nativeGetTimeModeBestScore();
	public native static int  nativeSetTimeModeBestScore(int score);
	public native static int  nativeGetGameType();
	/**
	 * A result of 0 makes ResourceDecoder.decodeImage return null without decoding.
	 */
	public native static int  nativeCheckMemoryAvalable();
	/**
	 * The activity acts on results 1 and 2.
	 */
	public native static int  nativeTellPlayerBack();
	public native static void nativeLoadFruit(byte[] data,int id,int pieceType,byte red,byte green,byte blue);
	public native static void nativeLoadBomb(byte[]raw);
    public native static int nativeInitGLEnvironment(int width, int height);
    public native static int nativeInitGLObjects();
    public native static void nativeLoadLoadingSprite();
    public native static void nativeLoadA3D(byte[] data, int size, int rescale);
    public native static void nativeLoadAni(byte[] data, int size, int rescale);
    public native static int nativeLoadTextureStream(byte[] data, int length, int slot);
	public static int iDeviceLevel;
	
}
