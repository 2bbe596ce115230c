/*
 * Drives an OpenGL ES view whose drawing is done in native code through GL1Lib. The renderer
 * decodes PNG assets and raw model resources, passes their bytes to native loaders under fixed
 * integer indices, and hands each frame to nativeRender. Loading happens in two stages:
 * onSurfaceCreated uploads the menu textures and initializes the native environment, then the
 * second onDrawFrame call uploads the remaining textures and 45 model entries. The field
 * mLoadingObjectFlag sequences these stages and a later countdown. The code returned by
 * nativeRender selects sounds, best-score saving through History, and flags on
 * FruitNinjiaGL1Activity.
 */
package com.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.melsarix.studio.game.Kaka.lower.lite.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * As a GLSurfaceView.Renderer, its three on* methods are called on the rendering thread owned by
 * the GLSurfaceView, so every GL1Lib call made here runs on that thread.
 */
class DemoRenderer implements GLSurfaceView.Renderer
{
    private String TAG = "JIANGJIAN";
    private final Context mContext;

    /**
     * Window size passed to native init and resize; captured once, on the first surface creation,
     * and kept ordered so that width is at least height.
     */
    private int mWindowWidth;
    private int mWindowHeight;

    private static final int PIC_NUM = 22;

    /**
     * Texture indices: LoadTexture maps each one to a single asset file and passes the same value
     * to nativeLoadTextureStream. Because they are switch case labels, two constants with the same
     * value would not compile. They are not in declaration order: ABOUTBOARD_QUIT2 is 19, after
     * SCOREBOARD at 16.
     */
    private static final int FRUITBOARD             = 0;
    private static final int MAINBOARD_LOADING      = 1;
    private static final int MAINBOARD_BACKGROUND   = 2;

    private static final int MAINBOARD_MUSICCLOSE   = 3;
    private static final int MAINBOARD_MUSICOPEN    = 4;
    
    private static final int MAINBOARD_FORMCLOSE1    = 5;
    private static final int MAINBOARD_FORMCLOSE2    = 6;    
    private static final int MAINBOARD_BTN_START_UP = 7;
    private static final int MAINBOARD_BTN_START_DOWN = 8; 
    private static final int MAINBOARD_BTN_ABOUT_UP = 9; 
    private static final int MAINBOARD_BTN_ABOUT_DOWN = 10;
    private static final int MAINBOARD_BTN_LEADER_UP  = 11;
    private static final int MAINBOARD_BTN_LEADER_DOWN  = 12;    
     
    private static final int ABOUTBOARD_ABOUT = 13;
    
    private static final int SUBMENUEBOARD = 14;
    
    private static final int ABOUTBOARD_QUIT1 = 15;
    private static final int ABOUTBOARD_QUIT2 = 19;
    
    private static final int SCOREBOARD = 16;
    
    private static final int MAINBOARD_SPRITE_LOGO = 17;
    private static final int MAINBOARD_SPRITE_CHARACTER = 18; 
    private static final int ADSBOARD_ADS = 20;
    private static final int NINJA_LOGO = 21;
    
    /**
     * Static, so it is shared by every instance; onDrawFrame calls nativeRender only while this is
     * false.
     */
    private static boolean sResizeFlag = false;
    /**
     * Loading stage. 0 means no frame drawn yet, 1 means the first frame has run, and 2 means all
     * remaining assets are loaded. 3 is the steady state after that, 4 is a five-tick countdown
     * started by render code 2, and 5 is reached when the countdown ends.
     */
    private int mLoadingObjectFlag;
    
    /**
     * Cached best scores. They are read from History and pushed to native code on surface
     * creation, then refreshed from native code and written back whenever the render code's second
     * nibble is 0x10.
     */
    private int mBestTimeModeScore;
    private int mBestClassicModeScore;
    
    /**
     * Time of the last countdown tick in state 4. It starts at 0, so the first check in state 4
     * fires at once, because the current time minus 0 is far above 1000.
     */
    private long lastTickMillis;    
    /**
     * Ticks counted in state 4; it is set back to 0 when it reaches 5.
     */
    private int secondCounter;
    
