/*
 * Builds a JSON-RPC 2.0 client for the API address from GeoDriller, with connection and socket
 * timeouts of 20000, the same settings ExchangeManipulator uses.
 */
package pl.quavabex.geodriller.utilities;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCParams;

import pl.quavabex.geodriller.GeoDriller;

public class JsonClient {

    public static JSONRPCClient getClient() {
        JSONRPCClient client = JSONRPCClient.create(GeoDriller.getUrlForApi(), JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(20000);
        client.setSoTimeout(20000);
        return client;
    }

}
