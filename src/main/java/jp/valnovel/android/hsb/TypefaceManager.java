/*
 * Provides one shared Typeface loaded from a bundled font asset chosen by the device language. The
 * first getInstance call builds it from the context it is given, and later calls return that same
 * instance whatever context they pass. Any other language, or a null first context, leaves
 * getTypeface returning null.
 */
package jp.valnovel.android.hsb;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.Locale;

import jp.valnovel.android.hsb.util.MATLog;

public class TypefaceManager {
	private static TypefaceManager mInstance = null;
	private Typeface mTypeface;
	private TypefaceManager(Context context){
		mTypeface = null;
		MATLog.d("", "TypefaceManager-init");
		if (context != null) {
			//TypefaceにHelve and HiraKakuを適用する。
	    	Resources res = context.getResources();
	    	Configuration conf = res.getConfiguration();
	    	Locale currentLocale = conf.locale;	
	    	// Only language codes are compared, so any English locale, such as en_GB, takes the
	    	// second branch and not just en_US.
	    	if(Locale.JAPAN.getLanguage().equals(currentLocale.getLanguage())){
	    		mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/HiraKakuProW3.otf");			//ヒラギノ角ゴ Pro W3
	    	}else if(Locale.US.getLanguage().equals(currentLocale.getLanguage())){
	    		mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveNeuThi.ttf");
	    	}
		}
		
	}

	public static final TypefaceManager getInstance(Context context){
	    if (mInstance == null) {
	        mInstance = new TypefaceManager(context);
	     }
		return mInstance;
	}
	
	public final Typeface getTypeface(){
		return mTypeface;
	}
}
