/*
 * Stand-in for the IP camera / door and alarm controller that the app talks to (the device can't
 * be had here). It answers the app's CGI requests over HTTP and its LAN scan over UDP port 10000,
 * from the requests it gets and the state they leave.
 *
 * java -cp target/classes camera.camera_standin PORT USER PASSWORD [NAME]
 */
package camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class camera_standin {
	public final int port;
	final String user, pwd, name;
	final ServerSocket server;
	DatagramSocket udp;
	volatile boolean running = true;

	// door 1, door 2 and alarm state as the controller reply codes that report them
	String door1 = "129,131", door2 = "129,133", alarm = "130,134";
	String reply = "";
	public final StringBuffer requests = new StringBuffer();

	public camera_standin(int port, String user, String pwd, String name) throws Exception {
		this.user = user;
		this.pwd = pwd;
		this.name = name;
		server = new ServerSocket(port);
		this.port = server.getLocalPort();
		daemon(new Runnable() {
			public void run() {
				accept_loop();
			}
		});
	}

	public static void main(String[] args) throws Exception {
		camera_standin cam = new camera_standin(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? args[3] : "");
		cam.answer_scan();
		System.out.println("camera stand-in on port " + cam.port);
		Thread.currentThread().join();
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	public void close() throws Exception {
		running = false;
		server.close();
		if (udp != null) udp.close();
	}

	void accept_loop() {
		while (running) {
			try {
				final Socket s = server.accept();
				daemon(new Runnable() {
					public void run() {
						serve(s);
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String head = read_head(in);
			String[] lines = head.split("\r\n");
			String[] first = lines[0].split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (int i = 1; i < lines.length; i++) {
				int c = lines[i].indexOf(':');
				if (c > 0) headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
			}
			String target = first[1];
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			String query = q < 0 ? "" : target.substring(q + 1);
			Map<String, String> params = new HashMap<String, String>();
			for (String kv : query.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) params.put(kv.substring(0, e), kv.substring(e + 1));
			}
			String shown = query.replaceAll("pwd=[^&]*", "pwd=***");
			requests.append(path).append('?').append(shown).append('\n');
			System.out.println("camera stand-in: " + path + " " + shown);
			handle(path, params, headers, out);
		} catch (Exception ex) {
		} finally {
			try {
				s.close();
			} catch (Exception ex) {
			}
		}
	}

	static String read_head(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c, last4 = 0;
		while ((c = in.read()) != -1) {
			b.write(c);
			last4 = (last4 << 8) | c;
			if (last4 == 0x0d0a0d0a) break;
		}
		return b.toString("UTF-8");
	}

	boolean authorized(Map<String, String> params, Map<String, String> headers) throws Exception {
		String u = params.get("user"), p = params.get("pwd");
		if (u != null) u = URLDecoder.decode(u, "UTF-8");
		if (p != null) p = URLDecoder.decode(p, "UTF-8");
		String auth = headers.get("authorization");
		if (u == null && auth != null && auth.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8");
			int c = pair.indexOf(':');
			u = c < 0 ? pair : pair.substring(0, c);
			p = c < 0 ? "" : pair.substring(c + 1);
		}
		return user.equals(u) && pwd.equals(p == null ? "" : p);
	}

	void handle(String path, Map<String, String> params, Map<String, String> headers, OutputStream out) throws Exception {
		if (path.equals("/")) {
			send(out, 200, "text/html", "<html><script>window.location='http://" + headers.get("host") + "'</script></html>");
			return;
		}
		if (path.equals("/check_user.cgi")) {
			send(out, 200, "text/plain", authorized(params, headers) ? "{\"error\":0}" : "{\"error\":-1}");
			return;
		}
		if (!authorized(params, headers)) {
			send(out, 401, "text/html", "401 Unauthorized");
			return;
		}
		if (path.equals("/write_onewire_byte.cgi")) {
			send(out, 200, "text/html", "var result=\"ok\";");
		} else if (path.equals("/write_comm.cgi")) {
			send(out, 200, "text/plain", command(params.get("data")));
		} else if (path.equals("/read_comm.cgi")) {
			send(out, 200, "text/plain", "Array(" + reply + ")");
		} else if (path.equals("/ptz_control.cgi")) {
			System.out.println("camera stand-in: ptz command " + params.get("command") + " param " + params.get("param"));
			send(out, 200, "text/plain", "{\"error\":0}");
		} else if (path.equals("/set_params.cgi")) {
			System.out.println("camera stand-in: resolution " + params.get("resolution"));
			send(out, 200, "text/plain", "{\"error\":0}");
		} else if (path.equals("/videostream.cgi")) {
			stream(out);
		} else {
			send(out, 404, "text/plain", "404 Not Found");
		}
	}

	// data is the two bytes %HH%HH that make the command code (code 182 comes as %01%82)
	synchronized String command(String data) {
		String[] parts = data.split("%");
		int code = Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
		switch (code) {
		case 182: door1 = "129,130"; break;
		case 183: door1 = "129,131"; break;
		case 184: door2 = "129,132"; break;
		case 185: door2 = "129,133"; break;
		case 288: alarm = "130,135"; break;
		case 289: alarm = "130,134"; break;
		case 8889: alarm = "145,146"; break;
		}
		if (code == 182 || code == 183 || code == 2101) reply = door1;
		else if (code == 184 || code == 185 || code == 2102) reply = door2;
		else if (code == 288 || code == 289 || code == 8889) reply = alarm;
		return "ok";
	}

	static void send(OutputStream out, int status, String type, String body) throws Exception {
		byte[] b = body.getBytes("UTF-8");
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 401 ? " Unauthorized" : " Not Found") + "\r\n"
				+ "Content-Type: " + type + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(b);
		out.flush();
	}

	void stream(OutputStream out) throws Exception {
		out.write("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=ipcamera\r\n\r\n".getBytes("ISO-8859-1"));
		for (int frame = 0; running; frame++) {
			BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(30, 60, 110));
			g.fillRect(0, 0, 320, 240);
			g.setColor(Color.WHITE);
			g.fillRect(10 + (frame * 8) % 280, 100, 30, 30);
			g.drawString("frame " + frame, 10, 20);
			g.dispose();
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", jpg);
			out.write(("--ipcamera\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpg.size() + "\r\n\r\n").getBytes("ISO-8859-1"));
			jpg.writeTo(out);
			out.write("\r\n".getBytes("ISO-8859-1"));
			out.flush();
			Thread.sleep(200);
		}
	}

	// answers the LAN scan: the name in the fourth length-prefixed field from byte 5, the HTTP
	// port little-endian after the 08 08 08 08 04 04 04 04 marker, sent to the scanner's port 10000
	public void answer_scan() throws Exception {
		udp = new DatagramSocket(10000);
		daemon(new Runnable() {
			public void run() {
				byte[] buf = new byte[1024];
				while (running) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						udp.receive(p);
						if (p.getLength() < 4 || buf[0] != 'M' || buf[1] != 'O' || buf[2] != '_' || buf[3] != 'I') continue;
						byte[] reply = scan_reply();
						Thread.sleep(150);
						udp.send(new DatagramPacket(reply, reply.length, p.getAddress(), 10000));
					} catch (Exception ex) {
					}
				}
			}
		});
	}

	byte[] scan_reply() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write("MO_I".getBytes("ISO-8859-1"));
		b.write(1);
		byte[] id = "STANDIN00001".getBytes("ISO-8859-1");
		byte[] n = name.getBytes("UTF-8");
		b.write(id.length);
		b.write(id);
		b.write(0);
		b.write(0);
		b.write(n.length);
		b.write(n);
		b.write(new byte[16]);
		b.write(new byte[] { 8, 8, 8, 8, 4, 4, 4, 4, (byte) (port & 0xff), (byte) (port >> 8) });
		while (b.size() < 100) b.write(0);
		return b.toByteArray();
	}
}
