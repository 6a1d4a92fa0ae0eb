// Stand-in for the outside servers the app talks to, which can't be reached here: Baidu AI's
// OAuth token endpoint and its animal recognition endpoint, and the app's ad config server.
// Serves all three over HTTPS on 127.0.0.1:443; stubs/hosts and the trust store that
// stubs/start.sh makes point the app's unchanged URLs here. It can't really recognise animals:
// it ranks the animals of standin.properties by how close each one's typical colour is to the
// photo's mean colour.
// Run: java StandInServer.java <keystore.p12> <password> <standin.properties>
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final Properties data = new Properties();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(args[0]), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        data.load(new InputStreamReader(new FileInputStream(args[2]), StandardCharsets.UTF_8));

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/oauth/2.0/token", exchange -> reply(exchange, token(params(exchange))));
        server.createContext("/rest/2.0/image-classify/v1/animal", exchange -> reply(exchange, animal(params(exchange))));
        server.createContext("/GPConfig/AdsConfig", exchange -> reply(exchange, config(params(exchange))));
        server.start();
    }

    /** The query's and the form body's parameters together. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                params.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(json.contains("\"error\"") ? 401 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Any non-empty client id and secret get a token here, whereas Baidu's OAuth endpoint rejects
     * keys it has not issued.
     */
    static String token(Map<String, String> params) {
        if (!"client_credentials".equals(params.get("grant_type"))
                || params.getOrDefault("client_id", "").isEmpty() || params.getOrDefault("client_secret", "").isEmpty()) {
            return "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}";
        }
        String token = "24." + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        // Tokens stay valid until this process exits, whereas real Baidu tokens stop working once
        // expires_in, 2592000 seconds, has passed.
        tokens.add(token);
        return "{\"access_token\":\"" + token + "\",\"expires_in\":2592000}";
    }

    static String animal(Map<String, String> params) {
        if (!tokens.contains(params.get("access_token"))) {
            return "{\"error_code\":110,\"error_msg\":\"Access token invalid or no longer valid\"}";
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(params.getOrDefault("image", ""))));
        } catch (Exception e) {
            image = null;
        }
        if (image == null) {
            return "{\"error_code\":216201,\"error_msg\":\"image format error\"}";
        }
        double[] mean = new double[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                mean[0] += (rgb >> 16) & 0xff;
                mean[1] += (rgb >> 8) & 0xff;
                mean[2] += rgb & 0xff;
            }
        }
        for (int i = 0; i < 3; i++) {
            mean[i] /= image.getWidth() * image.getHeight();
        }
        // Each animal weighs the more the closer its colour is; the weights share out a score of 1.
        List<Object[]> ranked = new ArrayList<>();
        double total = 0;
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("animal.")) {
                String[] colour = data.getProperty(key).split(",");
                double distance = 0;
                for (int i = 0; i < 3; i++) {
                    double d = mean[i] - Double.parseDouble(colour[i]);
                    distance += d * d;
                }
                double weight = 1 / (1 + Math.sqrt(distance));
                ranked.add(new Object[] {key.substring(7), weight});
                total += weight;
            }
        }
        ranked.sort((a, b) -> Double.compare((Double) b[1], (Double) a[1]));
        StringBuilder json = new StringBuilder("{\"log_id\":" + Math.abs(random.nextLong()) + ",\"result\":[");
        for (Object[] animal : ranked) {
            double score = Math.floor((Double) animal[1] / total * 1e6) / 1e6;
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append(String.format(Locale.ROOT, "{\"name\":\"%s\",\"score\":\"%.6f\"}", animal[0], score));
        }
        return json.append("]}").toString();
    }

    static String config(Map<String, String> params) {
        String flags = data.getProperty("config." + params.get("config"));
        if (flags == null) {
            return "{\"ret_code\":1,\"neirong\":[]}";
        }
        String[] flag = flags.split(",");
        return "{\"ret_code\":0,\"neirong\":[{\"showInter\":" + flag[0].trim() + ",\"showVideo\":" + flag[1].trim() + "}]}";
    }
}
