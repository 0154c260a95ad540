package com.jalralor.ethernetflasher.app.utils;

import java.io.File;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;

/**
 * Истина, когда отмечен хотя бы один флажок записи и у каждого отмеченного флажка с полем файла
 * выбран существующий файл подходящего размера. Флажки за пределами files (EEPROM) файла не
 * требуют.
 */
public class FileGroupValidator extends BooleanBinding {

    private final BooleanProperty[] writes;
    private final ObjectProperty<File>[] files;
    private final int[][] sizes;

    public FileGroupValidator(BooleanProperty[] writes, ObjectProperty<File>[] files, int[][] sizes) {
        this.writes = writes;
        this.files = files;
        this.sizes = sizes;
        bind(writes);
        bind(files);
    }

    @Override
    protected boolean computeValue() {
        boolean any = false;
        for (int i = 0; i < writes.length; i++) {
            if (!writes[i].get())
                continue;
            any = true;
            if (i < files.length) {
                final File file = files[i].get();
                if (file == null || !file.isFile() || !fits(file, sizes[i]))
                    return false;
            }
        }
        return any;
    }

    //Помещается ли файл: -1 снимает ограничение, иначе не длиннее наибольшего из размеров
    static boolean fits(File file, int[] sizes) {
        long max = 0;
        for (final int size : sizes) {
            if (size == -1)
                return true;
            max = Math.max(max, size);
        }
        return file.length() <= max;
    }
}