    /**
     * The context is kept for asset and raw-resource decoding and for every History read and
     * write.
     */
    public DemoRenderer(Context aContext)
    {
        this.mContext = aContext;
    }

    /**
     * Decodes the asset mapped to aTextureIndex and uploads it to native code under that same
     * index. It returns true only when decoding produced a RawInfo. An index with no case falls to
     * default, so nothing is uploaded and false is returned. The callers in this class ignore the
     * result.
     */
    private boolean LoadTexture(int aTextureIndex)
    {
        boolean status = false;
        ResourceDecoder.RawInfo textureInfo = null;
        switch (aTextureIndex)
        {
		    case FRUITBOARD:
		        textureInfo = ResourceDecoder.decodeAssets(this.mContext, "fruit_high.png");
		        break;
		    case MAINBOARD_LOADING:    
		        textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mainboard_loading.png");
		        break;
		    case MAINBOARD_BACKGROUND:
		        textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mainboard.png");
		        break;

		    case MAINBOARD_MUSICCLOSE:
		        textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mainboard_musicclose.png");
		        break;
		    case MAINBOARD_MUSICOPEN:
		        textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mainboard_musicopen.png");
		        break;

	        case MAINBOARD_FORMCLOSE1:
	            textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mianboard_quit1.png");
	            break;
	        case MAINBOARD_FORMCLOSE2:
	            textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mainboard_quit2.png");
	            break;		        
	        case MAINBOARD_BTN_START_UP:
	            textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mainboard_start1.png");
	            break;
	        case MAINBOARD_BTN_START_DOWN:
	            textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mainboard_start2.png");
	            break;	       
	        case MAINBOARD_BTN_ABOUT_UP:
	            textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mainboard_about1.png");
	            break;	 
	        case MAINBOARD_BTN_ABOUT_DOWN:
	            textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mianboard_about2.png");
	            break;	 	            
	            
	        case MAINBOARD_BTN_LEADER_UP:
                textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mainboard_leader1.png");
                break; 
	        case MAINBOARD_BTN_LEADER_DOWN:
                textureInfo = ResourceDecoder.decodeAssets(this.mContext, "mainboard_leader2.png");
                break;	            
		    case ABOUTBOARD_ABOUT:
		        textureInfo = ResourceDecoder.decodeAssets(this.mContext, "aboutboard_about.png");
		        break; 

            case ABOUTBOARD_QUIT1:
                textureInfo = ResourceDecoder.decodeAssets(this.mContext, "aboutboard_quit1.png");
                break;           

            case ABOUTBOARD_QUIT2:
                textureInfo = ResourceDecoder.decodeAssets(this.mContext, "aboutboard_quit2.png");
                break;            

              
		    case SUBMENUEBOARD:
		        textureInfo = ResourceDecoder.decodeAssets(this.mContext, "sub_menu_high.png");
		        break;
            case ADSBOARD_ADS:
                textureInfo = ResourceDecoder.decodeAssets(this.mContext, "ads.png");
		        break; 
            case SCOREBOARD:
            	textureInfo = ResourceDecoder.decodeAssets(this.mContext, "score_high.png");
                break;

            case MAINBOARD_SPRITE_LOGO:
                textureInfo= ResourceDecoder.decodeAssets(this.mContext, "mainboard_logo.png");
                break;
            case MAINBOARD_SPRITE_CHARACTER:
                textureInfo= ResourceDecoder.decodeAssets(this.mContext, "mainboard_ninjakakatitle.png");
                break;	
            case NINJA_LOGO:
                textureInfo= ResourceDecoder.decodeAssets(this.mContext, "ninja.png");
                break;
            
		    default:    
		        break;  
        }
        // A null RawInfo, from an unmapped index or a failed decode, skips the native upload.
        if (textureInfo != null)
        {
            Log.i(TAG, "Load Texture main_board");
            // Length is passed next to the byte array, and the texture index becomes the native
            // slot for this image.
            GL1Lib.nativeLoadTextureStream (textureInfo.data,textureInfo.length,aTextureIndex);
            status = true;
        }
        return status;
    }


