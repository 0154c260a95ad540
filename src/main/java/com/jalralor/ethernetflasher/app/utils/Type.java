package com.jalralor.ethernetflasher.app.utils;

/**
 * Вид файла прошивки
 */
public enum Type {
    IMAGE, CONF, FONT, FPGA
}
