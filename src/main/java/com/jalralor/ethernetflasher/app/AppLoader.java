/*
 * Builds the main and settings windows at startup, loads saved state and acts on the command-line
 * file argument. The constructor loads the icon, gets the U653 client, makes the settings window
 * application-modal and builds the main frame. It then defers the rest to the FX thread: storage
 * loading, argument handling and switching on the UDP listener. The `device` property is shared by
 * the main controller, the listener and the settings window. `openServer` keeps a single instance
 * on `SERVICE_PORT`: a later launch forwards its argument to the running one and exits.
 */
package com.jalralor.ethernetflasher.app;

import com.jalralor.core.fx.console.FXConsoleInspector;
import com.jalralor.core.fx.ui.OS;
import com.jalralor.core.fx.ui.shower.Shower;
import com.jalralor.core.fx.ui.window.Decorator;
import com.jalralor.core.fx.ui.window.DecoratorLoader;
import com.jalralor.core.property.ValueProperty;
import com.jalralor.core.services.Services;
import com.jalralor.core.util.UniqueProgram;
import com.jalralor.ethernetflasher.app.ui.MainFrameController;
import com.jalralor.ethernetflasher.app.ui.MiniFlashWindowController;
import com.jalralor.ethernetflasher.app.utils.FileType;
import com.jalralor.filestorage.util.FileStorage;
import com.jalralor.logger.RLogger;
import com.jalralor.netservice.services.udp.UDPCService;
import com.jalralor.netservice.services.udp.megafirmwares.u653.U653Client;
import com.jalralor.netservice.services.udplistener.UDPLService;
import com.jalralor.netservice.udp.addresses.MACAddress;
import com.jalralor.netservice.udp.megafirmware.device.Device;
import com.jalralor.settingsudp.SettingsController;
import com.jalralor.updateapp.UpdateApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class AppLoader {

	/**
	 * The selected device. The same property object goes to the main controller and the UDP
	 * listener, and to settings once it is non-empty, so setting it here is seen by all of them.
	 */
	ValueProperty<Device> device = new ValueProperty<>();
	private final Image icon;
	private final U653Client service;
	private SettingsController settings;
	MainFrameController mainFrameController;
	Decorator mainWindow;
	FileStorage fileStorage;
	/**
	 * Port that `UniqueProgram` holds while an instance runs, and that later launches use to
	 * forward their argument.
	 */
	private static final int SERVICE_PORT = 6513;
	public static final String PATH = "/com/jalralor/ethernetflasher/app/";

	public AppLoader(Stage stage, String[] args) throws Exception {
		icon = new Image(AppLoader.class
				.getResource(PATH + "images/icon.png").toURI().toString());
		service = Services.get(UDPCService.class).getClient(U653Client.class);
		settings = SettingsController.getWindowAndController();
		Decorator window = settings.getDecorator();
		window.setVersion(AppStarter.CFG_VERSION);
		Stage s = window.getStage();
		s.initModality(Modality.APPLICATION_MODAL);
		s.getIcons().add(icon);
		settings.initDefaultDevice();
		initMainFrame(stage);
		// Runs after the constructor returns. An exception here is only logged, so if it is thrown
		// before a `show()` call, no window appears.
		Platform.runLater(() -> {
			try {
				initFileStorageAndLoadAndShow(args);
				// The listener gets the shared device property and is switched on only after
				// argument handling has finished.
				initListener();
			} catch (Exception e) {
				RLogger.printStackTrace(e);
			}
		});
	}

	private void initListener() {
		UDPLService s = Services.get(UDPLService.class);
		s.setDevice(device);
		s.setProcess(true);
	}

	/**
	 * Loads state from `system.cpp` in the app's home folder, then acts on the first argument that
	 * `parse` accepts. A flash file whose MAC matches a known device opens the mini window and
	 * starts flashing. Any other parsed file opens the main window with that file. With no usable
	 * argument, the main window is shown and an update check runs.
	 */
	private void initFileStorageAndLoadAndShow(String[] args) {
		try {
			String path = OS.getJalralorHome("EthernetFlasher");
			new File(path).mkdirs();
			fileStorage = new FileStorage(new File(path, "system.cpp"));
			fileStorage.addListenClass(mainFrameController);
			fileStorage.addListenClass(settings);
			fileStorage.load();
			mainFrameController.setFileStorage(fileStorage);
		} catch (IOException e) {
			RLogger.printStackTrace(e);
		}
		// Arguments that parse to null are skipped. Every branch below returns, so later arguments
		// are ignored.
		for (String arg : args) {
			FileType file = mainFrameController.parse(arg);
			if (file != null) {
				if (file.isFlash()) {
					try {
						MACAddress mac = file.getMac();
						// Linear search by MAC, where the first match wins. If nothing matches,
						// the property keeps its previous value.
						for (Device device : service.others.getDevices()) {
							if (device.getMac().equals(mac)) {
								this.device.set(device);
								break;
							}
						}
						if (!this.device.isEmpty()) {
							// Called before any window opens: if another instance holds the port,
							// this process forwards `arg` and exits here.
							openServer(arg);
							DecoratorLoader loader = DecoratorLoader
									.load(MiniFlashWindowController.class);
							Shower shower = loader.getShower();
							MiniFlashWindowController controller = shower.getController();
							controller.setWindowApp(this);
							mainFrameController.setWindowStage(controller.show(icon,
									mac));
							mainFrameController.flashFile(controller, file);
							return;
						}
						// No known device has the file's MAC, so the main window opens with the
						// file loaded instead of flashing.
						openServer(arg);
						mainFrameController.setFile(file);
						mainWindow.getStage().show();
					} catch (Exception e) {
						RLogger.printStackTrace(e);
					}
					// Returns even after a logged exception, so the update check below only runs
					// when no argument was used.
					return;
				}
				openServer(arg);
				mainFrameController.setFile(file);
				mainWindow.getStage().show();
				return;
			}
		}
		// A null argument is sent as an empty string if another instance is already running.
		openServer(null);
		mainWindow.getStage().show();
		Services.get(UpdateApp.class).checkVersionWithNotification(
				mainWindow.getStage());
	}

	/**
	 * Tries to claim `SERVICE_PORT`. If it is taken, the argument is sent as UTF-8 bytes to the
	 * running instance and the process exits with status 0. Otherwise a listener decodes incoming
	 * bytes as a path. It opens the file only if it exists as a regular file, and shows the main
	 * window if hidden in either case.
	 */
	private void openServer(String arg) {
		UniqueProgram uniqueProgram = Services.get(UniqueProgram.class);
		boolean isOpened = uniqueProgram.open(SERVICE_PORT);
		if (!isOpened) {
			if (arg == null) {
				arg = "";
			}
			UniqueProgram.sendDataInOpenedService(SERVICE_PORT,
					arg.getBytes(StandardCharsets.UTF_8));
			System.exit(0);
		}
		uniqueProgram.addListenerPort(s -> {
			String otherArg = new String(s, StandardCharsets.UTF_8);
			File file = new File(otherArg);
			// Controller and window calls are posted to the FX thread.
			Platform.runLater(() -> {
				if (file.exists() && file.isFile()) {
					mainFrameController.openFile(file);
				}
				mainWindow.ifHideThenShow();
			});
		});
	}

	/**
	 * Loads the main frame into the given stage and passes it the shared device property. The
	 * close button hides the stage, saves storage, then exits. The settings button hands over the
	 * device only when one is selected, then shows the settings window.
	 */
	private void initMainFrame(Stage stage) throws IOException {
		DecoratorLoader loader = DecoratorLoader.load(stage,
				MainFrameController.class);
		Services.get(FXConsoleInspector.class).bindMainScene(stage.getScene());
		mainFrameController = loader.getShower().getController();
		mainFrameController.setDevice(device);
		mainFrameController.setWindowStage(stage);
		stage.setResizable(false);
		mainWindow = loader.getDecorator();
		stage.setTitle(AppStarter.TITLE);
		mainWindow.setVersion(AppStarter.VERSION);
		mainWindow.setOnCloseButtonAction(e -> {
			stage.hide();
			try {
				fileStorage.save();
			} catch (IOException ex) {
				RLogger.printStackTrace(ex);
			}
			System.exit(0);
		});
		mainWindow.setOnSettingsButtonAction(() -> {
			if (!device.isEmpty()) {
				settings.setDevice(device);
			}
			settings.getDecorator().getStage().show();
		});
		stage.getIcons().add(icon);
	}

	/**
	 * Saves right after clearing the flag so the change persists. A failed save is only logged.
	 */
	public void resetAutoInstall() {
		mainFrameController.resetAutoInstall();
		try {
			fileStorage.save();
		} catch (IOException e1) {
			RLogger.printStackTrace(e1);
		}
	}

	public void closeMiniAndShowBigWindow() {
		mainWindow.getStage().show();
		mainFrameController.closeMiniAndShowBigWindow();
	}
}