    /**
     * Uploads the 15 textures for the loading and main menu screens: indices 0 to 12 plus 17 and
     * 18. It is called from onSurfaceCreated each time the surface is created.
     */
    private void LoadLoadingTexture() 
    {
       /**
        * load texture used by loading_board.
        */
        LoadTexture(FRUITBOARD);
        // Each call is independent; a failed decode only leaves its own index without an upload.
        LoadTexture(MAINBOARD_LOADING);
        LoadTexture(MAINBOARD_BACKGROUND);
 
        LoadTexture(MAINBOARD_BTN_ABOUT_DOWN);
        LoadTexture(MAINBOARD_BTN_ABOUT_UP);
        LoadTexture(MAINBOARD_BTN_LEADER_DOWN);
        LoadTexture(MAINBOARD_BTN_LEADER_UP);
        
        LoadTexture(MAINBOARD_BTN_START_DOWN);
        LoadTexture(MAINBOARD_BTN_START_UP);
        LoadTexture(MAINBOARD_FORMCLOSE1);
        
        LoadTexture(MAINBOARD_FORMCLOSE2);
        LoadTexture(MAINBOARD_MUSICCLOSE);
        LoadTexture(MAINBOARD_MUSICOPEN);
        LoadTexture(MAINBOARD_SPRITE_LOGO);
        LoadTexture(MAINBOARD_SPRITE_CHARACTER);

    }
            

    /**
     * Uploads the other seven texture indices (13 to 16 and 19 to 21), so together with
     * LoadLoadingTexture every index from 0 to 21 is loaded once. It then loads the model
     * resources. onDrawFrame calls it only once, in the frame where mLoadingObjectFlag is 1.
     */
    private void LoadAllTextures()
    {   
       /**
        * load texture used by the game. excluding loading_board.
        */
        LoadTexture(SUBMENUEBOARD);
        LoadTexture(SCOREBOARD);
        LoadTexture(ABOUTBOARD_ABOUT);
        LoadTexture(ABOUTBOARD_QUIT1);
        LoadTexture(ABOUTBOARD_QUIT2);
        LoadTexture(ADSBOARD_ADS);
        LoadTexture(NINJA_LOGO);
 
        /** 
         * load fruit models: id, piece type and juice colour.
         */
        int mTextureId = 0;
        // Each model call passes the decoded bytes, an id that rises by one per call from 0 to 44,
        // a type for the resource's place in its group of three, and three colour bytes. The
        // colour is set at the first call of each group and reused for the next two.
        int mTextureType =1;
        // Java bytes are signed, so -1 here has the bit pattern 0xFF.
        byte red=-1;
        byte green=0;
        byte blue=0;
        ResourceDecoder.RawInfo fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.watermelon1);	
        // If the first resource fails to decode, the whole block is skipped and no model at all is
        // loaded.
        if (fruitInfo != null)
        {
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            // Clears the array reference held by fruitInfo after the native call, before fruitInfo
            // is reassigned to the next decoded resource.
            fruitInfo.data=null;
            
            mTextureId =1;
            mTextureType =2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.watermelon2);    
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data=null;        
            
