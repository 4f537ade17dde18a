/*
 * Static state and helpers shared across a camera and door-control app. Static fields hold the
 * target device (address, port, credentials, connection mode), UI references and login or lock
 * flags that other classes read and write directly. Helpers find cameras on the LAN by UDP
 * broadcast, pull an MJPEG stream on a daemon thread that hands decoded frames to a Handler, fetch
 * HTTP responses through HttpClient or a raw socket, and keep settings in SharedPreferences.
 * `context` must be set before `MessageBox`, `get_server`, `dialog_exit` or the HttpClient GET
 * helpers are called, and `video_start` must run before `video_stop`.
 */
package com.renrira;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.thinker.camlib.CamLib;
import com.thinker.camlib.Ipcamera;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class cfg {

	public static String default_user = "admin", default_pwd = "<default-password>";
	public static String default_url = "camera.example";

	public static String a_local_id;   // id which user input
	public static String a_p2p_id;   // p2p id
	public static String a_username;
	public static String a_password;
	public static String a_ddns_id;   // ddns id
	public static String a_ddns_ipport;  // ddns ip:port
	public static Context context = null;
	public static int todo = 0;
	public static String a_ip;  // aim ip
	public static String a_lan_ip;  // aim local ip
	public static int a_lan_ip_is_new = 0;
	public static int a_port = 0;   // aim port
	public static int a_mode = 0;  // 1:local_id   2: p2p_id   3: ddns_id
	public static int area_id = 0;
	
	public static int a_is_softlock_success = 0;
	public static int a_is_softlock_msg = 0;
	public static int a_is_softlock_direct_exit = 0;
	
	
	/**
	 * UI objects stored here so other classes can reach them without passing references around;
	 * each stays null until some caller assigns it.
	 */
	public static TextView tv_s0 = null, tv_s1 = null, tv_s2 = null;
	public static act_main2 g_act_main2 = null;
	public static act_pop_lan a_act_pop_lan = null;
	public static act_pop_network g_act_pop_network = null;
	public static Thread thread_video;
	
	public static Socket socket_video;
	
	public static int language = 0;
	public static String aim_ip_show = "";
	public static int aim_ip_show_use = 0;
	public static String aim_ip = "";
	public static String aim_name = "";
	public static String aim_user = "";
	public static String aim_pass = "";
	public static int aim_user_save = 1;
	public static int aim_pass_save = 1;
	public static int video_level = 4;
	public static int querying_id = 1;
	public static int is_shooting = 0;
	public static boolean is_thread_video_working = false;
	public static int is_login = 0;
	/**
	 * Menu script: groups are separated by ^, items within a section by ; and columns within an
	 * item by commas, with a label followed by a number for each button slot.
	 */
	public static String script_zh = "监控平台^plat001^监控|ipcam01,摄像头,hide,0,打开,999,hide,0^开门平台^plat002^开门|door01,门锁1,开门,182,关门,183,刷新,2101;door02,门锁2,开门,184,关门,185,刷新,2102^安防平台^plat003^厅堂|light01,安防,布防,288,撤防,289,登记,8889";
	public static String script_en = "Camera^plat001^Camerea|ipcam01,Camera,hide,0,open,999,hide,0^Door^plat002^Door|door01,Door1,Open,182,Close,183,Refresh,2101;door02,Door2,Open,184,Close,185,Refresh,2102^Security^plat003^Security|light01,Security,Arming,288,Disarming,289,Enroll,8889";
	
	
	public static int TODO_0 = 0;
	public static int TODO_LAN = 1001;
	public static int TODO_WAN = 1002;
	public static int TODO_LOGIN = 1101;
	
	public static int is_login_success = 0;
	public static int is_login_success_message = 0;
	public static int is_login_try = 0;
	

	public static void init(){
		todo = TODO_0;
	}
	
	/**
	 * Writes to standard output with a timestamp prefix, not to the Android log.
	 */
	public static void Log(String msg) {
		Date date = new Date();
	    System.out.println(String.format("%s : %s", date.toString(), msg));
	}

	/**
	 * Needs cfg.context to be an Activity-capable context, because the dialog is built and shown
	 * from it.
	 */
	public static void MessageBox(String title, String content) {
		AlertDialog.Builder mb = new AlertDialog.Builder(cfg.context);
		mb.setTitle(title);
		mb.setMessage(content);
		mb.setPositiveButton(R.string.ok, null);
		mb.show();
	}
	

	/**
	 * Walks every interface and keeps the last non-loopback address found, so with several
	 * adapters the result depends on enumeration order; returns an empty string when nothing
	 * qualifies or enumeration throws.
	 */
	public static String get_local_ip() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String str_ip = inetAddress.getHostAddress();
						// Skips addresses whose text form is 20 characters or longer, which
						// excludes the longer IPv6 forms.
						if (str_ip.length() < 20)
							ipaddress = str_ip;
					}
				}
			}

		} catch (Exception ex) {
			Log(String.format("exception %s", ex.toString()));
		}
		Log("ip: " + ipaddress);
		return ipaddress;
	}

	// Broadcasts a discovery request on the LAN and collects "name", "ip:port" pairs of the cameras that answer
	public static String[] get_server() {
		Log("get server");

		String[] ret = new String[100];
		ret[0] = "0";
		ret[1] = "ok";
		int n = 0;

		String ip_local = get_local_ip();
		String ip_255 = "255.255.255.255";
		// A text shorter than 5 characters (for example the empty string) means no usable local
		// address, so the method returns at once with the wifi failure message.
		if (ip_local.length() < 5) {
			ret[1] = cfg.context.getResources().getString(R.string.wifi_failed);
			return ret;
		}
		DatagramSocket udp_sender = null, udp_server = null;
		int is_success = 0;
		// Up to four rounds of broadcast then listen; the loop stops after the first round that
		// parses at least one reply.
		for (int j = 0; j < 4; j++) {
			try {
				InetAddress address_255 = InetAddress.getByName(ip_255);
				InetAddress address_local = InetAddress.getByName(ip_local);

				// The sender binds port 10000 on the local address and must be closed before the
				// listener below binds the same port.
				udp_sender = new DatagramSocket(10000, address_local);
				udp_sender.setSoTimeout(5000);
				byte[] data = new byte[] { 77, 79, 95, 73, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 1 };
				DatagramPacket packet = new DatagramPacket(data, data.length, address_255, 10000);
				udp_sender.send(packet);
				byte[] data2 = new byte[] { -76, -102, 112, 77, 0 };
				packet = new DatagramPacket(data2, data2.length, address_255, 10000);
				udp_sender.send(packet);

				udp_sender.close();
				Log(String.format("send %d ok", data.length));
			} catch (Exception ex) {
				if (udp_sender != null) udp_sender.close();
			}

			try {
				// Each receive waits at most 500 ms; a timeout throws, ends this round's listening
				// and closes the socket in the catch.
				udp_server = new DatagramSocket(10000);
				udp_server.setSoTimeout(500);
				byte[] data_recv = new byte[1024];
				DatagramPacket packet_recv = new DatagramPacket(data_recv, data_recv.length);

				// At most eight packets are read per round, and own broadcasts that loop back are
				// counted too.
				for (int j1 = 0; j1 < 8; j1++) {
					udp_server.receive(packet_recv);
					Log(String.format("msg sever received %d", packet_recv.getLength()));

					// Only replies longer than 80 bytes are parsed as camera answers.
					if (packet_recv.getLength() > 80) {
						InetAddress aim_ad = packet_recv.getAddress();
						System.out.println(String.format("aim %s %s", aim_ip, aim_name));

						int data_len = packet_recv.getLength();
						byte[] data = packet_recv.getData();

						String str_byte = "";
						int m2 = 0;
						for (m2 = 0; m2 < data_len; m2++) {
							if (m2 % 10 == 0)
								str_byte = String.format("%s\n", str_byte);
							str_byte = String.format("%s %x", str_byte, data[m2]);
						}
						Log(str_byte);

						// skip three length-prefixed fields to reach the camera name
						int icur = 5;
						int m_index = 0;
						// Each field starts with a length byte, so icur jumps by length + 1; a
						// negative length byte or running past the packet stops the walk early.
						for (m_index = 0; m_index < 3 && icur < data_len && data[icur] >= 0; m_index++) {
							icur += data[icur] + 1;
						}

						Log(String.format("%d", icur));

						// A malformed packet is skipped without increasing n, so slots stay
						// contiguous.
						if (m_index < 3 || icur >= data_len || data[icur] < 0)
							continue;
						n++;

						int begin = icur + 1;
						// The name is read up to its length byte or the first zero byte, whichever
						// comes first; m2 ends as the name length.
						for (m2 = 0; m2 < data[icur] && begin + m2 < data_len; m2++) {
							if (data[begin + m2] == 0)
								break;
						}

						// An empty name is replaced by the localized anonymous label.
						if (m2 == 0)
							ret[n * 2] = context.getResources().getString(R.string.anonymous);
						else
							ret[n * 2] = new String(data, begin, m2);

						// the port follows the 08 08 08 08 04 04 04 04 marker (little endian)
						begin = data_len - 7;
						for (m2 = 0; m2 < data_len - 10; m2++) {
							if (data[m2] == 8 && data[m2 + 1] == 8 && data[m2 + 2] == 8 && data[m2 + 3] == 8 && data[m2 + 4] == 4
									&& data[m2 + 5] == 4 && data[m2 + 6] == 4 && data[m2 + 7] == 4) {
								begin = m2 + 8;
								break;
							}
						}

						// Java bytes are signed, so negatives get 256 added; for example bytes
						// -112 and 31 give port1 144, port2 31 and port 144 + 31*256 = 8080.
						int port1 = data[begin + 0];
						if (port1 < 0)
							port1 += 256;
						int port2 = data[begin + 1];
						if (port2 < 0)
							port2 += 256;
						int port = port1 + 256 * port2;
						Log(String.format("%s port (%d %d) %d %d %d", ret[n * 2], begin, begin + 49, port1, port2, port));
						ret[n * 2 + 1] = String.format("%s:%d", aim_ad.getHostAddress(), port);

						is_success = 1;
					}

				}

				udp_server.close();
			} catch (Exception ex2) {
				if (udp_server != null) udp_server.close();
			}

			// Success is set only after a reply is fully parsed, so a round that only timed out
			// triggers another broadcast.
			if (is_success == 1)
				break;
		}

		if (is_success == 0) {
			ret[1] = context.getResources().getString(R.string.lan_failed);
			return ret;
		}

		// Success overwrites ret[0] with the count but leaves ret[1] as "ok".
		ret[0] = cfg.int_to_string(n);
		return ret;
	}
	
	
	/**
	 * Returns the text between the first begin and the next end after it, or "" when either is
	 * missing; for example ("Content-Length: 42\r\n", "Content-Length: ", "\r\n") gives "42".
	 */
	public static String get_match_string(String src, String begin, String end){
		int index = src.indexOf(begin), index2;
		if(index == -1) return "";
		index = index + begin.length();
		index2 = src.indexOf(end, index);
		if(index2 == -1) return "";
		return src.substring(index, index2);
	}
	
	
	/**
	 * Naive search for item within the first len bytes of buf; returns the start of the first
	 * match or -1, and returns -1 when len < len_item.
	 */
	public static int get_byte_index(byte[] buf, int len, byte[] item, int len_item){
		int index = -1, len_real = len - len_item, i, j;
		for(i = 0; i <= len_real; i++){
			for(j = 0; j < len_item; j++){
				if(buf[i+j] != item[j]) break;
			}
			if(j == len_item) return i;
		}
		return index;
	}
	/**
	 * Moves the bytes from index to len down to the start of buf, dropping the first index bytes;
	 * the caller must reduce its own length by index.
	 */
	public static void shift_byte(byte[] buf, int len, int index){
		int i = 0;
		if(len >= index)
			for(i = 0; i < len - index; i++)
				buf[i] = buf[i+index];
	}
	
	/**
	 * Throws NumberFormatException on empty or non-numeric input; callers that pass an unmatched
	 * get_match_string result rely on their surrounding catch.
	 */
	public static int string_to_int(String str){
		return Integer.parseInt(str);
	}
	
	public static String int_to_string(int x){
		return String.format("%d", x);
	}
	
	public static byte[] string_to_byte(String str){
		return str.getBytes();
	}
	
	public static String[] split_string(String str, String sep){
		return null;
	}
	
	/**
	 * Yes/No dialog: the first button exits the whole app through app_hmy, the second just closes
	 * the dialog.
	 */
	public static  void dialog_exit() {
		final AlertDialog isExit = new AlertDialog.Builder(context).create();
		isExit.setTitle(R.string.info);
		isExit.setMessage(context.getResources().getString(R.string.logout_is));
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON1:
					app_hmy.getInstance().exit();
					break;
				case AlertDialog.BUTTON2:
					isExit.cancel();
					break;
				default:
					break;
				}
			}
		};
		isExit.setButton(context.getResources().getString(R.string.ok), listener);
		isExit.setButton2(context.getResources().getString(R.string.cancel), listener);
		isExit.show();
	}
	
	/**
	 * Stores cxt as the shared context, then starts a daemon thread that reads the MJPEG stream
	 * from aim_ip on port 80.
	 */
	public static void video_start(Context cxt){
		context = cxt;
		// An aim_ip shorter than 5 characters is treated as "no target" and only shows a message
		// box.
		if(aim_ip.length() < 5){
			MessageBox("Get Video", "WIFI not connnected");
			return;
		}
		
		
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (cfg.is_thread_video_working == false)
					return;

			}
		};
		
		thread_video = new Thread() {
			@Override
			public void run() {

				try {
					// The socket is kept in a static field so video_stop can close it and unblock
					// a pending read.
					socket_video = new Socket(aim_ip, 80);
					OutputStream os = socket_video.getOutputStream();
					InputStream ins = socket_video.getInputStream();
					
					
				    String strUrl = "/videostream.cgi";
				    String strGet = String.format("GET %s HTTP/1.1\r\nHost: %s\r\nConnection: keep-alive\r\nAuthorization: Basic YWRtaW46\r\n\r\n\r\n", strUrl, aim_ip);
				    os.write(strGet.getBytes("GB2312"));
				    os.flush();
				    
				    // read
				    byte[] b = new byte[1000000];
				    
				    b[0]  = 0;
				    int len = 0, read_len = 0, content_len = 0, packet_len = 0;
				    int index = 0;
				    // CRLF CRLF marks the end of the HTTP response header and of each multipart
				    // part header.
				    byte[] cr = {13,10,13,10};
				    String str = "";
				    
				    // Exits when video_stop clears the flag, when the stream ends, or when closing
				    // the socket makes the read throw.
				    while(cfg.is_thread_video_working){
				    	// Appends to the unconsumed bytes already in b; if the buffer fills, the
				    	// read length becomes 0 and the loop stops.
				    	read_len = ins.read(b, len, 1000000 - len);
				    	if(read_len <= 0) break;
				    	len += read_len;
				    	// Until a complete header is buffered, more bytes are read.
				    	index = cfg.get_byte_index(b, len, cr, cr.length);
				    	if(index == -1) continue;
				    	
				    	index += 4;
			    		str = new String(b, 0, index);
				    	
				    	// 200 OK   Content-type: multipart/x-mixed-replace; boundary=ipcamera
				    	if(str.indexOf("HTTP") == 0){
				    		// The HTTP response header is dropped once; its str does not start
				    		// with the boundary, so frames are handled on later passes.
				    		shift_byte(b, len, index);
				    		len -= index;
				    	}

				    	// A part header starts with the boundary line and carries Content-Length
				    	// for the JPEG that follows it.
				    	if(str.indexOf("--ipcamera") == 0) {
				    		
					    	content_len = cfg.string_to_int(cfg.get_match_string(str, "Content-Length: ", "\r\n"));
					    	
					    	// Total part size is the header, the image bytes and the 2-byte CRLF
					    	// after them; for example a 60-byte header and 20000-byte image give
					    	// 20062.
					    	packet_len = index + content_len + 2;
					    	
					    	// A partly received frame is kept and the loop reads more before
					    	// trying again.
					    	if(packet_len <= len){    		
						    	cfg.Log(String.format("content_length %d", content_len));
									
								// The frame goes to the handler as a Drawable with what = 101, and
								// then the whole part is shifted out of the buffer.
								Bitmap bmp = BitmapFactory.decodeByteArray(b, index, content_len);
								Drawable drawable = new BitmapDrawable(bmp);

								Message msg = new Message();
								msg.what = 101;
								msg.obj = drawable;
		
								h.sendMessage(msg);
								
								shift_byte(b, len, packet_len);
								len -= packet_len;
					    	}

				    	}

				    }
				    
				    socket_video.close();

				} catch (Exception ex) {
					cfg.Log(String.format("video network error: %s", ex.toString()));

				}
			}
		};

		
		// As a daemon the thread does not keep the process alive on exit.
		thread_video.setDaemon(true); 

		// The flag is set before start; otherwise the loop would see false and end at once.
		is_thread_video_working = true;
		thread_video.start();
	}
	

	/**
	 * Clears the run flag, closes the socket to unblock the reader, then polls every 100 ms for up
	 * to about 10 seconds until the thread ends.
	 */
	static void video_stop(Context cxt){
		try {
			is_thread_video_working = false;
			socket_video.close();
			for(int j = 0; j < 100; j++){
				Thread.sleep(100);
				if(!thread_video.isAlive()) break;
				Log(String.format("thread %s", thread_video.isAlive() ? "working" : "not work" ));
			}
			
		}catch (Exception ex) {
			Log(ex.toString());
		}
		
	}

	static void sleep(int msec){
		try {
			Thread.sleep(msec);
		}catch (Exception ex) {
			Log(ex.toString());
		}
	}
	/**
	 * Posts param as a UTF-8 form-urlencoded body with a new client each call and returns the
	 * response body stream, which the caller must close.
	 */
	public static InputStream url_post_to_InputStream(String requestUrl, Map<String, String> param) throws Exception {   
		HttpClient httpclient = new DefaultHttpClient(); // 创建HttpClient
		// 第二步：创建代表请求的对象,参数是访问的服务器地址
		HttpPost hp = new HttpPost(requestUrl);
		
		hp.setHeader("Charset", "UTF-8");   
		hp.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		// Each map entry becomes one form field; iteration order follows the map's key order.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>(); // new一个List泛型
		Iterator<String> iterator = param.keySet().iterator();
		String key = null;
		while (iterator.hasNext()) {
			key = iterator.next();
			list.add(new BasicNameValuePair(key, param.get(key)));// 将你的URL里面的参数一个一个加进去 作为请求的实体
		}
		
		hp.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
		HttpResponse response = httpclient.execute(hp); // 执行请求
		InputStream is = response.getEntity().getContent(); 
		return is;
	}

	/**
	 * Uses the application's shared HttpClient, so cfg.context must be set and its application
	 * must be ApplicationHc.
	 */
	public static InputStream url_get_to_InputStream(String requestUrl) throws Exception {   
		ApplicationHc app = (ApplicationHc)context.getApplicationContext();
		HttpClient client = app.getHttpClient();
		
		HttpGet http_get = new HttpGet(requestUrl);//建立一个Get请求
		HttpResponse response = client.execute(http_get);//发送Get请求
		
		Log("begin get");
		InputStream is = response.getEntity().getContent(); 
		Log("end get");
		// Expired pooled connections are dropped after each request; the returned stream is still
		// open and belongs to the caller.
		client.getConnectionManager().closeExpiredConnections();
		return is;
	}
	
	/**
	 * Same as url_get_to_InputStream but sends Basic credentials built from aim_user:aim_pass and
	 * a fixed cookie.
	 */
	public static InputStream url_get_to_InputStream_pass(String requestUrl) throws Exception {   
		ApplicationHc app = (ApplicationHc)context.getApplicationContext();
		HttpClient client = app.getHttpClient();
		
		HttpGet http_get = new HttpGet(requestUrl);//建立一个Get请求
		
		byte[] b = string_to_byte(String.format("%s:%s", aim_user, aim_pass));
		String auth = "";
		
		auth = gbase64.encode(b, 0, b.length);
		String auth_basic = String.format("Basic %s", auth);
		
		http_get.addHeader ("Authorization", auth_basic);
		http_get.addHeader ("Cookie", "sever_push_stream_number=0; live_video_zoom=0.5");
		
		HttpResponse response = client.execute(http_get);//发送Get请求
		
		Log("begin get");
		InputStream is = response.getEntity().getContent(); 
		Log("end get");
		client.getConnectionManager().closeExpiredConnections();
		return is;
	}
	
	/**
	 * Reads line by line and concatenates with the line breaks dropped, then closes both streams;
	 * any error yields "".
	 */
	public static String InputStream_to_String(InputStream is) {
		String result = "";
		try {
			Log("begin trans");
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			
			int i = 0;
			while ((line = in.readLine()) != null) {
				if(i == 0) Log("read first");
				i++; 
				buffer.append(line);

			}
			Log("read over");
			result = buffer.toString();
			in.close();
			is.close(); 
		} catch (Exception ex) {
			Log(String.format("ex: %s", ex.toString()));
			result = "";
		}

		return result;
	}
	
	/**
	 * A non-empty URL goes through the raw-socket reader url_get_to_String2.
	 */
	public static String url_get_to_String(String requestUrl) {
		String result = "";
		if(requestUrl.length() > 0)
			result = url_get_to_String2(requestUrl);
		else
			try {
				InputStream is = url_get_to_InputStream(requestUrl);
				
				result = InputStream_to_String(is);
			} catch (Exception ex) {
				Log(String.format("*********** url_get_ex: %s", ex.toString()));
			}

		
		return result;
	}
	public static String url_get_to_String_pass(String requestUrl) {
		String result = "";
		try {
			InputStream is = url_get_to_InputStream_pass(requestUrl);
			result = InputStream_to_String(is);
		} catch (Exception ex) {
			Log(String.format("ex: %s", ex.toString()));
		}
		
		Log(String.format("pass get(%s)", result));
		return result;
	}
	/**
	 * Lazily built HttpClient, created on the first get_thread_safe_HttpClient call and reused
	 * afterwards.
	 */
	static public HttpClient g_HttpClient = null;
	static public HttpClient get_thread_safe_HttpClient(){
		if (g_HttpClient == null) {
			 
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
		 

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
		 
			// The thread-safe manager pools connections so the single client can serve requests
			// from several threads.
			ThreadSafeClientConnManager connMgr = new ThreadSafeClientConnManager(
					params, schReg);
		 
			g_HttpClient = new DefaultHttpClient(connMgr, params);
		}

		return g_HttpClient;
	}
	
	
	
	/**
	 * Minimal HTTP/1.1 GET over a plain socket: returns the body when the header's Content-Length
	 * bytes have arrived, or "" on any error, a missing Content-Length or an early close.
	 */
	public static String url_get_to_String2(String requestUrl) {
		String result = "";
		Socket socket_video = null;
		try {
			String host = get_match_string(requestUrl, "http://", "/"), ipport = host;
			// With no colon in the host, the connection goes to aim_ip on port 80, whatever host
			// the URL names.
			String ip = aim_ip; int port = 80; 
			int p1 = ipport.indexOf(":");
			if(p1 != -1){
				ip = ipport.substring(0, p1);
				port = cfg.string_to_int(ipport.substring(p1+1));
			}
			
			int index = requestUrl.indexOf("//");
			// Searching from two characters past "//" skips the scheme slashes, so uri starts at
			// the first path slash, for example "/get_status.cgi".
			String uri = requestUrl.substring(requestUrl.indexOf("/", index+3));
		    
			socket_video = new Socket(ip, port);
			OutputStream os = socket_video.getOutputStream();
			InputStream ins = socket_video.getInputStream();
			
			String strGet = String.format("GET %s HTTP/1.1\r\nHost: %s\r\nConnection: close\r\n\r\n\r\n", uri, host);

			Log(strGet);
		    os.write(strGet.getBytes("GB2312"));
		    os.flush();
		    
		    // read
		    byte[] b = new byte[1000000];
		    
		    b[0]  = 0;
		    int len = 0, read_len = 0, content_len = 0;
		    byte[] cr = {13,10,13,10};
		    
		    String str_index = "";
		    byte[] b_tmp = null;
		    while(true){
		    	read_len = ins.read(b, len, 1000000 - len);
		    	if(read_len <= 0)  break;
		    	
		    	len += read_len;
		    	index = get_byte_index(b, len, cr, cr.length);
		    	if(index == -1) continue;
		    	
		    	index += 4;
		        str_index = new String(b, 0, index);
		        
			    // Content-Length is parsed from the response header; when it is missing, parsing
			    // throws and the catch returns "".
			    content_len = cfg.string_to_int(cfg.get_match_string(str_index, "Content-Length: ", "\r\n"));
		        
			    if(content_len == 0) {
			    	Log("***************************** content len 0");
			    }

		    	// The body is copied and decoded only when fully buffered; otherwise the loop
		    	// reads again.
		    	if(index + content_len <= len) {
		    		b_tmp = new byte[content_len];
		    		for(int k = 0; k < content_len; k++)
		    			b_tmp[k] = b[index +k];
		    		
		    		result = new String(b_tmp, 0, content_len);
		    		break;
		    	}
		    }
		    
		} catch (Exception ex) {
			Log(String.format("****************network socket error: %s", ex.toString()));
		} finally {
			try {
				if (socket_video != null) socket_video.close();
			} catch (Exception ex) {
			}
		}

		
		return result;
	}
	
	
	

	/**
	 * All settings live in the private "WingateConfig" preferences; a missing string reads as ""
	 * and a missing int as -1.
	 */
	public static String cfg_get(Context cxt, String name) {
		SharedPreferences local_appuser = cxt.getSharedPreferences("WingateConfig", Context.MODE_PRIVATE);
		return local_appuser.getString(name, "");
	}
	public static void cfg_set(Context cxt, String name, String value) {
		SharedPreferences local_user = cxt.getSharedPreferences("WingateConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = local_user.edit(); // 获取编辑器
		editor.putString(name, value);
		editor.commit();
	}
	public static int cfg_get_int(Context cxt, String name) {
		SharedPreferences local_appuser = cxt.getSharedPreferences("WingateConfig", Context.MODE_PRIVATE);
		return local_appuser.getInt(name, -1);
	}
	public static void cfg_set_int(Context cxt, String name, int value) {
		SharedPreferences local_user = cxt.getSharedPreferences("WingateConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = local_user.edit(); // 获取编辑器
		editor.putInt(name, value);
		editor.commit();
	}
	/**
	 * The area variants append area_id to the key, so "user" with area_id 2 is stored as "user2".
	 */
	public static String cfg_area_get(Context cxt, String name) {
		return cfg_get(cxt, name + area_id );
	}
	public static void cfg_area_set(Context cxt, String name, String value) {
		cfg_set(cxt, name + area_id, value);
	}
	public static int cfg_area_get_int(Context cxt, String name) {
		return cfg_get_int(cxt, name + area_id);
	}
	public static void cfg_area_set_int(Context cxt, String name, int value) {
		cfg_set_int(cxt, name + area_id, value);
	}

	/**
	 * Initialises CamLib once with fixed key and server parameters; a negative return only gets
	 * logged.
	 */
	public static void  cam_init(){
		Integer operatorID = new Integer(0);
		Integer errCode = new Integer(0);
		int re = CamLib.initIpcamLib(operatorID, errCode, 
				"EFGBFFBJKDJIGEJIENGKFIEHHBMAHONDGJFPBACDBKJCLOLFCEAOCFOBHDLPJEKCAKMMLMCHOLMHACDDJJNIIJAD",
				"203.0.113.10", 18118,30000);
		if(re < 0){
			cfg.Log("init lib fail and error="+re);
		}else{
			cfg.Log("init lib success");
		}
	}
	public static void  cam_release(){
		CamLib.deinitIpcamLib();
	}
	
	public static Ipcamera cam = null;
	/**
	 * Returns 1 only when a camera object exists and its camera_status equals 3.
	 */
	public static int cam_is_connected(){
		return cam != null && (cam.camera_status == 3) ? 1 : 0; 
	}
	/**
	 * In mode 2 it copies the camera's host and port into a_ip and a_port, so cam must be non-null
	 * then; it always returns 0.
	 */
	public static int cam_reset_ipport(){
		if(a_mode == 2){
			a_ip = cam.host;
			a_port = cam.port;
		}
		return 0;
	}

}
