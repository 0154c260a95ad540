/*
 * Controls the compact window shown as a pop-up tray notification: show wraps the root pane in a
 * NodeNotification, hover handlers swap button icons, and the progress bar shifts the button
 * column when it appears. The isClose flag is shared by close and showProgram. Before the switch
 * to the large window, the close button ends the whole process; after it, close only dismisses the
 * tray. show must run before hide or showProgram, since it creates the tray, and setWindowApp must
 * run before showProgram or removeAutoInstall.
 */
package com.jalralor.ethernetflasher.app.ui;

import com.jalralor.core.fx.ui.JavaFX;
import com.jalralor.core.fx.ui.shower.Init;
import com.jalralor.ethernetflasher.app.AppLoader;
import com.jalralor.logger.RLogger;
import com.jalralor.netservice.udp.addresses.MACAddress;
import com.jalralor.traynotification.animations.Animations;
import com.jalralor.traynotification.notification.NodeNotification;
import com.jfoenix.controls.JFXButton;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

public class MiniFlashWindowController {

    MACAddress mac;

    private NodeNotification tray;

    private AppLoader appLoader;
    @FXML
    private JFXButton closeBut;
    @FXML
    private JFXButton showProgramBut;
    @FXML
    private ImageView closeIV, showIV;
    @FXML
    private AnchorPane root;
    @FXML
    private VBox containerButtons;
    @FXML
    private JFXButton removeAutoInstallBut;
    @FXML
    ProgressBar progressBar;
    @FXML
    Label result;

    /**
     * Loads a PNG from the images folder on the classpath, so "close" resolves to
     * .../images/close.png; each hover event loads the image again.
     */
    private Image getImage(String name) {
        return JavaFX.createImage(getClass().getResource("/com/jalralor/ethernetflasher/images/" + name + ".png"));
    }

    @Init
    void init() {
        closeBut.setOnMouseEntered(event -> closeIV.setImage(getImage("closeHover")));
        closeBut.setOnMouseExited(event -> closeIV.setImage(getImage("close")));
        showProgramBut.setOnMouseEntered(event -> showIV.setImage(getImage("expandHover")));
        showProgramBut.setOnMouseExited(event -> showIV.setImage(getImage("expand")));
        progressBar.setVisible(false);
        // Pushes the button column down 6 px while the progress bar is visible and back to 0 when
        // it is hidden.
        progressBar.visibleProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal != null)
                AnchorPane.setTopAnchor(containerButtons, newVal ? 6.0 : 0.0);
        });
    }

    /**
     * True until showProgram hands control to the large window; it chooses exit or hide in close
     * and stops showProgram from running twice.
     */
    private boolean isClose = true;
    @FXML
    void close() {
        if(isClose)
            System.exit(0);
        else
            hide();
    }

    @FXML
    void showProgram() {
        if(!isClose)
            return;
        isClose = false;
        appLoader.closeMiniAndShowBigWindow();
        // Dismissal is retried once a second on a separate thread until the tray reports it is no
        // longer showing, so the sleeps never block the FX thread.
        new Thread(()->{
            tray.dismiss();
            while (tray.isTrayShowing())
            {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    RLogger.printStackTrace(e);
                }
                tray.dismiss();

            }
        }).start();

    }

    @FXML
    void removeAutoInstall() {
        appLoader.resetAutoInstall();
        removeAutoInstallBut.setVisible(false);
    }

    public Stage show(Image icon, MACAddress mac) {
        this.mac = mac;
        tray = new NodeNotification(root);
        tray.setTrayIcon(icon);
        tray.setAnimation(Animations.POPUP);
        // The notification is asked to stay for 100,000 ms, that is 100 seconds.
        tray.show(Duration.millis(100_000));
        return tray.getStage();
    }

    public void hide(){
        tray.dismiss();
    }

    public void setWindowApp(AppLoader appLoader) {
        this.appLoader = appLoader;
    }
}
