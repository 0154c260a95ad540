// Stand-in for the maker's com.jalralor.core library (not available): small JavaFX helpers.
package com.jalralor.core.fx.ui;

import java.net.URL;
import java.util.List;

import javafx.scene.control.TextField;
import javafx.scene.image.Image;

public final class JavaFX {

	private JavaFX() {
	}

	/** The fields keep digits only. */
	public static void numListenerTextField(TextField... fields) {
		for (TextField field : fields) {
			field.textProperty().addListener((observable, oldValue, newValue) -> {
				if (newValue != null && !newValue.matches("\\d*")) {
					field.setText(newValue.replaceAll("\\D", ""));
				}
			});
		}
	}

	public static Image createImage(URL url) {
		return new Image(url.toExternalForm());
	}

	public static void clearList(List<?> list) {
		list.clear();
	}
}
