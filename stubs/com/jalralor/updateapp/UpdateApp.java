// Stand-in for the maker's com.jalralor.updateapp library (not available): the update server is not
// here; the system property update.file may name a file on this machine that holds the newest
// version, and a newer one is announced in a notification.
package com.jalralor.updateapp;

import com.jalralor.core.util.PomProperties;
import com.jalralor.logger.RLogger;
import com.jalralor.traynotification.notification.NodeNotification;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.util.Duration;

public class UpdateApp {

	private PomProperties pom;

	public void initialize(PomProperties pom) {
		this.pom = pom;
	}

	public void checkVersionWithNotification(Stage stage) {
		String file = System.getProperty("update.file");
		if (file == null) {
			return;
		}
		try {
			String newest = Files.readString(Path.of(file), StandardCharsets.UTF_8).trim();
			if (compare(newest, pom.getVersion()) > 0) {
				NodeNotification notification = new NodeNotification(
						new Label("Доступна новая версия " + pom.getName() + ": " + newest));
				notification.getStage().initOwner(stage);
				notification.show(Duration.seconds(10));
			}
		} catch (IOException e) {
			RLogger.printStackTrace(e);
		}
	}

	/** Compares dotted versions part by part as numbers. */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = Integer.compare(part(x, i), part(y, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
