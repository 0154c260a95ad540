/*
 * Tests the main window of the program, started with one image file as its argument, against a
 * BoardStandIn holding boards FIRST and SECOND under a temporary home. Every test shares one
 * AppLoader, one board set and one home directory, so chosen files, field texts and the selected
 * board carry over between tests in whatever order JUnit runs them. Scene access goes through
 * TestFx.fx on the FX thread, and asynchronous results are awaited with TestFx.waitUntil.
 */
package com.jalralor.ethernetflasher.app;

import static com.jalralor.ethernetflasher.app.TestFx.FIRST;
import static com.jalralor.ethernetflasher.app.TestFx.fx;
import static com.jalralor.ethernetflasher.app.TestFx.section;
import static com.jalralor.ethernetflasher.app.TestFx.waitUntil;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalralor.core.services.Services;
import com.jalralor.core.util.UniqueProgram;
import com.jalralor.netservice.services.udpinstall.UDPIService;
import com.jalralor.netservice.udp.megafirmware.device.Device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.BoardStandIn;

/** The main window's jobs, started with a program file as its argument. */
class AppLoaderTest {

	@TempDir
	static Path home;
	static BoardStandIn boards;
	static AppLoader app;
	static File image;

	@BeforeAll
	@SuppressWarnings("unchecked")
	static void start() throws Exception {
		// TestFx.boards sets user.home and the board port properties, so it has to run before
		// TestFx.start creates the app.
		boards = TestFx.boards(home.toFile());
		// The file holds 3000 zero bytes and is passed as the start argument; the first test
		// expects its name in #imageName.
		image = Files.write(home.resolve("a.img.bin"), new byte[3000]).toFile();
		app = TestFx.start(image.getPath());
		ComboBox<Device> devices = fx(() -> (ComboBox<Device>) node("#devices"));
		// The device list fills asynchronously, so the test polls until both boards are listed.
		waitUntil(() -> fx(() -> devices.getItems().size()) == 2);
		fx(() -> {
			// FIRST is selected explicitly because the flashing tests read FIRST's sections.
			devices.getItems().stream().filter(d -> d.getMac().equals(FIRST)).forEach(devices.getSelectionModel()::select);
			return null;
		});
	}

	@AfterAll
	static void stop() {
		boards.close();
	}

	private static Node node(String id) {
		// Looks a node up by CSS id such as #result in the main stage's scene; JavaFX returns null
		// when nothing matches.
		return app.mainWindow.getStage().getScene().lookup(id);
	}

	private static String text(String id) {
		return fx(() -> ((Label) node(id)).getText());
	}

	/**
	 * Matches the exact button text among nodes with the .button style class; orElseThrow fails
	 * the test when none matches.
	 */
	private static ButtonBase button(Stage stage, String text) {
		return (ButtonBase) stage.getScene().getRoot().lookupAll(".button").stream()
				.filter(b -> text.equals(((ButtonBase) b).getText())).findFirst().orElseThrow();
	}

