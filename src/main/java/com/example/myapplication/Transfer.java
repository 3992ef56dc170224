/*
 * Loads the native soundtouch library on class load; transfer(input, output, pitch) runs natively.
 */
package com.example.myapplication;

public class Transfer {
static {
	System.loadLibrary("soundtouch");
}
	public static native  int transfer(String input,String output,int pitch);
}
