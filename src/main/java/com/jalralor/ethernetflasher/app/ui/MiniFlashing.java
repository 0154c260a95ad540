/*
 * Runs a firmware installation on its own thread: for each entry in signs it reads the matching
 * file, passes the bytes to UDPIService.flashDevice, and sends progress and status text to JavaFX
 * controls through Platform.runLater. The UDP listener's processing is switched off for the run
 * and back on afterwards. When every sign succeeds, completion either runs the finish callback or,
 * with none set, hides the mini window and later exits the process. setProgressBar, setResult and
 * setOnFinish may be called while the thread runs, to move its output to other controls.
 */
package com.jalralor.ethernetflasher.app.ui;

import com.google.common.io.ByteStreams;
import com.jalralor.core.services.Services;
import com.jalralor.ethernetflasher.app.Main;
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

class MiniFlashing extends Thread {

    private final Map<InstallingSign, String> signsDescription;
    private final UDPIService installer = Services.get(UDPIService.class);
    private final UDPLService udpListener = Services.get(UDPLService.class);
    private final Stage stage;
    private Label result;
    private ProgressBar progressBar;
    private final Device device;
    private final InstallingSign[] signs;
    private final File[] files;

    private final MiniFlashWindowController controller;
    private Runnable runnable;

    MiniFlashing(Device device, InstallingSign[] signs, File[] files, ProgressBar progressBar,
                 Map<InstallingSign, String> signsDescription, Label result, MiniFlashWindowController controller, Stage stage) {
        this.device = device;
        this.signs = signs;
        this.files = files;
        this.signsDescription = signsDescription;
        this.progressBar = progressBar;
        this.result = result;
        this.controller = controller;
        this.stage = stage;
    }

    @Override
    public void run() {
        if(udpListener != null)
            udpListener.setProcess(false);
        boolean isInstall = false;
        try {
            installing();
            completion();
            isInstall = true;
        } catch (Exception e) {
            // Any failure stops the remaining signs and shows the exception message as the result,
            // and isInstall then stays false.
            setResult(e.getMessage());
        }
        if(!Main.IS_COMPILER) {
            TaskbarShower.showStandardBlinking(stage, isInstall);
        }
        if(udpListener != null)
            udpListener.setProcess(true);
        Platform.runLater(() -> progressBar.setVisible(false));
    }

    /**
     * Runs on the worker thread, so a finish callback also runs there, not on the FX thread.
     */
    private void completion() {
        Platform.runLater(() -> {
            progressBar.setVisible(false);
        });
        if (runnable != null)
            runnable.run();
        else {
            // With no callback yet, the runnable is checked again after 3 s and after 4.7 s in
            // total, so one set late still takes over before System.exit.
            new Thread(() -> {
                mySleep(3000);
                controller.hide();
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                mySleep(1700);
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                System.exit(0);
            }).start();
        }
    }

    private void installing() throws Exception {
        // signs and files are parallel arrays: files[i] belongs to signs[i]. It is not read for
        // EEPROM, which is flashed with null data.
        for (int i = 0; i < signs.length; i++) {
            setResult("Установка " + signsDescription.get(signs[i]));
            if (signs[i] == InstallingSign.EEPROM)
                install(i, null);
            else
            {
                byte[] data = new byte[(int) files[i].length()];
                try (FileInputStream fis = new FileInputStream(files[i])) {
                    ByteStreams.readFully(fis, data);
                }
                install(i, data);
            }
        }
        setResult("Установлено!");
    }

    private void install(int i, byte[] data) throws Exception {
        installer.flashDevice(device, signs[i], data, this::setProgress);
        // A value of -1 puts the JavaFX ProgressBar into indeterminate mode between steps.
        setProgress(-1);
        // A 5 s pause follows every step except the last, so with three signs the run waits 10 s
        // in total between them.
        if (i < signs.length - 1)
            mySleep(5000);
    }

    private void mySleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ignore) {
        }
    }

    private void setResult(String result) {
        Platform.runLater(() -> this.result.setText(result));
    }

    private void setProgress(double progress) {
        Platform.runLater(() -> progressBar.setProgress(progress));
    }

    /**
     * Copies the current progress and visibility to the new bar on the FX thread before it
     * receives further updates.
     */
    void setProgressBar(ProgressBar progressBar) {
        ProgressBar temp = this.progressBar;
        this.progressBar = progressBar;
        Platform.runLater(() -> {
            progressBar.setProgress(temp.getProgress());
            progressBar.setVisible(temp.isVisible());
        });
    }

    void setOnFinish(Runnable runnable) {
        this.runnable = runnable;
    }

    void setResult(Label result) {
        Label temp = this.result;
        this.result = result;
        Platform.runLater(() -> result.setText(temp.getText()));
    }
}
