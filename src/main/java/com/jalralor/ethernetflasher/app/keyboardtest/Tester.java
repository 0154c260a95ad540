/*
 * A small JavaFX window for testing synthetic key events. The button makes a `Robot` send a Q key
 * release, and the scene appends " q" to the label on each Q release, real or synthetic.
 */
package com.jalralor.ethernetflasher.app.keyboardtest;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

public class Tester extends Application {

	@Override
	public void start(Stage stage) throws Exception {
		Robot robot = new Robot();
		Button button = new Button("Q");
		Label label = new Label("");
		button.setOnAction(
				e -> Platform.runLater(() -> robot.keyRelease(KeyCode.Q)));
		AnchorPane root = new AnchorPane(button, label);
		Scene scene = new Scene(root, 500, 500);
		scene.setOnKeyReleased(e -> {
			if (e.getCode() == KeyCode.Q) {
				label.setText(label.getText() + " q");
			}
		});
		stage.setScene(scene);
		stage.show();
	}
}
