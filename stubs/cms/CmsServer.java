/*
 * Stand-in for the app's content server (CMS), which can't be had here. A small HTTP server on
 * this machine that serves a folder of content, content/<language>/, the way the app asks for it:
 * every request is answered whatever its method, and its query text is ignored.
 *   /languages.json             the languages it holds, each with its manifest path
 *   /<language>/manifest.json   that folder's files, each with a checksum of its bytes
 *   /<language>/<file>          the file itself
 * Run: java cms.CmsServer [port] [content folder]
 */
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class CmsServer
{
	private final File content;
	private final HttpServer server;

	public CmsServer(int port, File content) throws IOException
	{
		this.content = content;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public String getUrl()
	{
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/languages.json"))
			body = languages().getBytes(StandardCharsets.UTF_8);
		else if (path.matches("/\\w+/manifest\\.json"))
			body = manifest(path.substring(1, path.indexOf('/', 1)));
		else if (path.matches("/\\w+/[\\w.-]+"))
		{
			File file = new File(content, path.substring(1));
			if (file.isFile())
				body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		exchange.close();
	}

	private String languages() throws IOException
	{
		StringBuilder list = new StringBuilder();
		for (File dir : sorted(content.listFiles(File::isDirectory)))
		{
			String display = new String(Files.readAllBytes(new File(dir, "display.txt").toPath()), StandardCharsets.UTF_8).trim();
			list.append(list.length() == 0 ? "" : ",").append("{\"language\":\"").append(dir.getName()).append("\",\"display\":\"")
					.append(display).append("\",\"manifest\":\"").append(dir.getName()).append("/manifest.json\"}");
		}
		return "{\"serverUrl\":\"" + getUrl() + "/\",\"CDNkey\":\"\",\"languages\":[" + list + "]}";
	}

	private byte[] manifest(String language) throws IOException
	{
		File dir = new File(content, language);
		if (!dir.isDirectory())
			return null;
		StringBuilder files = new StringBuilder();
		for (File file : sorted(dir.listFiles(f -> f.isFile() && !f.getName().equals("display.txt"))))
			files.append(files.length() == 0 ? "" : ",").append("{\"name\":\"").append(file.getName()).append("\",\"checksum\":\"")
					.append(checksum(Files.readAllBytes(file.toPath()))).append("\"}");
		return ("{\"manifest\":{\"url\":\"" + getUrl() + "/" + language + "/\",\"files\":[" + files + "]}}").getBytes(StandardCharsets.UTF_8);
	}

	private static File[] sorted(File[] files)
	{
		Arrays.sort(files);
		return files;
	}

	private static String checksum(byte[] bytes)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes))
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8723;
		File content = new File(args.length > 1 ? args[1] : "stubs/cms/content");
		System.out.println("CMS stand-in at " + new CmsServer(port, content).getUrl() + " serving " + content);
	}
}
