/*
 * 替身(stand-in): 应用的服务器。
 * 真实的服务器无法获得,这里是一个在本机运行的小而可用的替代品,用它自己保存的文件做真实的工作:
 * - HTTP (JDK 的 com.sun.net.httpserver) 监听 127.0.0.1:80;代码中的五个主机名由交给 JVM 的
 *   hosts 文件(-Djdk.net.hosts.file)指向本机。
 * - FTP (Apache FtpServer) 监听 127.0.0.1:21,用户 FTP_USERNAME / FTP_PASSWORD,接收上传的录音。
 * 课程压缩包和课程列表由 stubs/server/standin/lessons/{stageid}/ 下的课程文件生成;
 * 上传的录音保存在它自己的临时目录,录音记录、顶踩数和反馈保存在内存中。
 * 测试和启动器在同一进程中启动它。
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServer {
	public static final String APP_VERSION = "1.0.130805";
	private static AppServer running = null;

	private final File lessons = new File("stubs/server/standin/lessons");
	private final File avatar = new File("stubs/server/standin/avatar.png");
	private final File uploads;
	private HttpServer http = null;
	private FtpServer ftp = null;
	private int lastId = 0;
	private final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
	public final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	/** 服务器上的最新版本,默认与应用的版本相同 */
	public volatile String latestVersion = APP_VERSION;
	public volatile String versionDescription = "新版本: 修正了一些问题";
	/** 为 false 时 FTP 拒绝存储上传的文件 */
	public volatile boolean acceptUploads = true;
	/** 为 false 时服务器不保存录音记录,init 回复错误 */
	public volatile boolean acceptRecords = true;

	private AppServer() throws IOException {
		uploads = Files.createTempDirectory("standin-ftp").toFile();
	}

	/** 启动替身(每个进程只启动一次),返回正在运行的实例 */
	public static synchronized AppServer start() throws Exception {
		if (running == null) {
			AppServer server = new AppServer();
			server.startHttp();
			server.startFtp();
			running = server;
		}
		return running;
	}

	/** 清空保存的录音记录和反馈,恢复默认设置 */
	public synchronized void reset() {
		records.clear();
		feedbacks.clear();
		lastId = 0;
		latestVersion = APP_VERSION;
		acceptUploads = true;
		acceptRecords = true;
		for (File f : uploads.listFiles()) {
			f.delete();
		}
	}

	public void startHttp() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stopHttp() {
		http.stop(0);
	}

	private void startFtp() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("FTP_USERNAME");
		user.setPassword("FTP_PASSWORD");
		user.setHomeDirectory(uploads.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		factory.getFtplets().put("gate", new DefaultFtplet() {
			@Override
			public FtpletResult onUploadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
				if (acceptUploads) {
					return FtpletResult.DEFAULT;
				}
				session.write(new DefaultFtpReply(FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "uploads closed"));
				return FtpletResult.SKIP;
			}
		});
		ftp = factory.createServer();
		ftp.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		byte[] body;
		if (path.startsWith("/android/kouyubao/zip/")) {
			body = stageZip(path.substring("/android/kouyubao/zip/".length()).replace(".zip", ""));
		} else if (path.startsWith("/android/kouyubao/record/")) {
			File file = new File(uploads, path.substring("/android/kouyubao/record/".length()));
			body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} else if (path.equals("/android/kouyubao/avatar.png")) {
			body = Files.readAllBytes(avatar.toPath());
		} else if (path.equals("/index.php") && params.containsKey("a")) {
			String answer = answer(params.get("a"), params);
			body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
		} else {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
		exchange.close();
	}

	private synchronized String answer(String action, Map<String, String> p) throws IOException {
		switch (action) {
		case "export_list_datas":
			return lessonList(p.get("stageid"));
		case "get_record_datas": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> record : records) {
				if (record.get("lessonid").toString().equals(p.get("lessonid"))) {
					list.add(0, record);
				}
			}
			return list.isEmpty() ? "empty" : new Gson().toJson(list);
		}
		case "init": {
			String audiofile = "record_@_" + p.get("mediatype") + "_@_" + p.get("mediauid") + "_@_" + p.get("uptime") + ".amr";
			if (!acceptRecords || !new File(uploads, audiofile).isFile()) {
				return "error: " + audiofile + " not received";
			}
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("maxid", ++lastId);
			record.put("lessonid", Integer.parseInt(p.get("lessonid")));
			record.put("username", p.get("username"));
			record.put("title", p.get("title"));
			record.put("avatarurl", p.get("avatarurl"));
			record.put("uptime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(p.get("uptime")))));
			record.put("audiofile", audiofile);
			record.put("cai", 0);
			record.put("ding", 0);
			records.add(record);
			return "ok";
		}
		case "set_ding_cai":
			for (Map<String, Object> record : records) {
				if (record.get("maxid").toString().equals(p.get("id")) && record.containsKey(p.get("type"))) {
					record.put(p.get("type"), (Integer) record.get(p.get("type")) + 1);
					return "ok";
				}
			}
			return "error";
		case "check_version":
			if (latestVersion.equals(p.get("version"))) {
				return "NO";
			}
			return "http://www.app-host.example/android/kouyubao/apk/" + latestVersion + ".apk_@_" + versionDescription;
		case "feedback":
			feedbacks.add(p);
			return "OK";
		default:
			return null;
		}
	}

	/** 返回某条录音记录的字段,如 ding、cai;没有该记录时返回 null */
	public synchronized Object record(int maxid, String field) {
		for (Map<String, Object> record : records) {
			if (record.get("maxid").equals(maxid)) {
				return record.get(field);
			}
		}
		return null;
	}

	/** 关卡的课程文件,按 lessonid 排序;未知关卡返回 null */
	private File[] lessonFiles(String stageid, String ending) {
		File[] files = new File(lessons, stageid).listFiles((dir, name) -> name.endsWith(ending));
		if (files != null) {
			Arrays.sort(files, (a, b) -> Integer.compare(lessonId(a), lessonId(b)));
		}
		return files;
	}

	private static int lessonId(File file) {
		return Integer.parseInt(file.getName().substring(0, file.getName().indexOf('.')));
	}

	private byte[] stageZip(String stageid) throws IOException {
		File[] files = lessonFiles(stageid, "");
		if (files == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		for (File file : files) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bos.toByteArray();
	}

	private String lessonList(String stageid) throws IOException {
		File[] texts = lessonFiles(stageid, ".txt");
		if (texts == null) {
			return null;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (File text : texts) {
			Map<String, Object> lesson = new LinkedHashMap<String, Object>();
			lesson.put("title", Files.readAllLines(text.toPath(), StandardCharsets.UTF_8).get(0));
			lesson.put("lessonid", lessonId(text));
			lesson.put("catid", Integer.parseInt(stageid));
			lesson.put("mediafile", lessonId(text) + ".mp3");
			list.add(lesson);
		}
		return new Gson().toJson(list);
	}

	/** 解析 a=1&b=2 形式的参数;应用发送的部分参数未经编码,无法解码的值原样保留 */
	private static Map<String, String> parse(String text) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return params;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// 保留原值
			}
			params.put(key, value);
		}
		return params;
	}
}
