package workouts;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the workouts server at https://workouts.example, which can't be had here: an HTTPS
 * server on this machine's port 443 that answers the home page of the workouts API with the packs
 * of packs.json beside this file, grouped by their category, and "[]" for any other page. The
 * build (build-resources.sh) makes its key, and the hosts file and trust store that surefire's
 * argLine gives point the coded address at it.
 */
public class WorkoutsServer {
    static final String API = "/yoga-workout-console/get-workouts-api.php";
    static final char[] PASSWORD = "changeit".toCharArray();
    static HttpsServer server;

    /** Starts the server unless it already runs in this JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return; // started by a copy of this class in another class loader of the same JVM
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(API, exchange -> {
            byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    static String answer(String query) throws IOException {
        if (query == null || !("&" + query + "&").contains("&page=home&")) {
            return "[]";
        }
        Map<String, JsonArray> categories = new LinkedHashMap<>();
        try (Reader packs = new FileReader("stubs/server/workouts/packs.json", StandardCharsets.UTF_8)) {
            for (JsonElement element : new Gson().fromJson(packs, JsonArray.class)) {
                JsonObject pack = element.getAsJsonObject();
                String category = pack.remove("category").getAsString();
                categories.computeIfAbsent(category, name -> new JsonArray()).add(pack);
            }
        }
        JsonArray superCategoryList = new JsonArray();
        categories.forEach((name, packs) -> {
            JsonObject category = new JsonObject();
            category.addProperty("name", name);
            category.add("packs", packs);
            superCategoryList.add(category);
        });
        JsonObject home = new JsonObject();
        home.add("superCategoryList", superCategoryList);
        JsonObject body = new JsonObject();
        body.add("home", home);
        return body.toString();
    }
}
