/*
 * Starts the program with an image argument while SECOND's address is stored as local-mac in the
 * program's settings file. The image has to reach SECOND's IMAGE section while the main window
 * stays hidden. After closeMiniAndShowBigWindow the main window has to show, with SECOND listed
 * and selected.
 */
package com.jalralor.ethernetflasher.app;

import static com.jalralor.ethernetflasher.app.TestFx.SECOND;
import static com.jalralor.ethernetflasher.app.TestFx.fx;
import static com.jalralor.ethernetflasher.app.TestFx.section;
import static com.jalralor.ethernetflasher.app.TestFx.waitUntil;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalralor.core.fx.ui.OS;
import com.jalralor.filestorage.util.FileStorage;
import com.jalralor.netservice.udp.megafirmware.device.Device;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import javafx.scene.control.ComboBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.BoardStandIn;

/** Start with a program file while an auto-install board is stored and answers. */
class AutoInstallTest {

	@TempDir
	Path home;

	@Test
	void theFileIsFlashedFromTheMiniWindowAndShowProgramReselectsTheBoard() throws Exception {
		try (BoardStandIn boards = TestFx.boards(home.toFile())) {
			// The same folder the program reads, under the user.home that TestFx.boards has just
			// set.
			File folder = new File(OS.getJalralorHome("EthernetFlasher"));
			folder.mkdirs();
			FileStorage stored = new FileStorage(new File(folder, "system.cpp"));
			stored.store("local-mac", SECOND.toString());
			stored.save();
			byte[] data = new byte[5000];
			// Seeded random bytes, so a partial or zero-filled write would not match.
			new Random(1).nextBytes(data);
			File image = Files.write(home.resolve("a.img.bin"), data).toFile();

			AppLoader app = TestFx.start(image.getPath());
			File written = section(home.toFile(), SECOND, "IMAGE");
			// Only the length is awaited here; the bytes are compared after the window switch.
			waitUntil(() -> written.length() == data.length);
			assertTrue(!fx(() -> app.mainWindow.getStage().isShowing()));
			// "show program": the main window takes over, and the board is searched for again
			fx(() -> {
				app.closeMiniAndShowBigWindow();
				return null;
			});
			assertArrayEquals(data, Files.readAllBytes(written.toPath()));
			ComboBox<?> devices = (ComboBox<?>) app.mainWindow.getStage().getScene().lookup("#devices");
			// The list is refilled by a new search, so the test waits until the value is one of
			// the listed items and carries SECOND's address.
			waitUntil(() -> fx(() -> devices.getItems().contains(devices.getValue())
					&& SECOND.equals(((Device) devices.getValue()).getMac())));
			assertEquals(true, fx(() -> app.mainWindow.getStage().isShowing()));
		}
	}
}
