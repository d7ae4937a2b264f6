// Stand-in for the app's real backend, which can't be had here. A small HTTP server on the loopback
// address and port the app's api_base_url / web_base_url name: the REST API under /api, plain web
// pages under /web, images under /images; state in memory, seeded from stubs/server/seed.json.
// Tests and the start launcher run it in-process (start / reset / stop); main() runs it alone.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class StubServer
{
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 8480;
	public static final String BASE_URL = "http://" + HOST + ":" + PORT;
	public static final String API_URL = BASE_URL + "/api";
	public static final String WEB_URL = BASE_URL + "/web";

	/**
	 * Each Robolectric sandbox loads this class anew, so a server started from another sandbox of
	 * the same JVM can hold the port. This logger (a JDK object, shared by all class loaders) keeps a
	 * handler whose close() stops the running server, so start() can take the port over.
	 */
	private static final Logger RUNNING = Logger.getLogger("stub.server.running");
	private static StubServer running;

	private final Store store;
	private final HttpServer http;
	private final ExecutorService pool;

	private StubServer()
	{
		store = new Store(seedFile(), BASE_URL);
		ApiRoutes api = new ApiRoutes(store);
		WebPages web = new WebPages(store);
		try {
			http = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot listen on " + BASE_URL + " (is another stand-in server running?)", e);
		}
		http.createContext("/api/", exchange -> serve(exchange, "/api/", api::handle));
		http.createContext("/web/", exchange -> serve(exchange, "/web/", web::handlePage));
		http.createContext("/images/", exchange -> serve(exchange, "/images/", web::handleImage));
		http.createContext("/", exchange -> serve(exchange, "/", ex -> ex.sendJson(404, Exchange.error("Not found"))));
		pool = Executors.newFixedThreadPool(8, runnable -> {
			Thread thread = new Thread(runnable, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server once and returns it; later calls return the running one. */
	public static synchronized StubServer start()
	{
		if (running == null) {
			for (Handler other : RUNNING.getHandlers()) {
				RUNNING.removeHandler(other);
				other.close();
			}
			running = new StubServer();
			RUNNING.addHandler(new Handler()
			{
				public void publish(LogRecord record)
				{
				}

				public void flush()
				{
				}

				public void close()
				{
					stop();
				}
			});
		}
		return running;
	}

	/** Starts the server if needed and puts its state back to the seed. */
	public static synchronized StubServer reset()
	{
		StubServer server = start();
		server.store.load();
		return server;
	}

	public static synchronized void stop()
	{
		if (running != null) {
			running.http.stop(0);
			running.pool.shutdownNow();
			running = null;
		}
	}

	/** The server's state, for tests that check what a job left there. */
	public Store store()
	{
		return store;
	}

	public static void main(String[] args) throws InterruptedException
	{
		start();
		Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
		System.out.println("Stand-in server: API " + API_URL + ", web " + WEB_URL);
		System.out.println("Seeded accounts: trainer@example.com / trainer123 (trainer), client@example.com / client123"
			+ " and dana@example.com / dana1234 (clients of the trainer)");
		Thread.currentThread().join();
	}

	private interface Responder
	{
		void handle(Exchange ex) throws IOException;
	}

	private static void serve(HttpExchange exchange, String prefix, Responder handler) throws IOException
	{
		try {
			handler.handle(new Exchange(exchange, prefix));
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			throw e;
		} finally {
			exchange.close();
		}
	}

	/** stubs/server/seed.json from the working directory or one above it; -Dstub.server.seed=FILE overrides. */
	private static Path seedFile()
	{
		if (System.getProperty("stub.server.seed") != null) {
			return Paths.get(System.getProperty("stub.server.seed"));
		}
		for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
			Path seed = dir.resolve("stubs/server/seed.json");
			if (Files.isRegularFile(seed)) {
				return seed;
			}
		}
		throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath());
	}
}
