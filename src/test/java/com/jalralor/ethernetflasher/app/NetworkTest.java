/*
 * Calls the U653Client search and UDPIService flashing directly, without the UI, against a new
 * BoardStandIn per test with FIRST as ITE2S-1.6 and SECOND as ITE2S-1.7. Each test gets fresh free
 * loopback ports through system properties and short waits on the shared installer. The boards
 * write their sections under the test's temp dir, and the EE10 tests capture its standard output.
 */
package com.jalralor.ethernetflasher.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.jalralor.core.services.Services;
import com.jalralor.ethernetflasher.app.test.EE10;
import com.jalralor.netservice.services.udp.UDPCService;
import com.jalralor.netservice.services.udp.megafirmwares.u653.U653Client;
import com.jalralor.netservice.services.udpinstall.InstallingSign;
import com.jalralor.netservice.services.udpinstall.UDPIService;
import com.jalralor.netservice.udp.addresses.MACAddress;
import com.jalralor.netservice.udp.megafirmware.StringTypes;
import com.jalralor.netservice.udp.megafirmware.device.Device;
import com.jalralor.netservice.udp.packetcomponents.StrData;
import com.jalralor.netservice.udp.packetcomponents.StrDataItem;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.BoardStandIn;

/** The network jobs against the board stand-in, on free loopback ports. */
class NetworkTest {

	private static final MACAddress FIRST = new MACAddress("00:11:22:33:44:01");
	private static final MACAddress SECOND = new MACAddress("00:11:22:33:44:02");
	/**
	 * Both services come from the Services registry, so their settings live beyond one test; start
	 * resets the ones these tests depend on.
	 */
	private final U653Client client = Services.get(UDPCService.class).getClient(U653Client.class);
	private final UDPIService installer = Services.get(UDPIService.class);
	private BoardStandIn boards;
	private Path dir;

	@BeforeEach
	void start(@TempDir Path dir) throws IOException {
		this.dir = dir;
		// The ports are set before BoardStandIn is created, and stop clears them again.
		System.setProperty("board.port", String.valueOf(TestFx.freePort()));
		System.setProperty("board.listenerPort", String.valueOf(TestFx.freePort()));
		// A short timeout and waits keep the silent-board test quick; MODEL_VERSION is cleared so
		// the model check sees only the value from this flash.
		installer.socketTimeout.set(300);
		installer.waitFirst.set(5L);
		installer.waitSecond.set(0L);
		installer.MODEL_VERSION.set(null);
		boards = new BoardStandIn(Map.of(FIRST, "ITE2S-1.6", SECOND, "ITE2S-1.7"), dir.toFile());
	}

	@AfterEach
	void stop() {
		boards.close();
		System.clearProperty("board.port");
		System.clearProperty("board.listenerPort");
	}

	// Search

	@Test
	void searchFindsEveryBoardOnce() throws IOException {
		Set<MACAddress> found = client.others.getListDevice().stream().map(Device::getMac).collect(Collectors.toSet());
		assertEquals(Set.of(FIRST, SECOND), found);
		// After the search, getDevices holds each board once, 2 here.
		assertEquals(2, client.others.getDevices().length);
	}

	// Flashing

	@Test
	void flashLandsOnTheAddressedBoardWithProgressAndModel() throws Exception {
		// Seeded random data whose length, 100 * 1024 + 7, is not a multiple of 1024.
		byte[] data = new byte[100 * 1024 + 7];
		new Random(7).nextBytes(data);
		List<Double> progress = new ArrayList<>();
		installer.flashDevice(board(SECOND), InstallingSign.IMAGE, data, progress::add, false);
		assertArrayEquals(data, Files.readAllBytes(file(SECOND, "IMAGE.bin")));
		// Only the addressed board may write a section.
		assertFalse(Files.exists(file(FIRST, "IMAGE.bin")));
		// Progress has to start at 0.0, end at 1.0 and never go down, since the list must equal
		// its sorted copy.
		assertEquals(0.0, progress.get(0));
		assertEquals(1.0, progress.get(progress.size() - 1));
		assertEquals(progress.stream().sorted().collect(Collectors.toList()), progress);
		assertEquals("ITE2S-1.7", installer.MODEL_VERSION.get());
	}

	// Failures

	@Test
	void oversizedDataIsRefusedBeforeAnythingIsSent() {
		// 65537 bytes is one over the 65536 that the message must name, and no CONFIG section may
		// appear.
		Exception e = assertThrows(Exception.class,
				() -> installer.flashDevice(board(FIRST), InstallingSign.CONFIG, new byte[65537], p -> {}));
		assertTrue(e.getMessage().contains("65536"), e.getMessage());
		assertFalse(Files.exists(file(FIRST, "CONFIG.bin")));
	}

	@Test
	void aSilentBoardEndsInAnExceptionAndEe10PrintsEx() throws Exception {
		// With the boards closed nothing answers, so the flash must fail with the message
		// Устройство не отвечает.
		boards.close();
		Exception e = assertThrows(Exception.class,
				() -> installer.flashDevice(board(FIRST), InstallingSign.IMAGE, new byte[10], p -> {}));
		assertEquals("Устройство не отвечает", e.getMessage());
		// The failed attempt leaves the client with no known devices, and EE10 then prints Ex.
		assertEquals(0, client.others.getDevices().length);
		assertEquals("Ex", runEe10());
	}

	// EE strings (EE10's path)

	@Test
	void ee10PrintsTheStoredStringAndEepromGetsIt() throws Exception {
		// Before any string is stored, EE10 prints str:255.
		assertEquals("str:255", runEe10());
		// After item 255 is stored with 9 as EESTR, an EEPROM flash with null data writes 9=255
		// into FIRST's EEPROM section.
		client.strings.setStrings(board(FIRST), new StrData(new StrDataItem("255", 9)), StringTypes.EESTR, a -> {});
		installer.flashDevice(board(FIRST), InstallingSign.EEPROM, null, p -> {});
		assertEquals("9=255\n", Files.readString(file(FIRST, "EEPROM.bin")));
	}

	/**
	 * Swaps System.out for a buffer while EE10.main runs and restores it in finally, so the stream
	 * is back even when EE10 throws; returns the trimmed output.
	 */
	private static String runEe10() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, UTF_8));
		try {
			EE10.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		return buf.toString(UTF_8).trim();
	}

	private static Device board(MACAddress mac) {
		return new Device(mac, "");
	}

	private Path file(MACAddress mac, String name) {
		// Sections lie in dir/<mac without colons>/<name>; for example 00:11:22:33:44:02 gives
		// dir/001122334402/IMAGE.bin.
		return dir.resolve(mac.toString().replace(":", "")).resolve(name);
	}
}
