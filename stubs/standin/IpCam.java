/* Stand-in device protocol, role IpCam: see Device. */
package standin;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.Socket;

class IpCam {

	static void serve(Device d, Socket s, PushbackInputStream in) throws IOException {
	}
}
