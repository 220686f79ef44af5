/* Stand-in device protocol, role OldDvr: see Device. */
package standin;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.Socket;

class OldDvr {

	static void serve(Device d, Socket s, PushbackInputStream in) throws IOException {
	}
}
