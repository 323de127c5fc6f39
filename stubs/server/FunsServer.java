package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which can't be had here: an HTTP server on this machine's
 * loopback that answers the /api/... and /cav/... paths that the app posts to, computing every
 * answer from what its Store holds. start() runs it in-process on a free port and points the
 * app's funs.server setting at it; main runs it alone (an optional port as the argument).
 */
public class FunsServer {

	/** One path's work: the posted form fields in, the JSON answer out. */
	public interface Route {
		JSONObject handle(Map<String, String> p) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	public final Store store;

	public FunsServer(int port) throws IOException {
		store = new Store();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		AccountApi.register(this);
		HomeApi.register(this);
		GroupApi.register(this);
		TopicApi.register(this);
		AdminApi.register(this);
		StarApi.register(this);
		MoneyApi.register(this);
		ImageApi.register(this);
		http.start();
	}

	/** Starts a server on a free loopback port and sets funs.server to it. */
	public static FunsServer start() throws IOException {
		FunsServer server = new FunsServer(0);
		System.setProperty("funs.server", server.url());
		return server;
	}

	public static void main(String[] args) throws IOException {
		FunsServer server = new FunsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("funs.server=" + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public HttpServer http() {
		return http;
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		Route route = routes.get(path);
		JSONObject answer;
		int status = 200;
		if (route == null) {
			status = 404;
			answer = new JSONObject();
		} else {
			try {
				Map<String, String> p = form(new String(readAll(ex.getRequestBody()), "UTF-8"));
				String query = ex.getRequestURI().getRawQuery();
				if (query != null) {
					p.putAll(form(query));
				}
				synchronized (store) {
					answer = route.handle(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				answer = new JSONObject();
			}
		}
		byte[] out = answer.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return p;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	/** {"result":true,"data":data} */
	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("result", true).put("data", data == null ? JSONObject.NULL : data);
	}

	/** {"result":false,"errorMsg":msg,"statusCode":code}: the server's own refusal. */
	public static JSONObject fail(int statusCode, String errorMsg) throws Exception {
		return new JSONObject().put("result", false).put("statusCode", statusCode).put("errorMsg", errorMsg);
	}
}
