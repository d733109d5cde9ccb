// Host side: the console start. Runs the app from its launcher inside Robolectric and reads commands.
package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Start extends OnDevice {
	static final String HELP = "commands: tap <id|text> | type <id> <text> | row [<list id>] <n> [<id in the row>] | tab <n> | back"
			+ " | swipe <id> up|down | link <text>"
			+ " | push <key> <value> ... | notification <n> | show | quit";

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Device device = Device.start();
		System.out.println(HELP);
		System.out.print(device.show());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+", 3);
			try {
				switch (w[0]) {
				case "tap":
					device.tap(line.trim().substring(4).trim());
					break;
				case "type":
					device.type(w[1], w.length > 2 ? w[2] : "");
					break;
				case "row": {
					// row [<list id>] <n> [<id in the row>]
					String[] r = line.trim().split("\\s+");
					int at = r.length > 1 && r[1].matches("\\d+") ? 1 : 2;
					if (r.length > at + 1) {
						device.row(at == 2 ? r[1] : null, Integer.parseInt(r[at]), r[at + 1]);
					} else {
						device.row(at == 2 ? r[1] : null, Integer.parseInt(r[at]));
					}
					break;
				}
				case "tab":
					device.tab(Integer.parseInt(w[1]));
					break;
				case "swipe":
					device.swipe(w[1], "up".equals(w[2]));
					break;
				case "link":
					device.link(line.trim().substring(4).trim());
					break;
				case "back":
					device.back();
					break;
				case "push":
					device.push(line.trim().substring(4).trim().split("\\s+"));
					break;
				case "notification":
					device.openNotification(Integer.parseInt(w[1]));
					break;
				case "quit":
					return;
				case "show":
				case "":
					break;
				default:
					System.out.println(HELP);
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("could not: " + e);
			}
			System.out.print(device.show());
		}
	}
}
