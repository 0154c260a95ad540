// Stands in for the Ethernet boards (devices this machine lacks): plays them on one UDP port here.
package standin;

import com.jalralor.netservice.services.udpinstall.InstallingSign;
import com.jalralor.netservice.udp.addresses.MACAddress;
import com.jalralor.netservice.udp.megafirmware.StringTypes;
import com.jalralor.netservice.udp.megafirmware.device.Device;
import com.jalralor.netservice.udp.utils.Udp;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

/** Each board answers requests to its MAC or to broadcast and is announced about every second. */
public final class BoardStandIn implements AutoCloseable {

	private final Map<MACAddress, String> boards;
	private final File dir;
	private final DatagramSocket socket;
	private volatile boolean open = true;

	/** Plays the boards (MAC to model) on board.host:board.port; their files go to dir/MAC/. */
	public BoardStandIn(Map<MACAddress, String> boards, File dir) throws IOException {
		this.boards = new LinkedHashMap<>(boards);
		this.dir = dir;
		socket = new DatagramSocket(new InetSocketAddress(Udp.host(), Udp.port()));
		for (Runnable r : new Runnable[] { this::serve, this::announce }) {
			Thread t = new Thread(r, "board-stand-in");
			t.setDaemon(true);
			t.start();
		}
	}

	/** Args: MAC=model ... [--dir folder]. */
	public static void main(String[] args) throws Exception {
		Map<MACAddress, String> boards = new LinkedHashMap<>();
		File dir = new File("boards");
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--dir") && i + 1 < args.length) {
				dir = new File(args[++i]);
			} else {
				String[] kv = args[i].split("=", 2);
				boards.put(new MACAddress(kv[0]), kv.length > 1 && !kv[1].isEmpty() ? kv[1] : "ITE2S");
			}
		}
		if (boards.isEmpty()) {
			boards.put(new MACAddress("00:11:22:33:44:01"), "ITE2S-1.6");
		}
		new BoardStandIn(boards, dir);
		System.out.println("Board stand-in: playing " + boards + " on " + Udp.host().getHostAddress() + ":"
				+ Udp.port() + ", announcing to port " + Udp.listenerPort() + ", files in " + dir.getAbsolutePath());
		Thread.currentThread().join();
	}

	@Override
	public void close() {
		open = false;
		socket.close();
	}

	private void serve() {
		while (open) {
			DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
			try {
				socket.receive(p);
				String[] w = Udp.header(p).split(" ");
				MACAddress to = new MACAddress(w[1]);
				for (Map.Entry<MACAddress, String> b : boards.entrySet()) {
					if (to.equals(b.getKey()) || to.equals(Device.getBroadcast().getMac())) {
						socket.send(answer(b.getKey(), b.getValue(), w, Udp.payload(p), p.getSocketAddress()));
					}
				}
			} catch (IOException e) {
				if (open) {
					e.printStackTrace();
				}
			} catch (RuntimeException e) {
				System.err.println("Board stand-in: bad request ignored: " + e);
			}
		}
	}

	private DatagramPacket answer(MACAddress mac, String model, String[] w, byte[] data, SocketAddress to)
			throws IOException {
		File board = new File(dir, mac.toString().replace(":", ""));
		board.mkdirs();
		if (w[0].equals("SEARCH")) {
			return Udp.packet("DEVICE " + mac + " " + model, null, to);
		}
		if (w[0].equals("STR")) {
			File file = new File(board, StringTypes.valueOf(w[2]) + ".txt");
			Map<Integer, String> asked = strings(new String(data, StandardCharsets.UTF_8), new LinkedHashMap<>());
			Map<Integer, String> all = strings(file.exists() ? Files.readString(file.toPath()) : "", new TreeMap<>());
			all.putAll(asked);
			Files.writeString(file.toPath(), text(all));
			return Udp.packet("STR " + w[2] + " " + mac, text(asked).getBytes(StandardCharsets.UTF_8), to);
		}
		InstallingSign sign = InstallingSign.valueOf(w[2]); // FLASH MAC SECTION OFFSET TOTAL
		long offset = Long.parseLong(w[3]);
		File file = new File(board, sign + ".bin");
		if (sign == InstallingSign.EEPROM) {
			// The EE constants are the strings that EESTR set.
			File ee = new File(board, StringTypes.EESTR + ".txt");
			Files.write(file.toPath(), ee.exists() ? Files.readAllBytes(ee.toPath()) : new byte[0]);
		} else {
			try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
				if (offset == 0) {
					f.setLength(0);
				}
				f.seek(offset);
				f.write(data);
			}
		}
		return Udp.packet("ACK " + sign + " " + offset + " " + mac + " " + model, null, to);
	}

	/** Reads "index=value" lines into the map. */
	private static Map<Integer, String> strings(String text, Map<Integer, String> into) {
		for (String line : text.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				into.put(Integer.parseInt(line.substring(0, eq)), line.substring(eq + 1));
			}
		}
		return into;
	}

	private static String text(Map<Integer, String> strings) {
		StringBuilder b = new StringBuilder();
		strings.forEach((i, v) -> b.append(i).append('=').append(v).append('\n'));
		return b.toString();
	}

	private void announce() {
		while (open) {
			try {
				SocketAddress to = new InetSocketAddress(Udp.host(), Udp.listenerPort());
				for (Map.Entry<MACAddress, String> b : boards.entrySet()) {
					socket.send(Udp.packet("HELLO " + b.getKey() + " " + b.getValue(), null, to));
				}
				Thread.sleep(1000);
			} catch (IOException | InterruptedException e) {
				return; // closed
			}
		}
	}
}
