/*
 * Checks ProductWebpage's sold-out verdict against a local HTTP server that sends back the request
 * path as the page body, with underscores turned into spaces. Each test therefore chooses the page
 * text through its URL, and a server is started before and stopped after every test.
 */
package com.obdenix.notifiers.android4instockalarm.service;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductWebpageTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Drops the leading slash of the path.
			String page = exchange.getRequestURI().getPath().substring(1);
			byte[] body = ("<html>" + page.replace('_', ' ') + "</html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private boolean isSoldout(String page) throws Exception {
		String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + page;
		return ProductWebpage.isSoldout(address, "Sold out", "Add to cart");
	}

	@Test
	public void verdictFollowsTheSoldOutAndAddToCartTexts() throws Exception {
		// Add to cart alone means in stock. Sold out with it means sold out, and a page with
		// neither text also counts as sold out.
		assertFalse(isSoldout("Nexus_6_Add_to_cart"));
		assertTrue(isSoldout("Sold_out_Add_to_cart"));
		assertTrue(isSoldout("Nexus_6_coming_soon"));
	}

	@Test(expected = DidNotSucceedToCheckWebpageException.class)
	public void aPortWhereNothingAnswersFailsTheCheck() throws Exception {
		int port;
		// Opening and then closing a socket finds a free port, so nothing answers there and the
		// check is expected to throw DidNotSucceedToCheckWebpageException.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ProductWebpage.isSoldout("http://127.0.0.1:" + port + "/", "Sold out", "Add to cart");
	}
}
