/*
 * Reads name, version and `cfgVersion` from the project properties resource when the class loads,
 * and initializes the updater with them. `main` stores the arguments in a static field before
 * `launch`, because `start` reads them from there. `start` sets up the theme and icon, then hands
 * the stage and arguments to `AppLoader`.
 */
package com.jalralor.ethernetflasher.app;

import com.jalralor.core.fx.ui.init.Initializer;
import com.jalralor.core.fx.ui.theme.ThemeDispatcher;
import com.jalralor.core.services.Services;
import com.jalralor.core.util.PomProperties;
import com.jalralor.updateapp.UpdateApp;

import javafx.application.Application;
import javafx.stage.Stage;

public class AppStarter extends Application {

	public static final String VERSION;
	public static final String TITLE;
	public static final String CFG_VERSION;
	static {
		PomProperties pom = PomProperties.load(AppStarter.class
				.getResource(PomProperties.readDefault(AppStarter.class)));
		Services.get(UpdateApp.class).initialize(pom);
		TITLE = pom.getName();
		VERSION = pom.getVersion();
		CFG_VERSION = pom.getProperty("cfgVersion");
	}

	private static String[] args;

	@Override
	public void start(Stage stage) throws Exception {
		Initializer.declareUnsupported();
		ThemeDispatcher.initializeDefault(Main.resUrl,"images/icon.png");
		new AppLoader(stage, args);
	}

	public static void main(String[] args) {
		AppStarter.args = args;
		launch(args);
	}

}
