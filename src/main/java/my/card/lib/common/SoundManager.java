/*
 * Plays short sounds through two SoundPools. The first holds six raw resources loaded in the
 * constructor and indexed by the SOUNDPOOLSND_ constants. The second loads asset files on demand
 * by file name and caches their sample IDs in mSoundPoolMap2. getInstance shares one instance, and
 * destroy releases both pools and clears that instance, so the next getInstance call builds a new
 * one.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import java.util.HashMap;

import my.card.lib.R;

public class SoundManager {
    private SoundPool mSoundPool;
    private static SoundManager mSoundManager;
    public SoundPool mSoundPool2;
    public boolean isSoundTurnedOff = false;
    
    /**
     * A cached file plays at once; a new file is loaded and played by the load-complete listener
     * once it is ready. Returns the sample ID, not a stream ID, or -1 when the asset cannot be
     * opened or loaded.
     */
    public int playSound2(Context c, String fileName_not_id){
	int sid;
	try{
	    if (mSoundPoolMap2.containsKey(fileName_not_id))
	    {
		sid = mSoundPoolMap2.get(fileName_not_id);
		 mSoundPool2.play(sid, 1f, 1f,
				 1,
 			     0,
				1.0f);
	    }
	    else
	    {
		AssetFileDescriptor afd = c.getAssets().openFd(fileName_not_id);
		
		// Too many sounds loaded: start over with a fresh pool
		if (mSoundPoolMap2.size()>MaxSounds2){
		    mSoundPool2.release();
		    mSoundPool2 = null;
		    mSoundPoolMap2.clear();
		}
		
		// Null on first use and after a reset, so the pool and its listener are created lazily
		// here.
		if (mSoundPool2==null) {
		    mSoundPool2 = CreateSoundPool(MaxSounds2); 
		    // Play each sound as soon as it has finished loading
		    mSoundPool2.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
		      @Override
		      public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		         mSoundPool2.play(sampleId, 1f, 1f,
				 1,
 			     0,
				1.0f);
		      }
		    });
		}
		
		sid = mSoundPool2.load(afd, 1);
		// The descriptor is closed once load has been called.
		afd.close();
		mSoundPoolMap2.put(fileName_not_id, sid);		    
	    }
	}
	catch(Exception e){
	    Log.e("playSound2()", e.getMessage());
	    sid = -1;
	}
	
	return sid;
    }
    
    HashMap<String, Integer> mSoundPoolMap2 = new HashMap<String, Integer>();
    int MaxSounds2 = 10;
    
    public int curPlayStreamID = 0;
    /**
     * The maximum number of simultaneous streams for the fixed pool.
     */
    public static final int maxSounds = 6;
    
    public static int SOUNDPOOLSND_PRESS_BTN = 0;
    public static int SOUNDPOOLSND_TURN_PAGE = 1;
    public static int SOUNDPOOLSND_DIALOG_ENTER = 2;
    public  static int SOUNDPOOLSND_APP_START = 3;
    public static int SOUNDPOOLSND_Fun_ONPEN = 4;
    public static int SOUNDPOOLSND_YA = 5;

    private SparseArray<Integer> mSoundPoolMap;

    public SoundManager(Context mContext)
    {
        mSoundPool = CreateSoundPool(maxSounds);
        mSoundPoolMap = new SparseArray<Integer>();
        mSoundPoolMap.put(SOUNDPOOLSND_PRESS_BTN, mSoundPool.load(mContext,R.raw.press_button, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_TURN_PAGE, mSoundPool.load(mContext,R.raw.next3, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_DIALOG_ENTER, mSoundPool.load(mContext,R.raw.swish1, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_APP_START, mSoundPool.load(mContext,R.raw.app_start, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_Fun_ONPEN, mSoundPool.load(mContext,R.raw.fun_open, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_YA, mSoundPool.load(mContext,R.raw.ya, 1));
    }

    public static SoundManager getInstance(Context context) 
    {
        if (mSoundManager == null) 
        {
            mSoundManager = new SoundManager(context);
        }
        return mSoundManager;
    }

    public int playSound(int index) {
    	// Returns -1 when muted; otherwise it records the stream ID so that stopSound stops the
    	// most recent sound.
    	if (isSoundTurnedOff) return -1;
        curPlayStreamID = mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 1, 0, 1);
        return curPlayStreamID;
    }
    
    public void stopSound(){
        mSoundPool.stop(curPlayStreamID);
    }

    /**
     * Acts on the static instance rather than on this, then clears it.
     */
    public  void destroy()
    {
        if (mSoundManager != null){
            //clean up.remove all sounds
            if (mSoundManager.mSoundPool != null){
                   mSoundManager.mSoundPool.release();
                   mSoundManager.mSoundPool = null;
                   mSoundManager.mSoundPoolMap = null; 
            }

            if (mSoundManager.mSoundPool2 != null){
//        	clean up.remove all sounds
                   mSoundManager.mSoundPool2.release();
                   mSoundManager.mSoundPool2 = null;
                   mSoundManager.mSoundPoolMap2 = null; 
            }
        }
       mSoundManager = null;
    }
    
    /**
     * API 21 and later use SoundPool.Builder; older versions use the constructor on STREAM_MUSIC.
     */
    SoundPool CreateSoundPool(int MaxStreams){
    	SoundPool sp;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
    	{
    		sp = new SoundPool.Builder().setMaxStreams(MaxStreams).build();
    	}
    	else
    	{
    		sp = new SoundPool(MaxStreams, AudioManager.STREAM_MUSIC,1);
    	}
    	
    	return sp;
    }
}
