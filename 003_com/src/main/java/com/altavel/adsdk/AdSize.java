/*
 * Maps numeric ad-size codes to pixel widths and heights, and picks a size code to fit the screen
 * width held in DeviceInfo.
 */
package com.altavel.adsdk;

import com.altavel.adsdk.info.DeviceInfo;

public final class AdSize {
	final static int Size_NA = -1;
	
	public final static int Size_320X50 = 2;
	public final static int Size_480X75 = 3;
	public final static int Size_640X100 = 4;
	public final static int Size_728X90 = 5;
	public final static int Size_960X150 = 6;
	
	public final static int Size_300X300 = 7;
	public final static int Size_300X250 = 8;
	public final static int Size_600X600 = 9;
	public final static int Size_600X500 = 10;
	
	public final static int Size_960X640 = 11;
	public final static int Size_1024X768 = 12;
	
	/**
	 * Returns 0 for codes not listed, including Size_NA.
	 */
	public final static int getAdHeight(int size){
		int retVal = 0;
		switch(size){
		case Size_320X50:
			retVal = 50;
			break;
		case Size_480X75:
			retVal = 75;
			break;
		case Size_640X100:
			retVal = 100;
			break;
		case Size_728X90:
			retVal = 90;
			break;
		case Size_960X150:
			retVal = 150;
			break;
		case Size_300X300:
			retVal = 300;
			break;
		case Size_300X250:
			retVal = 250;
			break;
		case Size_600X600:
			retVal = 600;
			break;
		case Size_600X500:
			retVal = 500;
			break;
		case Size_960X640:
			retVal = 640;
			break;
		case Size_1024X768:
			retVal = 768;
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Returns 0 for codes not listed, including Size_NA.
	 */
	public final static int getAdWidth(int size){
		int retVal = 0;
		switch(size){
		case Size_320X50:
			retVal = 320;
			break;
		case Size_480X75:
			retVal = 480;
			break;
		case Size_640X100:
			retVal = 640;
			break;
		case Size_728X90:
			retVal = 728;
			break;
		case Size_960X150:
			retVal = 960;
			break;
		case Size_300X300:
			retVal = 300;
			break;
		case Size_300X250:
			retVal = 300;
			break;
		case Size_600X600:
			retVal = 600;
			break;
		case Size_600X500:
			retVal = 600;
			break;
		case Size_960X640:
			retVal = 960;
			break;
		case Size_1024X768:
			retVal = 1024;
			break;
		}
		
		return retVal;
	}
	
	/**
	 * minus_300 always exceeds minus_600 by 300, so any width of at least 600 gives 600X600 and
	 * anything narrower gives 300X300. For example, 720 gives 600X600 and 599 gives 300X300.
	 */
	public static int getFixInterstitial(){
		int retval = Size_300X300;
		int minus_300=DeviceInfo.screenWidth-300;
		int minus_600=DeviceInfo.screenWidth-600;
		int minRemainder=minus_300;
		
		if(minus_600>=0)
		{
			
			if(minus_300>minus_600)
			{
				retval=Size_600X600;
				minRemainder=minus_600;
			}
			else{
				retval=Size_300X300;
			}

		}
		
		return retval;
	}
	
	/**
	 * A width of 1024 or more gives 1024X768; any narrower width, even one below 960, gives
	 * 960X640.
	 */
	public static int getFixSplash(){
		int retval = Size_960X640;
		int minus_960=DeviceInfo.screenWidth-960;
		int minus_1024=DeviceInfo.screenWidth-1024;
		int minRemainder=minus_960;
		
		if(minus_1024>=0)
		{
			
			if(minus_960>minus_1024)
			{
				retval=Size_1024X768;
				minRemainder=minus_1024;
			}
			else{
				retval=Size_960X640;
			}

		}
		
		return retval;
	}
	
	/**
	 * Picks the widest banner that still fits the screen width, because each later candidate
	 * leaves a smaller remainder. For example, 800 goes from 480 (320 left) to 640 (160) to 728
	 * (72); 960 does not fit, so the result is 728X90. Widths below 320 still get 320X50.
	 */
	public static int getFixAdBanner(){
		int retval = Size_320X50;
		int minus_320=DeviceInfo.screenWidth-320;
		int minus_480=DeviceInfo.screenWidth-480;
		int minRemainder=minus_320;
		
		if(minus_480>=0)
		{
			
			if(minus_320>minus_480)
			{
				retval=Size_480X75;
				minRemainder=minus_480;
			}
			else{
				retval=Size_320X50;
			}

		}
		
		int minus_640=DeviceInfo.screenWidth-640;
		if(minus_640>=0){
			if(minRemainder>minus_640)
			{
				retval=Size_640X100;
				minRemainder=minus_640;
			}
		}
		
		int minus_728=DeviceInfo.screenWidth-728;
		if(minus_728>=0){
			if(minRemainder>minus_728)
			{
				retval=Size_728X90;
				minRemainder=minus_728;
			}
		}
		
		int minus_960=DeviceInfo.screenWidth-960;
		if(minus_960>=0){
			if(minRemainder>minus_960)
			{
				retval=Size_960X150;
			}
		}

		return retval;
	}
}
