// Replacement for the maker's com.jalralor.traynotification library (not available): a small
// undecorated window at the screen's bottom right corner that closes itself after a duration.
package com.jalralor.traynotification.notification;

import com.jalralor.traynotification.animations.Animations;

import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class NodeNotification {

	private final Stage stage = new Stage(StageStyle.UNDECORATED);
	private final ImageView icon = new ImageView();
	private final HBox root;
	private Animations animation;
	private volatile boolean showing;

	public NodeNotification(Node node) {
		icon.setFitWidth(24);
		icon.setFitHeight(24);
		root = new HBox(6, icon, node);
		root.setStyle("-fx-background-color: white; -fx-border-color: #9aa4ae; -fx-padding: 6;");
		stage.setScene(new Scene(root));
		stage.setAlwaysOnTop(true);
	}

	public void setTrayIcon(Image image) {
		icon.setImage(image);
		stage.getIcons().setAll(image);
	}

	public void setAnimation(Animations animation) {
		this.animation = animation;
	}

	public void show(Duration duration) {
		stage.show();
		Rectangle2D screen = Screen.getPrimary().getVisualBounds();
		stage.setX(screen.getMaxX() - stage.getWidth() - 8);
		stage.setY(screen.getMaxY() - stage.getHeight() - 8);
		showing = true;
		if (animation == Animations.POPUP) {
			FadeTransition fade = new FadeTransition(Duration.millis(300), root);
			fade.setFromValue(0);
			fade.setToValue(1);
			fade.play();
		}
		PauseTransition pause = new PauseTransition(duration);
		pause.setOnFinished(e -> dismiss());
		pause.play();
	}

	public Stage getStage() {
		return stage;
	}

	/** May be called from any thread. */
	public void dismiss() {
		showing = false;
		Platform.runLater(stage::hide);
	}

	public boolean isTrayShowing() {
		return showing;
	}
}
