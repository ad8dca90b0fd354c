/*
 * Stand-in for the JSON-RPC client library that GeoDriller imports (org.alexd.jsonrpc), which no
 * package registry serves. Written from the app's calls; see README.md, "Stand-ins".
 */
package org.alexd.jsonrpc;

public class JSONRPCParams {

	/** The protocol versions a client can speak; the app uses JSON-RPC 2.0. */
	public enum Versions {
		VERSION_2
	}
}
