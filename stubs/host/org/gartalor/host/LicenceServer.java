/*
 * Stand-in for the vendor's licence (registration) server, which always refuses: it takes
 * RegistrationManager's POST (form field json, the hex of the EncryptJson cipher), reads the device
 * record, and answers, in the same cipher, licence "none" for the package it names.
 */
package org.gartalor.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Scanner;

import lk.bhasha.util.EncryptJson;

import org.json.JSONArray;
import org.json.JSONObject;

public class LicenceServer implements HttpHandler {

	private final HttpServer mServer;

	/** The last device record received. */
	public volatile JSONObject lastRecord;

	public LicenceServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/registration";
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			String hex = URLDecoder.decode(body.substring(body.indexOf("json=") + 5), "UTF-8");
			EncryptJson cipher = new EncryptJson();
			lastRecord = new JSONObject(new String(cipher.decrypt(hex), "UTF-8").trim());

			String pkg = lastRecord.getString("pkg");
			JSONObject answer = new JSONObject();
			answer.put("license", "none");
			answer.put("msg_title", "No licence");
			answer.put("msg_description", "This copy of " + pkg + " has no licence.");
			answer.put("msg_url", "");
			answer.put("msg_button", "");
			byte[] reply = EncryptJson.bytesToHex(cipher.encrypt(new JSONArray().put(answer).toString())).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
		}
		exchange.close();
	}
}
