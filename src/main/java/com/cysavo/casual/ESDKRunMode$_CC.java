package com.cysavo.casual;

public final class ESDKRunMode$_CC {
	/**
	 * Maps a run mode to its label; anything other than 0 or 1 yields Invalid.
	 */
	public static String getName(@ESDKRunMode.ModeType int type) {
		switch (type) {
			case ESDKRunMode.Debug:
				return "Debug";
			case ESDKRunMode.Product:
				return "Product";
			default:
				return "Invalid";
		}
	}
}
