/*
 * Unit tests of FileGroupValidator and InputFileState on real files of set lengths in a temp dir.
 * The bindings are read with get, so no FX thread is needed. The tests cover the ticked-box rule,
 * the largest-size limit, -1 as no limit, and each label text.
 */
package com.jalralor.ethernetflasher.app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileRulesTest {

    @TempDir
    Path dir;

    /**
     * Writes length zero bytes, so file.length() equals length exactly.
     */
    private File file(String name, int length) throws IOException {
        return Files.write(dir.resolve(name), new byte[length]).toFile();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void validatorNeedsATickedBoxAndFittingFiles() throws IOException {
        final BooleanProperty image = new SimpleBooleanProperty(), eeprom = new SimpleBooleanProperty();
        final ObjectProperty<File> imageFile = new SimpleObjectProperty<>();
        // Two boxes but one file slot: eeprom at index 1 has no file, and the sizes {8, 16} give
        // image a 16-byte limit.
        final FileGroupValidator valid = new FileGroupValidator(new BooleanProperty[]{image, eeprom},
                new ObjectProperty[]{imageFile}, new int[][]{{8, 16}, {4}});

        assertFalse(valid.get(), "nothing ticked");
        eeprom.set(true);
        // Index 1 lies past files.length, so ticking it alone makes the group valid.
        assertTrue(valid.get(), "EEPROM alone has no file slot");
        image.set(true);
        // A ticked image box with a null file fails the group.
        assertFalse(valid.get(), "ticked without a file");
        imageFile.set(dir.resolve("missing.img.bin").toFile());
        assertFalse(valid.get(), "missing file");
        // 17 is over 16, the largest size, so this fails, while the 16-byte file below passes.
        imageFile.set(file("big.img.bin", 17));
        assertFalse(valid.get(), "larger than the largest size");
        imageFile.set(file("ok.img.bin", 16));
        assertTrue(valid.get(), "fits the largest size");
        // An unticked box is skipped, so clearing its file keeps the group valid through the
        // ticked eeprom.
        image.set(false);
        imageFile.set(null);
        assertTrue(valid.get(), "an unticked box needs no file");
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void minusOneSetsNoLimit() throws IOException {
        // 100000 bytes with the limit {-1} passes in both classes, because -1 returns true before
        // any length check.
        final ObjectProperty<File> fpga = new SimpleObjectProperty<>(file("x.ep1e.bin", 100_000));
        assertTrue(new FileGroupValidator(new BooleanProperty[]{new SimpleBooleanProperty(true)},
                new ObjectProperty[]{fpga}, new int[][]{{-1}}).get());
        assertEquals("x.ep1e.bin", new InputFileState(fpga, new int[]{-1}).get());
    }

    @Test
    void inputFileStateTextsFollowTheProperty() throws IOException {
        final ObjectProperty<File> file = new SimpleObjectProperty<>();
        // The sizes {4, 8} set an 8-byte limit: 9 bytes is too big and 8 bytes fits.
        final InputFileState state = new InputFileState(file, new int[]{4, 8});
        assertEquals("Файл не выбран", state.get());
        file.set(dir.resolve("gone.font.bin").toFile());
        assertEquals("Файл не найден: gone.font.bin", state.get());
        file.set(file("big.font.bin", 9));
        assertEquals("Файл слишком большой: big.font.bin", state.get());
        file.set(file("ok.font.bin", 8));
        assertEquals("ok.font.bin", state.get());
    }
}
