/*
 * Static logging helpers that tag each message with the fully qualified class name of whichever
 * method called them, taken from the stack frame just above the helper.
 */
package com.draratra.shundai;

import android.util.Log;

/**
 * 用Log打印消息的抽象
 *   	i:info
 *   	e:error
 *      v:verbose 详细
 *      d:debug
 *      不能打印自身类，只能打印外面的类，所以getStackTrace[1]
 *	
 *  */
public class Say {
	
	public static void i(String msg){
		Log.i(new Throwable().getStackTrace()[1].getClassName(),msg);
	}
	
	public static void e(String msg){
		Log.e(new Throwable().getStackTrace()[1].getClassName(),msg);
	}
	
	public static void v(String msg){
		Log.v(new Throwable().getStackTrace()[1].getClassName(),msg);
	}
	
	public static void d(String msg){
		Log.d(new Throwable().getStackTrace()[1].getClassName(), msg);
	}
}
