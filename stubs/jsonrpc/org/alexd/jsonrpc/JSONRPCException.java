/*
 * Stand-in for the JSON-RPC client library that GeoDriller imports (org.alexd.jsonrpc), which no
 * package registry serves. Written from the app's calls; see README.md, "Stand-ins".
 */
package org.alexd.jsonrpc;

/** A failed call: no answer from the server, an error reply, or a result of another type. */
public class JSONRPCException extends Exception {

	public JSONRPCException(String message) {
		super(message);
	}

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
