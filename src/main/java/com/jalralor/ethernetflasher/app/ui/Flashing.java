/*
 * Worker thread that flashes one or more images to a device through the UDP installer and reports
 * to a label and a progress bar. One constructor takes a single sign with in-memory driver bytes;
 * the other takes signs and files paired by index. `run` pauses the UDP listener for the install
 * and resumes it afterwards, whether or not it succeeded. Between steps, the bar goes
 * indeterminate for a per-sign wait.
 */
package com.jalralor.ethernetflasher.app.ui;

import com.google.common.io.ByteStreams;
import com.jalralor.core.services.Services;
import com.jalralor.ethernetflasher.app.Main;
import com.jalralor.logger.RLogger;
import com.jalralor.netservice.services.udpinstall.InstallingSign;
import com.jalralor.netservice.services.udpinstall.UDPIService;
import com.jalralor.netservice.services.udplistener.UDPLService;
import com.jalralor.netservice.udp.megafirmware.device.Device;
import com.jalralor.windowsprogress.TaskbarShower;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;

class Flashing extends Thread {

	/**
	 * Text shown after "Установка" for each sign. A sign missing from the map shows as "null".
	 */
	private final Map<InstallingSign, String> signsDescription;

	private final Label result;
	private final ProgressBar progressBar;
	private final Device device;
	private final InstallingSign[] signs;
	private final File[] files;
	private static final UDPIService installer = Services
			.get(UDPIService.class);
	private static final UDPLService udpListener = Services
			.get(UDPLService.class);
	private final Stage stage;
	private final byte[] drivers;
	private final WaitingProgress waitingProgress;

	Flashing(Device device, InstallingSign sign, byte[] drivers,
			ProgressBar progressBar,
			Map<InstallingSign, String> signsDescription, Label result,
			Stage stage, WaitingProgress waitingProgress) {
		this.device = device;
		// A single sign is wrapped in an array so the loop in `installing` runs once.
		this.signs = new InstallingSign[] { sign };
		this.files = null;
		this.drivers = drivers;
		this.progressBar = progressBar;
		this.signsDescription = signsDescription;
		this.result = result;
		this.stage = stage;
		this.waitingProgress = waitingProgress;
	}

	Flashing(Device device, InstallingSign[] signs, File[] files,
			ProgressBar progressBar,
			Map<InstallingSign, String> signsDescription, Label result,
			Stage stage, WaitingProgress waitingProgress) {
		this.device = device;
		this.signs = signs;
		// `files[i]` is read for each non-EEPROM `signs[i]`, so `files` must be at least as long
		// as `signs`.
		this.files = files;
		this.drivers = null;
		this.progressBar = progressBar;
		this.signsDescription = signsDescription;
		this.result = result;
		this.stage = stage;
		this.waitingProgress = waitingProgress;
	}

	@Override
	public void run() {
		if (udpListener != null) {
			udpListener.setProcess(false);
		}
		boolean isInstall = false;
		try {
			installing();
			isInstall = true;
		} catch (Exception e) {
			// The exception message replaces the status text, and `isInstall` stays false, so the
			// taskbar blink reports failure.
			setResult(e.getMessage());
			RLogger.printStackTrace(e);
		}
		if (!Main.IS_COMPILER) {
			TaskbarShower.showStandardBlinking(stage, isInstall);
		}
		if (udpListener != null) {
			udpListener.setProcess(true);
		}
		Platform.runLater(() -> progressBar.setVisible(false));
	}

	private void installing() throws Exception {
		for (int i = 0; i < signs.length; i++) {
			setResult("Установка " + signsDescription.get(signs[i]));
			// In driver mode, the same bytes are flashed with index 0.
			if (files == null && drivers != null) {
				install(0, drivers);
			} else {
				// EEPROM is flashed with null data, and no file is read.
				if (signs[i] == InstallingSign.EEPROM) {
					install(i, null);
				} else {
					byte[] data = new byte[(int) files[i].length()];
					try (FileInputStream fis = new FileInputStream(files[i])) {
						ByteStreams.readFully(fis, data);
					}
					install(i, data);
				}
			}
		}
		setResult("Установлено!");
	}

	private void install(int i, byte[] data) throws Exception {
		installer.flashDevice(device, signs[i], data, this::setProgress,
				false);
		// No wait follows the last sign. With three signs, waits come after indices 0 and 1 only.
		// A progress of -1 makes the JavaFX bar indeterminate.
		if (i < signs.length - 1) {
			setProgress(-1);
			mySleep(waitingProgress.getWaiting(signs[i]));
		}
	}

	/**
	 * An interrupt ends the wait early, and the thread's interrupted flag is left cleared.
	 */
	private void mySleep(long m) {
		try {
			Thread.sleep(m);
		} catch (InterruptedException e) {
			// ignore
		}
	}

	/**
	 * `run` is on a worker thread, so label and bar updates are posted to the FX thread.
	 */
	private void setResult(String s) {
		Platform.runLater(() -> result.setText(s));
	}

	private void setProgress(double p) {
		Platform.runLater(() -> progressBar.setProgress(p));
	}
}
