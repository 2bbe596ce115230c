/*
 * Hosts the game: a GL surface view draws while the native library in GL1Lib holds the game state,
 * and this activity turns touches and the back key into native calls. It then acts on the integer
 * codes those calls return: it plays sounds, toggles background music, opens the welcome screen
 * and submits stored best scores, shows an exit dialog, or opens a store page. The music setting
 * lives in the static playMusicFlag. It is loaded from History in onCreate, rewritten on touch-up
 * and saved again in onDestroy, and it gates the back-key and move-time sounds. Two helper threads
 * reach back into the activity: one waits on mShowHistoryFlag to start mIntent, and the other
 * saves the leaderboard flag. Log here is the project's own wrapper, so its calls print only when
 * its debug switch is on.
 */
package com.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.sdk.game.WelcomeActivity;
import com.melsarix.studio.game.Kaka.lower.lite.R;
import com.melderex.game.ads.util.ServicesHelper;

public class FruitNinjiaGL1Activity extends Activity {
	/**
	 * Waits until the static volatile mShowHistoryFlag reads 1, then starts mIntent once, resets
	 * the flag to 0 and ends; the volatile field makes a write from another thread visible to this
	 * loop.
	 */
	public class LeaderBoardThread extends Thread
	{
		@Override
		public void run()
		{
			while (true)
			{
				if (mShowHistoryFlag == 1)
				{
					startActivity(mIntent);
					mShowHistoryFlag = 0;
					break;
				}
				
			}
		}
	}

	/**
	 * Saves mShowLeaderFlag through History.writeLeaderflag off the UI thread, since that write
	 * commits synchronously; the touch handler sets the field before start(), so the new thread
	 * reads that value.
	 */
	public class WriteLeaderShow extends Thread
	{
		@Override
		public void run()
		{
			History.writeLeaderflag(mContext, mShowLeaderFlag);
		}
	}
	
	/**
     * 开放市场至某个应用的程序。
     * @param context
     * @param packageName 应用
     * @throws IllegalArgumentException
     */
	public final static void openMarket(Context context, String packageName) throws IllegalArgumentException{
		// Throws before any launch if context is null; packageName is not checked. It first asks
		// for the details page of packageName, and if no activity handles that URI it retries with
		// a search URI for the same package; an ActivityNotFoundException from this second launch
		// reaches the caller.
		Log.e("JIANGJIAN",packageName);
		if(context == null){
			throw new IllegalArgumentException("context may not be null.");
		}
		try{
			Uri uri = Uri.parse("market://details?id=" + packageName);
		    Intent i = new Intent(Intent.ACTION_VIEW, uri);
		    i.addCategory(Intent.CATEGORY_BROWSABLE);
		    context.startActivity(i);
		}catch(ActivityNotFoundException e){
			//找不到自身了。。。。
			Uri uri = Uri.parse("market://search?q=pname:" + packageName);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
		    i.addCategory(Intent.CATEGORY_BROWSABLE);
		    context.startActivity(i);
		}
	}
    /**
     * GONE rather than INVISIBLE, so a hidden ad frame also gives up its layout space; the touch
     * listener calls this after every event.
     */
    public void showAd(boolean isShow) {
    	mLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// mSound and mMusic are static fields; each onCreate replaces them and onDestroy releases
		// them.
		mSound = new Sound(this);
	    mMusic = new MediaPlayer();
	    
	  	// The player created just above is released and replaced. MediaPlayer.create returns null
	  	// if the resource cannot be prepared.
	  	mMusic.release();
	  	mMusic = MediaPlayer.create(FruitNinjiaGL1Activity.this, R.raw.bgmusic_forest); 
        super.onCreate(savedInstanceState);
        ServicesHelper.start(this);
        setContentView(R.layout.main);
        
        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.layout_main);
        mLayout = (FrameLayout) findViewById(R.id.layout_ad);
        mGLView = new DemoGLSurfaceView(this);
        mGLView.setOnTouchListener(mTouchListener);  
        // Index 0 makes the GL view the first child of the content frame, so children declared in
        // the layout draw above it.
        contentLayout.addView(mGLView, 0);
        
