package com.jalralor.ethernetflasher.app.utils;

import com.jalralor.core.services.Services;
import com.jalralor.logger.RLogger;
import com.jalralor.netservice.services.udp.UDPCService;
import com.jalralor.netservice.services.udp.megafirmwares.u653.U653Client;
import com.jalralor.netservice.udp.addresses.MACAddress;
import com.jalralor.netservice.udp.megafirmware.device.Device;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;

/**
 * Поиск устройств после прошивки из мини-окна: список заполняется найденными платами и
 * выбирается плата с заданным адресом (если её нет — первая).
 */
public class SearchTask implements Runnable {

    private final ComboBox<Device> devices;
    private final MACAddress mac;

    public SearchTask(ComboBox<Device> devices, MACAddress mac) {
        this.devices = devices;
        this.mac = mac;
    }

    @Override
    public void run() {
        //Запрос к сети идёт вне потока FX, список меняется только в runLater
        new Thread(() -> {
            try {
                final List<Device> found = Services.get(UDPCService.class)
                        .getClient(U653Client.class).others.getListDevice();
                Platform.runLater(() -> select(found));
            } catch (final Exception e) {
                RLogger.printStackTrace(e);
            }
        }).start();
    }

    private void select(List<Device> found) {
        devices.getItems().setAll(found);
        for (final Device device : found) {
            if (device.getMac().equals(mac)) {
                devices.getSelectionModel().select(device);
                return;
            }
        }
        devices.getSelectionModel().selectFirst();
    }
}
