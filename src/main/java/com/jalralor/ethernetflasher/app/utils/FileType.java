package com.jalralor.ethernetflasher.app.utils;

import com.jalralor.netservice.udp.addresses.MACAddress;
import com.jfoenix.controls.JFXCheckBox;

import java.io.File;

import javafx.beans.property.ObjectProperty;

/**
 * Файл прошивки и его вид; с адресом платы, если он пришёл для автоустановки.
 */
public class FileType {

    private final MACAddress mac;
    private final File file;
    private final Type type;

    //Файл, перетащенный в окно: без адреса (флажок и поле задаёт setFile по виду файла)
    public FileType(File file, JFXCheckBox checkBox, ObjectProperty<File> property, Type type) {
        this(null, file, type);
    }

    //Файл из аргумента запуска
    public FileType(MACAddress mac, File file, Type type) {
        this.mac = mac;
        this.file = file;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public Type getType() {
        return type;
    }

    public MACAddress getMac() {
        return mac;
    }

    //Прошивать ли файл сразу на плату автоустановки
    public boolean isFlash() {
        return mac != null;
    }
}
