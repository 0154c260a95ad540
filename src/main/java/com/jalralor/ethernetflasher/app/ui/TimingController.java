/*
 * Edits the three UDPIService timing values in a small dialog. init copies the current values into
 * the fields, setDef fills in 500, 500 and 25 without applying them, and apply writes the fields
 * back and hides the window given to setWindow.
 */
package com.jalralor.ethernetflasher.app.ui;

import com.jalralor.core.fx.ui.shower.Init;
import com.jalralor.core.fx.ui.window.Decorator;
import com.jalralor.core.services.Services;
import com.jalralor.netservice.services.udpinstall.UDPIService;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class TimingController {

    @FXML
    private TextField timeout, first, second;

    private final UDPIService service = Services.get(UDPIService.class);
    private Decorator decorator;

    @FXML
    private void apply(){
        // Fields are parsed and set in order, so a non-numeric entry throws NumberFormatException
        // after the earlier values are already set, and the window stays open.
        service.socketTimeout.set(Integer.parseInt(timeout.getText()));
        service.waitFirst.set(Long.parseLong(first.getText()));
        service.waitSecond.set(Long.parseLong(second.getText()));
        decorator.getStage().hide();
    }

    @FXML
    private void setDef(){
        timeout.setText("500");
        first.setText("500");
        second.setText("25");
    }

    @Init
    private void init(){
        timeout.setText(String.valueOf(service.socketTimeout.get()));
        first.setText(String.valueOf(service.waitFirst.get()));
        second.setText(String.valueOf(service.waitSecond.get()));
    }

    void setWindow(Decorator decorator) {
        this.decorator = decorator;
    }
}