        // Defaults to 1 on first run; native code gets the same value so both sides start with the
        // same flag.
        playMusicFlag = History.getPlayMusic(this);
        GL1Lib.nativeSetMusicFlag(playMusicFlag);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mContext =this;
        // mContext and mIntent are assigned before start(), so the new thread never sees them
        // unset.
        mIntent = new Intent(this, WelcomeActivity.class);
        ldbThread = new LeaderBoardThread();
        ldbThread.start();
    }
	
	/**
	 * Returning false keeps the search key from opening the search UI.
	 */
	public boolean onSearchRequested( ) {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Only the back key goes to native code, and its answer decides the result. An answer of 2
	 * plays sound 4 when sound is enabled and returns false. An answer of 1 with action mode 0
	 * consumes the key and shows the exit dialog. An answer of 1 with any other action mode, or
	 * any other answer, returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKeyDownHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Log.i("JIANGJIAN", "KeyDown Back!");
			/**
			 * 告诉游戏已经点击了返回键。由游戏来判断是切换关卡还是直接返回主场景
			 */
			int iReturnValue = GL1Lib.nativeTellPlayerBack();
			if (iReturnValue == 2) {
				 if (playMusicFlag != 0)
					 mSound.play(4, 0, 5);
				 bKeyDownHandled = false;
			 }
			else if (iReturnValue == 1) {
				 if (GL1Lib.nativeGetActionMode() == 0) {
					 bKeyDownHandled = true;
					 exitApp(); 
				 }
				 else {
					 bKeyDownHandled = false;
				 }

			 }
		}
		else {
			// Every other key gets the default Activity handling.
			bKeyDownHandled = super.onKeyDown(keyCode, event);
		}
		return bKeyDownHandled;
	}

	/**
	 * Yes finishes the activity, and No only lets the dialog close; both the back key and a
	 * touch-up code whose bits 4 to 7 equal 0x20 reach this.
	 */
	private void exitApp() {   
        new AlertDialog.Builder(FruitNinjiaGL1Activity.this)   
         .setTitle("Ninja Kaka")   
         .setMessage("Are you sure you want to exit Ninja Kaka ?")   
         .setPositiveButton("Yes", new DialogInterface.OnClickListener() {//确定按钮的响应事件   
          @Override   
          public void onClick(DialogInterface dialog, int whichButton) {   
           finish();
          }   
         })   
         .setNegativeButton("No", new DialogInterface.OnClickListener() {//取消按钮的响应事件   
          @Override   
          public void onClick(DialogInterface dialog, int whichButton) {   
          }   
         })   
         .create().show();  

	}
	/**
	 * Feeds every touch to native code and acts on the returned codes; it always returns true,
	 * which keeps the view delivering MOVE and UP after DOWN.
	 */
	private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

        	// getAction() is compared without masking, so secondary-pointer events match no case
        	// and go straight to the ad check below.
        	switch(event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		 // DOWN stores the point that the first MOVE passes to native code as the segment
        		 // origin.
        		 x0 = event.getX();
        		 y0 = event.getY();	
        		 GL1Lib.nativeTouchDown(x0, y0);
        		break;
        	case MotionEvent.ACTION_MOVE: {
        		int flag;

        		// Native code sees the segment from the last recorded point to this one and
        		// returns a code. With sound on, codes 1 to 9, 11 and 12 each play a sound, with
        		// 3, 8 and 9 all using sound 3; other codes play nothing.
        		flag = GL1Lib.nativeTouchScroll(x0, y0, event.getX(), event.getY());
        		// With playMusicFlag 0 no sound plays here, but code 9 below still acts.
        		if (playMusicFlag != 0) {
        			if(flag == 1) {
            			mSound.play(2, 0, 5);
            		}
        			else if (flag == 2) {
            			int streamId = mSound.play(1, 0, 5);
            			Log.i("JIANGJIAN","playMusicFlag=" + playMusicFlag + ",flag=" + Integer.toHexString(flag) + ",streamId=" + streamId);
    				}
            		else if (flag == 3) {
            			mSound.play(3, 0, 5);
        			}
            		else if (flag == 4) {
            			Log.i("JIANGJIAN", "play sound 4");
            			mSound.play(7, 0, 10);
            		}
            		else if (flag == 5) {
            			Log.i("JIANGJIAN", "play sound 5");
            			mSound.play(8, 0, 10);
        			}
            		else if (flag == 6) {
            			Log.i("JIANGJIAN", "play sound 6");
            			mSound.play(9, 0, 10);
            		}
            		else if (flag == 7) {
            			mSound.play(10, 0, 5);
        			}
            		else if (flag == 8) {
            			mSound.play(3, 0, 5);
					}
                    else if (flag == 9) {
                        mSound.play(3, 0, 5);
                    }
            		else if (flag == 11) {
            			mSound.play(11, 0, 5);
        			}
            		else if (flag == 12) {
            			mSound.play(12, 0, 5);
        			}
				}
        		// The point advances after every MOVE, so each native call covers only the
        		// movement since the previous event.
        		x0 = event.getX();
        		y0 = event.getY();
        		
        		// Code 9 opens the welcome screen and submits both best scores, read from History
        		// rather than from native code, to their leaderboards.
        		if(flag == 9)
        		{
        		    WelcomeActivity.launch(mContext);
        		    Log.i("JIANGJIAN","classic score:" + History.getClassicModeScore(mContext));
                    Log.i("JIANGJIAN","time Score:" + History.getTimeModeScore(mContext));
                    LeaderboardCenter.submitScore("YOUR_GAME_ID", "YOUR_CLASSIC_LEADERBOARD_ID", History.getClassicModeScore(mContext));
                    LeaderboardCenter.submitScore("YOUR_GAME_ID", "YOUR_TIME_LEADERBOARD_ID", History.getTimeModeScore(mContext));
        		}
        		break;
        	}
        	case MotionEvent.ACTION_UP: {
        		x0 = event.getX();
        		y0 = event.getY();
        		// low nibble: music/sound request, high nibble: action request
        		int flag = GL1Lib.nativeTouchUp(x0, y0);
        		// Any result other than -253 replaces the music setting with the low nibble and
        		// saves it. For example, 0x21 sets playMusicFlag to 1 and starts the background
        		// music below, and its high nibble 0x20 opens the exit dialog.
        		if (flag != (-253)) {
        			playMusicFlag = flag & 0x0f;
        			History.writePlayMusic(FruitNinjiaGL1Activity.this, playMusicFlag);
        			Log.i("JIANGJIAN","playMusicFlag=" + playMusicFlag + "," + (flag & 0xf0));
        		}
        		// This chain also runs for -253, whose low nibble is 3 and matches no branch; its
        		// bits 4 to 7 are 0, so the next chain does nothing either.
        		if ((flag&0x0f) == 0) {
        			mSound.stopMusic(mMusic);
        			Log.i("JIANGJIAN","stop playmusic");
        		}
        		else if ((flag&0x0f) == 1) {
        			 mSound.playMusic(mMusic, true);
            		 Log.i("JIANGJIAN","play background music");
        		}
        		else if ((flag&0x0F) == 2) {
        			mSound.play(4, 0, 5);
        		}
        		else if ((flag&0x0F) == 4) {
        			mSound.play(3, 0, 5);
        		}
        		else if ((flag&0x0F) == 5) {
        			mSound.play(3, 0, 5);
        		}
        		else if ((flag&0x0F) == 6) {
        			mSound.play(7, 0, 10);
        		}
        		else if ((flag&0x0F) == 7) {
        			mSound.play(8, 0, 10);
        		}
        		else if ((flag&0x0F) == 8) {
        			mSound.play(9, 0, 10);
        		}

        		// Only bits 4 to 7 are compared, so 0x10 through 0x50 each pick one action; 0x10
        		// plays sound 3 when sound is on, then does the same welcome-and-submit step as
        		// MOVE code 9.
        		if ((flag&0xF0) == 0x10) {
        			if (playMusicFlag != 0)
        				mSound.play(3, 0, 5);
        			WelcomeActivity.launch(mContext);
                    Log.i("JIANGJIAN","classic score:" + History.getClassicModeScore(mContext));
                    Log.i("JIANGJIAN","time Score:" + History.getTimeModeScore(mContext));
                    LeaderboardCenter.submitScore("YOUR_GAME_ID", "YOUR_CLASSIC_LEADERBOARD_ID", History.getClassicModeScore(mContext));
                    LeaderboardCenter.submitScore("YOUR_GAME_ID", "YOUR_TIME_LEADERBOARD_ID", History.getTimeModeScore(mContext));
        		}
        		else if ((flag&0xF0) == 0x20) {
        			Log.i("JIANGJIAN", "answer the question!");
        			exitApp();
        		}
        		else if ((flag&0xF0) == 0x30) {
        			// 0x30 and 0x40 save 0 or 1 as the leaderboard flag on a new WriteLeaderShow
        			// thread.
        			mShowLeaderFlag = 0;
        			wls = new WriteLeaderShow();
        			wls.start();
        		}
        		else if ((flag&0xF0) == 0x40) {
        			mShowLeaderFlag = 1;
        			wls = new WriteLeaderShow();
        			wls.start();
        		}
        		else if ((flag&0xF0) == 0x50) {
        			// 0x50 opens the store entry for the package named here.
        			openMarket(mContext, "com.melsarix.studio.game.Kaka.pro");
        		}
        		break;
        	}
        	default:
        		break;
        	}
        	// After every event, game modes 3 and 13 hide the ad frame, and all other modes show
        	// it.
        	if ((GL1Lib.nativeGetGameMode() == 3)||(GL1Lib.nativeGetGameMode() == 13))
        	{
        		FruitNinjiaGL1Activity.this.showAd(false);
        	}
        	else
        	{
        		FruitNinjiaGL1Activity.this.showAd(true);
        	}
            return true;
        }
    };

	@Override
	protected void onPause() {
		super.onPause();
		// Music is stopped only when the setting is nonzero.
		if (playMusicFlag != 0)
			mSound.stopMusic(mMusic);
		// GLSurfaceView needs onPause and onResume forwarded so its render thread pauses and
		// resumes with the activity.
		mGLView.onPause();
		Log.i("JIANGJIAN", "Activity onPause");
	}
	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		Log.i("JIANGJIAN", "Activity onResume");
	}
	
	@Override
	protected void onDestroy() {
		Log.i("JIANGJIAN", "Activity onDestroy");
		// Both best scores are read from native code and stored, and the music flag is saved,
		// before sound is released and nativeDone runs as the last native call here.
		History.writeTimeModeScore(this, GL1Lib.nativeGetTimeModeBestScore());
		History.writeClassicModeScore(this, GL1Lib.nativeGetClassicModeBestScore());
		History.writePlayMusic(this, playMusicFlag);
		mSound.releaseMusic(mMusic);
		mSound.release();
		GL1Lib.nativeDone();
		super.onDestroy();
	}

	private GLSurfaceView mGLView;
	/**
	 * Last touch point, updated on DOWN, MOVE and UP, and used as the start of the next scroll
	 * segment.
	 */
	private float x0;
	private float y0;
	public static Sound mSound;
	public static MediaPlayer mMusic;
	private final String TAG = "JIANGJIAN";
	/**
	 * Zero mutes the sounds gated on it; touch-up can set it to any low-nibble value from 0 to 15.
	 */
	public  static int playMusicFlag;
	/**
	 * volatile because LeaderBoardThread reads it from its own thread.
	 */
	public static volatile int mShowHistoryFlag;
	private int st;
	private LeaderBoardThread ldbThread;
	private FrameLayout mLayout;
	private Intent mIntent;
	private Context mContext;
	/**
	 * 0 or 1, set on touch-up and read by WriteLeaderShow.
	 */
	private int mShowLeaderFlag;
	private WriteLeaderShow wls;
}