	/**
	 * Fires one synthetic MOUSE_CLICKED event carrying the whole click count, so five clicks are a
	 * single event with count 5. The primary and secondary down flags follow the button, and the
	 * event is marked still since press.
	 */
	private static void clicks(Node node, MouseButton button, int count) {
		node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, button, count, false, false, false,
				false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, false, false, true, null));
	}

	@Test
	void startShowsThePomNameAndTheArgumentsFile() {
		assertEquals("EthernetFlasher", fx(() -> app.mainWindow.getStage().getTitle()));
		// Only the form of both versions is checked, dotted numbers such as 1.2.3, not their
		// values.
		assertTrue(AppStarter.VERSION.matches("\\d+(\\.\\d+)+") && AppStarter.CFG_VERSION.matches("\\d+(\\.\\d+)+"));
		assertEquals(image.getName(), text("#imageName"));
	}

	@Test
	void flashButtonWritesTheTickedSectionsIntoTheSelectedBoard() throws Exception {
		// One non-zero byte at index 7 lets the FONT comparison tell the data apart from a
		// zero-filled write.
		byte[] font = new byte[2500];
		font[7] = 42;
		File fontFile = Files.write(home.resolve("b.font.bin"), font).toFile();
		// All steps run in one FX task, so the file, wait field and tick are set before the flash
		// starts; #result is cleared first so the wait below sees only this flash's result.
		fx(() -> {
			((Label) node("#result")).setText("");
			app.mainFrameController.openFile(fontFile);
			((TextField) node("#waitAll")).setText("10");
			((CheckBox) node("#writeEEConst")).setSelected(true);
			((ButtonBase) node("#flashBut")).fire();
			return null;
		});
		// Flashing finishes in the background; waitUntil polls the label for up to 20 seconds.
		waitUntil(() -> "Установлено!".equals(text("#result")));
		// Sections are files that BoardStandIn writes under home/boards/<mac without
		// colons>/<name>.bin.
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(section(home.toFile(), FIRST, "IMAGE").toPath()));
		assertArrayEquals(font, Files.readAllBytes(section(home.toFile(), FIRST, "FONT").toPath()));
		// EEPROM takes no file, so only its existence is checked.
		assertTrue(section(home.toFile(), FIRST, "EEPROM").isFile());
		// The label shows FIRST's model, ITE2S-1.6 as given in TestFx.boards, followed by a space.
		assertEquals("ITE2S-1.6 ", text("#ite2sModel"));
	}

	@Test
	void fiveClicksOnTheConnectionIconWriteTheDriver() throws Exception {
		fx(() -> {
			clicks(node("#connectedIV"), MouseButton.PRIMARY, 5);
			return null;
		});
		// The expected bytes come from the bundled resource files/1.6.driver, read through
		// Main.resStream.
		byte[] driver = Main.resStream.get("files/1.6.driver").readAllBytes();
		File config = section(home.toFile(), FIRST, "CONFIG");
		// The write is asynchronous, so the test waits for CONFIG to reach the driver's length
		// before comparing bytes.
		waitUntil(() -> config.length() == driver.length);
		assertArrayEquals(driver, Files.readAllBytes(config.toPath()));
		// Waiting for the progress bar to hide means the write is over before another test uses
		// the shared app.
		waitUntil(() -> !fx(() -> node("#progressBar").isVisible()));
	}

	@Test
	void waitFieldsAndTheTimingDialogOpenOnFiveRightClicks() {
		UDPIService service = Services.get(UDPIService.class);
		// Both sets of right clicks run in one FX task, and the timing dialog is then found among
		// the open windows by its title.
		Stage timing = fx(() -> {
			app.mainFrameController.openFile(image);
			clicks(node("#flashBut"), MouseButton.SECONDARY, 5);
			clicks(node("#useAll"), MouseButton.SECONDARY, 5);
			return (Stage) Window.getWindows().stream()
					.filter(w -> w instanceof Stage && "Настройки сети".equals(((Stage) w).getTitle())).findFirst().orElseThrow();
		});
		// After five right clicks on #flashBut, #waitAll has to be attached to a scene.
		assertNotNull(fx(() -> node("#waitAll").getScene()));
		ButtonBase apply = button(timing, "Применить");
		fx(() -> {
			((TextField) timing.getScene().lookup("#timeout")).setText("x");
			// A non-numeric timeout makes Apply throw, and the dialog must still be showing
			// afterwards.
			return assertThrows(RuntimeException.class, apply::fire);
		});
		assertTrue(fx(timing::isShowing));
		fx(() -> {
			// The defaults bring the socket timeout back to 500; then only the first wait is
			// changed, to 300.
			button(timing, "По умолчанию").fire();
			((TextField) timing.getScene().lookup("#first")).setText("300");
			apply.fire();
			return null;
		});
		assertEquals(500, service.socketTimeout.get());
		assertEquals(300L, service.waitFirst.get());
		assertFalse(fx(timing::isShowing));
	}

	@Test
	@SuppressWarnings("unchecked")
	void theAutoInstallAddressOutlivesPickingAnotherBoard() {
		ComboBox<Device> devices = fx(() -> (ComboBox<Device>) node("#devices"));
		CheckBox autoInstall = fx(() -> (CheckBox) node("#autoInstallBut"));
		Device first = fx(devices::getValue);
		// Picks whichever listed device is not the selected one, FIRST.
		Device second = fx(() -> devices.getItems().stream().filter(d -> d != first).findFirst().orElseThrow());
		fx(() -> {
			// Ticking auto-install while FIRST is selected stores FIRST's address; selecting the
			// other board afterwards must leave the label on FIRST.
			autoInstall.setSelected(true);
			devices.getSelectionModel().select(second);
			return null;
		});
		assertEquals(FIRST.toString(), text("#autoInstallName"));
		fx(() -> {
			devices.getSelectionModel().select(first);
			return null;
		});
		assertTrue(fx(autoInstall::isSelected));
		fx(() -> {
			autoInstall.setSelected(false);
			return null;
		});
		// Unticking clears the auto-install label.
		assertEquals("", text("#autoInstallName"));
	}

	@Test
	void savedSettingsComeBackOnLoad() throws Exception {
		UDPIService service = Services.get(UDPIService.class);
		fx(() -> {
			((TextField) node("#waitAll")).setText("1234");
			return null;
		});
		// Between save and load both values are changed, once through the UI and once on the
		// shared UDPIService, so load has to restore 1234 and 321.
		service.socketTimeout.set(321);
		app.fileStorage.save();
		service.socketTimeout.set(500);
		fx(() -> {
			((TextField) node("#waitAll")).setText("1");
			app.fileStorage.load();
			return null;
		});
		assertEquals("1234", fx(() -> ((TextField) node("#waitAll")).getText()));
		assertEquals(321, service.socketTimeout.get());
	}

	@Test
	void aSecondStartHandsItsFileToTheRunningOne() throws Exception {
		File conf = Files.write(home.resolve("c.conf.bin"), new byte[10]).toFile();
		// A second start is imitated by sending the path as UTF-8 bytes through UniqueProgram on
		// port 6513 to the running program.
		UniqueProgram.sendDataInOpenedService(6513, conf.getPath().getBytes(StandardCharsets.UTF_8));
		// The running app has to open it as a config file, whose name then shows in #configName.
		waitUntil(() -> conf.getName().equals(text("#configName")));
		assertTrue(fx(() -> app.mainWindow.getStage().isShowing()));
	}
}
