/*
 * Turns one file property into label text, checked in order: nothing chosen, not a regular file,
 * too long for maxFileSize, else just the file name. The bind call in the constructor makes the
 * text recompute on each change of the property.
 */
package com.jalralor.ethernetflasher.app.utils;

import java.io.File;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;

/**
 * Текст метки выбранного файла.
 */
public class InputFileState extends StringBinding {

    private final ObjectProperty<File> file;
    private final int[] maxFileSize;

    public InputFileState(ObjectProperty<File> file, int[] maxFileSize) {
        this.file = file;
        this.maxFileSize = maxFileSize;
        bind(file);
    }

    @Override
    protected String computeValue() {
        final File f = file.get();
        if (f == null)
            return "Файл не выбран";
        if (!f.isFile())
            return "Файл не найден: " + f.getName();
        // With {4, 8}, a 9-byte file gets the too-big text and an 8-byte file shows its name.
        if (!FileGroupValidator.fits(f, maxFileSize))
            return "Файл слишком большой: " + f.getName();
        return f.getName();
    }
}
