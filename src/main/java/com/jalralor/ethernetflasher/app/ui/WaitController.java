/*
 * Manages the wait-time fields of the flashing form and the network timing values kept in
 * UDPIService. init wires listeners, builds a WaitingProgress over the fields' text properties and
 * detaches the wait fields. Five right-clicks on the use-all box open the timing dialog, and five
 * right-clicks on the flash button bring the fields back. save and load persist the fields and
 * timings in a FileStorage under matching keys.
 */
package com.jalralor.ethernetflasher.app.ui;

import com.jalralor.core.fx.ui.JavaFX;
import com.jalralor.core.fx.ui.window.Decorator;
import com.jalralor.core.fx.ui.window.DecoratorLoader;
import com.jalralor.core.services.Services;
import com.jalralor.filestorage.util.FileStorage;
import com.jalralor.logger.RLogger;
import com.jalralor.netservice.services.udpinstall.UDPIService;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;

import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class WaitController {

    @FXML
    private TextField waitProgram, waitConfig, waitFont, waitAll;
    @FXML
    protected HBox programContainer, confContainer, fontContainer, buttonContainer, fpgaContainer;
    @FXML
    private Label titleWaiting, ite2sModel;
    @FXML
    protected JFXCheckBox writeConfig, writeFont, writeImage, writeEEConst, autoInstallBut, useAll, writeFpga;
    @FXML
    protected JFXButton flashBut;

    protected WaitingProgress waitingProgress;

    void init() {
        // The label update is posted with runLater so it runs on the FX thread whichever thread
        // fires the listener; a trailing space follows the value.
        Services.get(UDPIService.class).MODEL_VERSION.addListener(nv->Platform.runLater(()->ite2sModel.setText(nv + " ")));
        JavaFX.numListenerTextField(waitProgram, waitConfig, waitFont, waitAll);
        useAll.selectedProperty().addListener(this::useAllWaiting);
        // WaitingProgress reads the live text properties, so edits made after this point are seen
        // at each getWaiting call.
        waitingProgress = new WaitingProgress(waitAll.textProperty(), waitProgram.textProperty(),
                waitConfig.textProperty(), waitFont.textProperty(), useAll.selectedProperty());
        useAll.setOnMouseClicked(e -> {
            // getClickCount must equal exactly 5, so only the fifth click of a rapid
            // secondary-button series opens the dialog.
            if (e.getClickCount() == 5 && e.getButton() == MouseButton.SECONDARY) {
                Stage stage = new Stage();
                stage.initModality(Modality.APPLICATION_MODAL);
                try {
                    DecoratorLoader loader = DecoratorLoader.load(stage, TimingController.class,
                            false, false, false, false);
                    final Decorator decorator = loader.getDecorator();
                    TimingController controller = loader.getShower().getController();
                    controller.setWindow(decorator);
                    decorator.setTitle("Настройки сети");
                    decorator.showAndToFront();
                } catch (IOException e1) {
                    RLogger.printStackTrace(e1);
                }
            }
        });
        // The wait fields start detached from the form, leaving only the gesture on flashBut to
        // show them.
        removeElements();
        flashBut.setOnMouseClicked(e -> {
            if (e.getClickCount() == 5 && e.getButton() == MouseButton.SECONDARY) {
                // Shown already: detach first, so the nodes are not added twice.
                removeElements();
                programContainer.getChildren().add(0, waitProgram);
                confContainer.getChildren().add(0, waitConfig);
                fontContainer.getChildren().add(0, waitFont);
                buttonContainer.getChildren().add(waitAll);
                buttonContainer.getChildren().add(titleWaiting);
                buttonContainer.getChildren().add(useAll);
                // Indents writeEEConst by 60 px while the wait fields are shown; removeElements
                // sets the margin back to 0.
                HBox.setMargin(writeEEConst, new Insets(0, 0, 0, 60));
            }
        });
    }

    private void removeElements() {
        programContainer.getChildren().remove(waitProgram);
        confContainer.getChildren().remove(waitConfig);
        fontContainer.getChildren().remove(waitFont);
        buttonContainer.getChildren().remove(waitAll);
        buttonContainer.getChildren().remove(titleWaiting);
        buttonContainer.getChildren().remove(useAll);
        HBox.setMargin(writeEEConst, new Insets(0));
    }

    private void useAllWaiting(Observable observable, boolean oldVal, boolean useAll) {
        setDisableWaiting(useAll);
    }

    /**
     * Exactly one mode is editable: with useAll selected only waitAll is enabled, otherwise only
     * the three per-step fields are.
     */
    private void setDisableWaiting(boolean useAll) {
        waitProgram.setDisable(useAll);
        waitConfig.setDisable(useAll);
        waitFont.setDisable(useAll);
        waitAll.setDisable(!useAll);
    }

    /**
     * Wait fields are stored as text and the timings as numbers; load reads the same keys back.
     */
    protected void save(FileStorage fs) throws IOException {
        fs.store("w-use-all", useAll.isSelected());
        fs.store("w-program", waitProgram.getText());
        fs.store("w-config", waitConfig.getText());
        fs.store("w-font", waitFont.getText());
        fs.store("w-all", waitAll.getText());
        UDPIService service = Services.get(UDPIService.class);
        fs.store("w-st", service.socketTimeout.get());
        fs.store("w-sf", service.waitFirst.get());
        fs.store("w-ss", service.waitSecond.get());
    }

    protected void load(FileStorage fs) {
        // Defaults passed to getDef are 8000 for each wait field, use-all selected, and 500, 500
        // and 25 for the timings, the same values TimingController.setDef offers.
        String defWaiting = "8000";
        useAll.setSelected(fs.getDef("w-use-all", true));
        waitProgram.setText(fs.getDef("w-program", defWaiting));
        waitConfig.setText(fs.getDef("w-config", defWaiting));
        waitFont.setText(fs.getDef("w-font", defWaiting));
        waitAll.setText(fs.getDef("w-all", defWaiting));
        // Called directly because setSelected notifies the listener only when the value changes;
        // if the box already held the loaded value, the enabled state would otherwise not be set.
        useAllWaiting(null, false, useAll.isSelected());
        UDPIService service = Services.get(UDPIService.class);
        service.socketTimeout.set(fs.getDef("w-st", 500));
        service.waitFirst.set(fs.getDef("w-sf", 500L));
        service.waitSecond.set(fs.getDef("w-ss", 25L));
    }
}
