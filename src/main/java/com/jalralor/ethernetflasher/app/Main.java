/*
 * Entry point: lets the console inspector look at the arguments, then hands off to `AppStarter`.
 * Also holds resource lookups relative to the package folder.
 */
package com.jalralor.ethernetflasher.app;

import com.jalralor.core.fx.console.FXConsoleInspector;
import com.jalralor.core.services.Services;
import com.jalralor.core.util.SetGet;

import java.io.InputStream;
import java.net.URL;

public class Main {

	/**
	 * Read by `Flashing`: when true, taskbar blinking after an install is skipped.
	 */
	public static boolean IS_COMPILER = false;

	private static final String path = "/com/jalralor/ethernetflasher/app/";

	/**
	 * Names resolve inside the package folder: "images/icon.png" becomes
	 * /com/jalralor/ethernetflasher/app/images/icon.png.
	 */
	public static final SetGet<String, URL> resUrl = s -> AppStarter.class
			.getResource(path + s);

	/**
	 * Same prefix as `resUrl`, and yields null when the resource does not exist.
	 */
	public static final SetGet<String, InputStream> resStream = s -> AppStarter.class
			.getResourceAsStream(path + s);

	public static void main(String[] args) {
		Services.get(FXConsoleInspector.class).fastAnalyzeArgs(args);
		AppStarter.main(args);
	}
}
