/*
 * Bridges game scripts to the Yandex Metrica analytics and Yandex Mobile Ads libraries, which the
 * game calls through the public methods here. Analytics calls pass straight through. The
 * interstitial must be created with initInterstitial before any load or show call does anything.
 * Banner calls record the requested size on the calling thread, then post work to
 * RunnerActivity.ViewHandler that builds, places, hides or destroys the single banner view held in
 * mAdView. Both listeners turn each ad callback into an asynchronous ds-map event sent back to the
 * runner, keyed "yandex_interstitial" or "yandex_banner".
 */
package com.velnofen.pics;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;
import com.yandex.mobile.ads.MobileAds;
import com.yoyogames.runner.RunnerJNILib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class yandex extends RunnerSocial {

	private static final int EVENT_OTHER_SOCIAL  = 70;
	 
 	
	private InterstitialAd mInterstitialAd;
	
	/**
	 * Passes the event name and the raw JSON text to Metrica unchanged; the string is not parsed
	 * or checked here.
	 */
	public void reportEvent_ext ( String name, String jsn_params )
	{
		Log.i("yoyo", "metrica report event ext "+name+":" + jsn_params);
		YandexMetrica.reportEvent(name, jsn_params);
	}

	public void reportEvent ( String name )
	{
		Log.i("yoyo", "metrica report event " + name);
		YandexMetrica.reportEvent(name);
	}
 
	
    public void setLogging(double enable) 
    {
    	// Any positive value turns SDK logging on, for example 1.0; zero or a negative value turns
    	// it off.
    	MobileAds.enableLogging(enable > 0);
    }
    
    
    
    public void initInterstitial(final String blockId)
    {
    	// Only the first call creates the ad, so a later call with a different blockId is ignored
    	// and the first block id stays in use.
    	if (mInterstitialAd == null)
    	{
    		mInterstitialAd = new InterstitialAd(RunnerActivity.CurrentActivity);
            mInterstitialAd.setBlockId(blockId);
    	}
    }

    public void loadInterstitial()
    {
    	// Before initInterstitial this does nothing, and no event is sent back to the game.
    	if (mInterstitialAd != null)
    	{
	        final AdRequest adRequest = new AdRequest.Builder().build();
	        // The listener is attached on every load, so each load's results reach
	        // sendInterstitialEvent.
	        mInterstitialAd.setInterstitialEventListener(mInterstitialEventListener);
			mInterstitialAd.loadAd(adRequest);
    	}
    }

    public void loadInterstitial(final String adfParJSON)
    {
    	if (mInterstitialAd != null)
    	{
	        // Every top-level JSON value is read as a string. If the text fails to parse, the loop
	        // stops at the failure and the request is still sent with whatever pairs were
	        // collected, possibly none.
	        final Map<String, String> parameters = new HashMap<String, String>();
	        try {
		        JSONObject pars = new JSONObject(adfParJSON);
		        // names() gives null for an empty object, so "{}" ends in the catch block and the
		        // request goes out with no parameters.
		        JSONArray ks = pars.names();
		        for(int ii = 0; ii < ks.length(); ii++) { 
		        	String key = ks.getString(ii);		        
		        	parameters.put(key, pars.getString(key)); 
		        }
	        } catch (Exception e) { }
	        final AdRequest adRequest = AdRequest.builder().withParameters(parameters).build();
	        mInterstitialAd.setInterstitialEventListener(mInterstitialEventListener);
			mInterstitialAd.loadAd(adRequest);
    	}
    }

    public Boolean isLoadedInterstitial()
    {

    	// Gives false both before initInterstitial and while an ad is still loading.
    	return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }
 
    public void showInterstitial()
    {
       	if (mInterstitialAd != null)
    	{
			// show() is posted to the UI thread, so the call returns before the ad appears;
			// success or failure arrives later as an event.
			RunnerActivity.ViewHandler.post(new Runnable() {
				public void run() {
		        	mInterstitialAd.show();
				}
			});
    	} 
    }
  
    /**
     * Each callback forwards only its own name; the AdRequestError detail is not passed on.
     */
    private InterstitialEventListener mInterstitialEventListener = new InterstitialEventListener.SimpleInterstitialEventListener() {
        @Override
        public void onInterstitialLoaded() {
        	yandex.this.sendInterstitialEvent("onInterstitialLoaded");
        }

        @Override
        public void onInterstitialFailedToLoad(AdRequestError error) {
        	yandex.this.sendInterstitialEvent("onInterstitialFailedToLoad");
        }

        @Override
        public void onAdLeftApplication() {
        	yandex.this.sendInterstitialEvent("onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
        	yandex.this.sendInterstitialEvent("onAdOpened");
        }

        @Override
        public void onAdClosed() {
        	yandex.this.sendInterstitialEvent("onAdClosed");
        }
        
        @Override
        public void onInterstitialDismissed() {
        	yandex.this.sendInterstitialEvent("onInterstitialDismissed");
        }

        @Override
        public void onInterstitialShown() {
        	yandex.this.sendInterstitialEvent("onInterstitialShown");
        }
        
        
    };
    
    private void sendInterstitialEvent ( String evt )
	{
	    // Builds a one-entry map holding the event name and raises it as an asynchronous event of
	    // type EVENT_OTHER_SOCIAL.
	    int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
	    RunnerJNILib.DsMapAddString(dsMapIndex, "yandex_interstitial", evt);
	    RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
	}
    
 
    
    /* Баннеры */ 
    
	static final int BANNER_LEFT	= 0x00000001;
	/**
	 * Position flags combine as bits: bits 1 and 2 set the horizontal place, and BANNER_CENTER is
	 * both of them together. BANNER_BOTTOM (4) can be OR-ed with any of them.
	 */
	static final int BANNER_RIGHT	= 0x00000002;
	static final int BANNER_CENTER	= 0x00000003;
 	static final int BANNER_BOTTOM	= 0x00000004;

    /**
     * Holds at most one banner. Each addBanner replaces it and removeBanner clears it, and it is
     * only touched inside runnables posted to the UI thread.
     */
    private AdView mAdView;
	private int BannerXPos;
	private int BannerYPos;
    
	/**
	 * Written on the caller's thread. The posted runnable reads the local copy instead, so a later
	 * call cannot change a banner still waiting to be built.
	 */
	private AdSize size;
	
    public void addBanner(final String blockId,double szBanner, double hvPos)
    {

    	// варианты размеров
    	size = AdSize.BANNER_320x50;
    	// Casting truncates toward zero, so 2.9 selects size 2 and a position of 5.0 becomes 5.
    	int pos = (int)hvPos;
    	int sz = (int)szBanner;
    	switch(sz)
    	{
    		case 0:
    			size = AdSize.BANNER_320x50;
    			break;
    		case 1:
    			size = AdSize.BANNER_320x100;
    			break;
    		case 2:
    			size = AdSize.BANNER_300x250;
    			break;
    		case 3:
    			size = AdSize.BANNER_300x300;
    			break;
    		case 4:
    			size = AdSize.BANNER_240x400;
    			break;
    		case 5:
    			size = AdSize.BANNER_400x240;
    			break;
    		case 6:
    			size = AdSize.BANNER_728x90;
    			break;
    		// An unknown size such as 7 or -1 returns before anything is posted, so any banner
    		// already shown stays as it is.
    		default:
    			Log.w("yoyo", "YandexMobileAds invalid banner size."); 
    			return;
    	}
    	
		// This runs later on the UI thread, so it builds the banner at the size chosen here.
		final AdSize bannerSize = size;
		RunnerActivity.ViewHandler.post(new Runnable() {
			public void run() {
            	
		    	// If the layout has no view with id ad, the old banner is still destroyed below
		    	// but no new one is created.
		    	AbsoluteLayout vg = RunnerActivity.CurrentActivity.findViewById(R.id.ad);
	            
	            // Removing and destroying the old view first keeps only one banner in the
	            // container.
	            if (mAdView != null) 
	            {    		
	        		if (vg != null) vg.removeView(mAdView);
	            	mAdView.destroy();
	                mAdView = null;
	               
	            }

	            if (vg != null)
	            {
	                mAdView = new AdView(RunnerActivity.CurrentActivity);
	        		mAdView.setBlockId(blockId);
	        		mAdView.setAdSize(bannerSize);
	        		mAdView.setAdEventListener(mAdEventListener);
	        		// The view is added before its position is computed, so its size comes from
	        		// the chosen AdSize rather than from a measured layout.
	        		vg.addView(mAdView);
	                final AdRequest adRequest = new AdRequest.Builder().build();
	        		mAdView.loadAd(adRequest);

	        		int x = 0; 
	        		int y = 0; 

	        		// Both horizontal bits set, or neither, means centre. For example 0 gives
	        		// top-centre, 4 gives bottom-centre, 1 gives left, and 2 gives right.
	        		if (((pos & BANNER_CENTER) == BANNER_CENTER)||((pos & BANNER_CENTER) == 0))
	        		{
	        			Log.i("yoyo", "Banner hpos center"); 
	                	// For example, with a 1080 px container and a 960 px banner, x = 540 - 480
	                	// = 60.
	                	x = (vg.getWidth() / 2) - (mAdView.getAdSize().getWidthInPixels(RunnerActivity.CurrentActivity) / 2);
	        		}
	        		else if ((pos & BANNER_LEFT) == BANNER_LEFT)
	        		{
	        			Log.i("yoyo", "Banner hpos left"); 
	        			x = 0;
	        		}
	        		else if ((pos & BANNER_RIGHT) == BANNER_RIGHT)
	        		{
	        			Log.i("yoyo", "Banner hpos right"); 
	        			// Right-aligned: with a 1080 px container and a 960 px banner, x = 120.
	        			x = vg.getWidth() - (mAdView.getAdSize().getWidthInPixels(RunnerActivity.CurrentActivity));
	        		}
	        		
	        		// если нужно верх или низ
	        		if ((pos & BANNER_BOTTOM) == BANNER_BOTTOM)
	        		{
	        			// The banner's bottom edge meets the container's bottom edge. With a 1920
	        			// px container and a 150 px banner height, y = 1770.
	        			y = vg.getHeight() - (mAdView.getAdSize().getHeightInPixels(RunnerActivity.CurrentActivity));
	        		}
	        		else
	        		{
	        			y = 0;
	        		}
	        		
	                // Only x and y place the banner; the width and height wrap the ad view's own
	                // content.
	                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
	                	    ViewGroup.LayoutParams.WRAP_CONTENT,
	                	    ViewGroup.LayoutParams.WRAP_CONTENT,
	                	    x,y);

	                mAdView.setLayoutParams(params);
	                
	            	// requestLayout makes the container apply the new absolute position.
	            	mAdView.requestLayout();
	            }
            }
        });
    }

    /**
     * Works like the other addBanner, except the targeting JSON is parsed inside the UI-thread
     * runnable and sent with the banner request.
     */
    public void addBanner(final String blockId, final String adfParJSON,double szBanner, double hvPos)
    {

    	// варианты размеров
    	size = AdSize.BANNER_320x50;
    	int pos = (int)hvPos;
    	int sz = (int)szBanner;
    	switch(sz)
    	{
    		case 0:
    			size = AdSize.BANNER_320x50;
    			break;
    		case 1:
    			size = AdSize.BANNER_320x100;
    			break;
    		case 2:
    			size = AdSize.BANNER_300x250;
    			break;
    		case 3:
    			size = AdSize.BANNER_300x300;
    			break;
    		case 4:
    			size = AdSize.BANNER_240x400;
    			break;
    		case 5:
    			size = AdSize.BANNER_400x240;
    			break;
    		case 6:
    			size = AdSize.BANNER_728x90;
    			break;
    		default:
    			Log.w("yoyo", "YandexMobileAds invalid banner size."); 
    			return;
    	}
    	
		final AdSize bannerSize = size;
		RunnerActivity.ViewHandler.post(new Runnable() {
			public void run() {
            	
		    	AbsoluteLayout vg = RunnerActivity.CurrentActivity.findViewById(R.id.ad);
	            
	            if (mAdView != null) 
	            {    		
	        		if (vg != null) vg.removeView(mAdView);
	            	mAdView.destroy();
	                mAdView = null;
	               
	            }

	            if (vg != null)
	            {
	                mAdView = new AdView(RunnerActivity.CurrentActivity);
	        		mAdView.setBlockId(blockId);
	        		mAdView.setAdSize(bannerSize);
	        		mAdView.setAdEventListener(mAdEventListener);
	        		vg.addView(mAdView);
	        		
	            	// Parsing follows the same rules as loadInterstitial(String): values are read
	            	// as strings, and a parse failure still sends the pairs collected so far.
	            	final Map<String, String> parameters = new HashMap<String, String>();
	    	        try {
	    		        JSONObject pars = new JSONObject(adfParJSON);
	    		        JSONArray ks = pars.names();
	    		        for(int ii = 0; ii < ks.length(); ii++) { 
	    		        	String key = ks.getString(ii);		        
	    		        	parameters.put(key, pars.getString(key)); 
	    		        }
	    	        } catch (Exception e) { }
	    	        final AdRequest adRequest = AdRequest.builder().withParameters(parameters).build();
	    	        
	        		mAdView.loadAd(adRequest);

	        		int x = 0; 
	        		int y = 0; 

	        		// Same placement rules as the other addBanner, without the position log lines.
	        		if (((pos & BANNER_CENTER) == BANNER_CENTER)||((pos & BANNER_CENTER) == 0))
	        		{
	                	x = (vg.getWidth() / 2) - (mAdView.getAdSize().getWidthInPixels(RunnerActivity.CurrentActivity) / 2);
	        		}
	        		else if ((pos & BANNER_LEFT) == BANNER_LEFT)
	        		{
	        			x = 0;
	        		}
	        		else if ((pos & BANNER_RIGHT) == BANNER_RIGHT)
	        		{
	        			x = vg.getWidth() - (mAdView.getAdSize().getWidthInPixels(RunnerActivity.CurrentActivity));
	        		}
	        		
	        		// если нужно верх или низ
	        		if ((pos & BANNER_BOTTOM) == BANNER_BOTTOM)
	        		{
	        			y = vg.getHeight() - (mAdView.getAdSize().getHeightInPixels(RunnerActivity.CurrentActivity));
	        		}
	        		else
	        		{
	        			y = 0;
	        		}

	                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
	                	    ViewGroup.LayoutParams.WRAP_CONTENT,
	                	    ViewGroup.LayoutParams.WRAP_CONTENT,
	                	    x,y);

	                mAdView.setLayoutParams(params);
	            	mAdView.requestLayout();
	            }
            }
        });
    }

    
    /**
     * Runs on the UI thread and does nothing if no banner exists, so calling it twice is harmless.
     */
    public void removeBanner()
    {
		RunnerActivity.ViewHandler.post(new Runnable() {
			public void run() {
		        if (mAdView != null) 
		        {
		        	AbsoluteLayout vg = RunnerActivity.CurrentActivity.findViewById(R.id.ad);
		        	
		    		if (vg != null) vg.removeView(mAdView);
		        	
		        	if (mAdView != null)
		        	{
			        	mAdView.destroy();
			            mAdView = null;
		        	}
		            
		        }    
			}
		});

    }
    
    public void setVisible(double visValue)
    {
		// INVISIBLE hides the banner but keeps its place in the layout, and the view stays alive
		// so it can be shown again without reloading.
		RunnerActivity.ViewHandler.post(new Runnable() {
			public void run() {
                if (mAdView != null) 
                {
                	// Positive values show the banner; zero or negative values hide it.
                	if (visValue > 0)
                		mAdView.setVisibility(View.VISIBLE);
                	else
                		mAdView.setVisibility(View.INVISIBLE);
                }
			}
		});

    }
    
    private AdEventListener.SimpleAdEventListener mAdEventListener = new AdEventListener.SimpleAdEventListener() {
        @Override
        public void onAdLoaded() {
        	yandex.this.sendBannerEvent("onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(AdRequestError error) {
            // The error code is only logged; the game receives the plain "onAdFailedToLoad" name
            // without the code.
            switch(error.getCode()) {
                case AdRequestError.Code.NO_FILL:
                    Log.i("yoyo","AdRequestError.Code.NO_FILL");
                    break;
                case AdRequestError.Code.INTERNAL_ERROR:
                    Log.i("yoyo","AdRequestError.Code.INTERNAL_ERROR");
                    break;
                case AdRequestError.Code.INVALID_REQUEST:
                    Log.i("yoyo","AdRequestError.Code.INVALID_REQUEST");
                    break;
                case AdRequestError.Code.NETWORK_ERROR:
                    Log.i("yoyo","AdRequestError.Code.NETWORK_ERROR");
                    break;
                case AdRequestError.Code.SYSTEM_ERROR:
                    Log.i("yoyo","AdRequestError.Code.SYSTEM_ERROR");
                    break;
                default:
                    Log.i("yoyo", "DEFAULT ERROR");
                    break;
            }              
        	yandex.this.sendBannerEvent("onAdFailedToLoad");
        }

        @Override
        public void onAdLeftApplication() {
        	yandex.this.sendBannerEvent("onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
        	yandex.this.sendBannerEvent("onAdOpened");
        }

        @Override
        public void onAdClosed() {
        	yandex.this.sendBannerEvent("onAdClosed");
        }
    };
    
    /**
     * Same as sendInterstitialEvent but under the key "yandex_banner", so game code can tell
     * banner events from interstitial events of the same event type.
     */
    private void sendBannerEvent ( String evt )
	{
	    int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
	    RunnerJNILib.DsMapAddString(dsMapIndex, "yandex_banner", evt);
	    RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
	}
    
}