            mTextureId =2;
            mTextureType =3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.watermelon3);    
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue); 
            fruitInfo.data=null;      
            
            // A new group starts here with ids 3 to 5 and its own colour; the same three-step
            // pattern repeats up to id 35.
            mTextureId = 3;
            mTextureType=1;
            red=-1;
            green=-6;
            blue=0;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.pawpaw1);    
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            fruitInfo.data=null;
            
            mTextureId =4;
            mTextureType =2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.pawpaw2);    
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data=null;        
            
            mTextureId =5;
            mTextureType =3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.pawpaw3);    
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);       
            fruitInfo.data=null;
            
            //tomato
            mTextureId = 6;
            mTextureType=1;
            red=-1;
            green=0;
            blue=0;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.tomato1);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            fruitInfo.data = null;
            
            mTextureId = 7;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.tomato2);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;
            
            mTextureId = 8;
            mTextureType = 3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.tomato3);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;  
            
            mTextureId = 9;
            mTextureType=1;
            red=-21;
            green=-6;
            blue=-86;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.hami_melon1);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            fruitInfo.data = null;
            
            mTextureId = 10;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.hami_melon2);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;
            
            mTextureId = 11;
            mTextureType = 3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.hami_melon3);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;       
            
            mTextureId = 12;
            mTextureType=1;
            red=-1;
            green=-6;
            blue=0;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.yellow_peach1);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            fruitInfo.data = null;
            
            mTextureId = 13;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.yellow_peach2);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;
            
            mTextureId = 14;
            mTextureType = 3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.yellow_peach3);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;    
            
            mTextureId = 15;
            mTextureType=1;
            red=-1;
            green=-1;
            blue=-6;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.cokernut1);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            fruitInfo.data = null;
            
            mTextureId = 16;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.cokernut2);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;
            
            mTextureId = 17;
            mTextureType = 3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.cokernut3);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;    
            
            mTextureId = 18;
            mTextureType=1;
            red=-16;
            green=-6;
            blue=100;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.lemon1);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            fruitInfo.data = null;
            
            mTextureId = 19;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.lemon2);   
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;
            
            mTextureId = 20;
            mTextureType = 3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.lemon3);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;  
            
            mTextureId = 21;
            mTextureType=1;
            red=-1;
            green=-1;
            blue=-6;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.mangosteen1);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            fruitInfo.data = null;
            
            mTextureId = 22;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.mangosteen2);   
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;
            
            mTextureId = 23;
            mTextureType = 3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.mangosteen3);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;          
            
            mTextureId = 24;
            mTextureType=1;
            red=0;
            green=0;
            blue=0;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.banana1);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            fruitInfo.data = null;
            
            mTextureId = 25;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.banana2);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;
            
            mTextureId = 26;
            mTextureType = 3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.banana3);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;         
            
            mTextureId = 27;
            mTextureType=1;
            red=-1;
            green=-1;
            blue=0;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.pineapple1);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            fruitInfo.data = null;
            
            mTextureId = 28;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.pineapple2);   
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;
            
            mTextureId = 29;
            mTextureType = 3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.pineapple3);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;          

            mTextureId = 30;
            mTextureType=1;
            red=-76;
            green=-1;
            blue=-116;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.carambola1);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            fruitInfo.data = null;
            
            mTextureId = 31;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.carambola2);   
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;
            
            mTextureId = 32;
            mTextureType = 3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.carambola3);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;          
            
            mTextureId = 33;
            mTextureType=1;
            red=-1;
            green=-46;
            blue=0;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.orange1);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            fruitInfo.data = null;
            
            mTextureId = 34;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.orange2);   
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;
            
            mTextureId = 35;
            mTextureType = 3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.orange3);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;          
            
            /**
             *load sprite:bomb
             */
            mTextureId = 36;
            // Ids 36 to 38 decode R.raw.bomb once per id, with types 1, 2 and 2, and the array
            // reference is cleared only after the third call.
            mTextureType=1;
            red=-1;
            green=-46;
            blue=0;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.bomb);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            
            mTextureId = 37;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.bomb);   
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            
            mTextureId = 38;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.bomb);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;        
            
            /**
             *load sprite:ghost
             */
            mTextureId = 39;
            // Ids 39 to 41 follow the same pattern with R.raw.ghost: types 1, 2, 2, and the
            // reference is cleared after the last call.
            mTextureType=1;
            red=-1;
            green=-46;
            blue=0;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.ghost);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            
            mTextureId = 40;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.ghost);   
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            
            mTextureId = 41;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.ghost);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;    
            
            /**
             *load sprite:pumpkin
             */
            mTextureId = 42;
            // Ids 42 to 44 use three separate pumpkin resources with types 1, 2 and 3; they are
            // the last model entries loaded.
            mTextureType=1;
            red=-1;
            green=-46;
            blue=0;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.pumpkin1);        
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);        
            
            mTextureId = 43;
            mTextureType = 2;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.pumpkin2);   
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            
            mTextureId = 44;
            mTextureType = 3;
            fruitInfo = ResourceDecoder.decodeRaw(this.mContext, R.raw.pumpkin3);
            GL1Lib.nativeLoadFruit(fruitInfo.data,mTextureId,mTextureType,red, green, blue);
            fruitInfo.data = null;    
        }
    }
       
    /**
     * On the first creation (flag 0) it copies the size from DemoGLSurfaceView's static fields and
     * swaps the two if height exceeds width; later creations reuse the stored size. It then
     * uploads the menu textures and initializes the native environment with that size. Next it
     * loads the loading sprite and hands both stored best scores to native code.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        if (mLoadingObjectFlag == 0)
        {
            mWindowWidth = DemoGLSurfaceView.mwidth;
            mWindowHeight = DemoGLSurfaceView.mheight;
            if (mWindowHeight > mWindowWidth)
            {
                // XOR swap with no temporary. For width 480 and height 800, the three steps leave
                // width 800 and height 480. It works because the two operands are different
                // fields.
                mWindowWidth = mWindowWidth ^ mWindowHeight;
                mWindowHeight = mWindowWidth ^ mWindowHeight;
                mWindowWidth = mWindowWidth ^ mWindowHeight;
            }
           
        }

        // This runs on every surface creation, even when the flag is past 1, while LoadAllTextures
        // runs only once from onDrawFrame. After a later re-creation, only these 15 indices are
        // uploaded again here.
        LoadLoadingTexture();
        
        GL1Lib.nativeInitGLEnvironment(mWindowWidth, mWindowHeight);
        
        GL1Lib.nativeLoadLoadingSprite();

        /*
         * read best scores from History
         */
        mBestTimeModeScore = History.getTimeModeScore(mContext);
        // Seeds native code with the stored records; onDrawFrame later reads them back from native
        // code and saves them.
        GL1Lib.nativeSetTimeModeBestScore(mBestTimeModeScore);
        mBestClassicModeScore = History.getClassicModeScore(mContext);
        GL1Lib.nativeSetClassicModeBestScore(mBestClassicModeScore);
        Log.i(TAG,"GL1View onSurfaceCreated,mLoadingObjectFlag=" + mLoadingObjectFlag
                  + "width=" + mWindowWidth + "height=" + mWindowHeight);
    }

    /**
     * The w and h arguments are ignored; native resize always receives the size captured at first
     * creation, with width at least height.
     */
    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
        GL1Lib.nativeResize(mWindowWidth, mWindowHeight);
        Log.i(TAG, "GL1View onSurfaceChanged...");
    }

    /**
     * Advances the loading stage and renders. Frame 1 moves 0 to 1 and renders. Frame 2 loads
     * everything, sets the flag to 2 and does not render. Frame 3 renders and moves 2 to 3 with a
     * sound. Afterwards render codes can start the countdown in state 4, which ends in state 5.
     */
    public void onDrawFrame(GL10 gl)
    {
        // The flag is set to 2 before the long load, so this branch cannot run twice. No
        // nativeRender call is made in this frame.
        if (mLoadingObjectFlag == 1)
        {
            mLoadingObjectFlag = 2;
            LoadAllTextures();
            GL1Lib.nativeGetRun();
            GL1Lib.nativeInitGLObjects();
            GL1Lib.nativeSetRun();
        }
        else
        {
            // In the very first frame, looping background music starts when playMusicFlag is
            // non-zero. The stage moves to 1 and the same call continues on to render.
            if (mLoadingObjectFlag == 0)
            {
                if (FruitNinjiaGL1Activity.playMusicFlag != 0)
                {
                    FruitNinjiaGL1Activity.mSound.playMusic(FruitNinjiaGL1Activity.mMusic, true);
                    Log.i(TAG,"play background music!");
                }
                mLoadingObjectFlag = 1;
            }
            
            if (sResizeFlag != true)
            {
                // The low four bits and the next four bits of the code are tested separately. For
                // example, 0x13 gives low nibble 3, which plays sound 4, and second nibble 0x10,
                // which saves both best scores.
                int renderCode = GL1Lib.nativeRender();
                if ((renderCode & 0xf) == 0x1)
                {
                    // 100 / 20 is integer division giving 5, the third argument used by every play
                    // call in this method.
                    if (FruitNinjiaGL1Activity.playMusicFlag != 0)
                        FruitNinjiaGL1Activity.mSound.play(5, 0, 100 / 20);
                }
                // Low nibble 2 starts the countdown; if the stage is already 4, the tick counter
                // just continues.
                if ((renderCode & 0xf) == 0x2) 
                    mLoadingObjectFlag = 4;
                if ((renderCode & 0xf) == 0x3)
                {
                    if (FruitNinjiaGL1Activity.playMusicFlag != 0)
                        FruitNinjiaGL1Activity.mSound.play(4, 0, 100 / 20);
                }
                // At most one of these three branches runs per frame; a second nibble of 0 or 0x40
                // to 0xf0 triggers nothing here.
                if ((renderCode & 0xf0) == 0x10) 
                {
                    /** 
                     * write best scores to History.
                     */
                    mBestTimeModeScore    = GL1Lib.nativeGetTimeModeBestScore();
                    // Both scores are read from native code and written to History each time,
                    // without comparing them with the stored values.
                    History.writeTimeModeScore(mContext, mBestTimeModeScore);
                    mBestClassicModeScore = GL1Lib.nativeGetClassicModeBestScore();
                    History.writeClassicModeScore(mContext, mBestClassicModeScore);
                }
                else if ((renderCode & 0xf0) == 0x20)
                {
                    // Only sets the activity's static flag; acting on it is left to
                    // FruitNinjiaGL1Activity.
                    FruitNinjiaGL1Activity.mShowHistoryFlag = 1;
                }
                else if ((renderCode & 0xf0) == 0x30)
                {
                    // Game mode 8 is set only when the stored leader flag equals 1; otherwise this
                    // code does nothing.
                    if (History.getLeaderflag(mContext) == 1)
                    {
                        GL1Lib.nativeSetGameMode(8);
                    }
                }
            }

            // Stage 2 exists only in the frame after loading. It moves to 3 and plays sound 4
            // once, and from then on frames only render and react to render codes.
            if (mLoadingObjectFlag == 2)
            {
                mLoadingObjectFlag = 3;
                if (FruitNinjiaGL1Activity.playMusicFlag != 0)
                    FruitNinjiaGL1Activity.mSound.play(4, 0, 100 / 20);
            }
            if (mLoadingObjectFlag == 4)
            {
                // Because of Math.abs, a backward clock jump of 1000 ms or more also counts as a
                // tick. lastTickMillis is never reset, so a later countdown ticks at once only if
                // at least a second has passed since the last tick.
                if (Math.abs(System.currentTimeMillis() - lastTickMillis) >= 1000) 
                {
                	if (FruitNinjiaGL1Activity.playMusicFlag != 0)
                        FruitNinjiaGL1Activity.mSound.play(6, 0, 100 / 20);
                    lastTickMillis = System.currentTimeMillis();
                    secondCounter++;
                }
                // With the first tick immediate and the rest at least 1000 ms apart, the fifth
                // tick comes at least about four seconds in. The stage then becomes 5, where
                // frames only render until render code 2 starts a new countdown.
                if (secondCounter == 5) 
                {
                    secondCounter = 0;
                    mLoadingObjectFlag = 5;
                }
            }                    
        }
    }

    
}
