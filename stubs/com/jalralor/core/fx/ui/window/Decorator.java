// Stand-in for the maker's com.jalralor.core library (not available): an undecorated stage with
// its own title bar (icon, title, version, the @WinButtons buttons and close) above the view.
package com.jalralor.core.fx.ui.window;

import com.jalralor.core.fx.ui.theme.ThemeDispatcher;

import java.util.Set;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Decorator {

	private final Stage stage;
	private final Label version = new Label();
	private final Button settings = new Button("Настройки");
	private final Button close = new Button("X");

	public Decorator(Stage stage, Parent view, Set<WinButtonsEnum> buttons) {
		this.stage = stage;
		Label title = new Label();
		title.textProperty().bind(stage.titleProperty());
		Region spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);
		HBox bar = new HBox(6, title, version, spacer);
		if (ThemeDispatcher.getIcon() != null) {
			ImageView icon = new ImageView(ThemeDispatcher.getIcon().toExternalForm());
			icon.setFitWidth(16);
			icon.setFitHeight(16);
			bar.getChildren().add(0, icon);
		}
		if (buttons.contains(WinButtonsEnum.SETTINGS)) {
			bar.getChildren().add(settings);
		}
		if (buttons.contains(WinButtonsEnum.MIN)) {
			Button min = new Button("_");
			min.setOnAction(e -> stage.setIconified(true));
			bar.getChildren().add(min);
		}
		bar.getChildren().add(close);
		bar.setAlignment(Pos.CENTER_LEFT);
		bar.setPadding(new Insets(2, 4, 2, 6));
		bar.setStyle("-fx-background-color: #dde3ea;");
		BorderPane root = new BorderPane(view);
		root.setTop(bar);
		root.setStyle("-fx-border-color: #9aa4ae;");
		if (!stage.isShowing()) {
			stage.initStyle(StageStyle.UNDECORATED);
		}
		stage.setScene(new Scene(root));
		setOnCloseButtonAction(e -> stage.hide());
	}

	public Stage getStage() {
		return stage;
	}

	public void setVersion(String text) {
		version.setText(text);
	}

	public void setTitle(String title) {
		stage.setTitle(title);
	}

	public void showAndToFront() {
		stage.show();
		stage.toFront();
	}

	public void ifHideThenShow() {
		stage.setIconified(false);
		showAndToFront();
	}

	/** The close button and the stage's own close request both run the action. */
	public void setOnCloseButtonAction(EventHandler<ActionEvent> action) {
		close.setOnAction(action);
		stage.setOnCloseRequest(e -> {
			e.consume();
			action.handle(new ActionEvent());
		});
	}

	public void setOnSettingsButtonAction(Runnable action) {
		settings.setOnAction(e -> action.run());
	}
}
