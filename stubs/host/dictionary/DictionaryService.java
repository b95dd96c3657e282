// Stand-in for the online dictionary service that the five apps call, which can't be reached from
// here. It serves the two pages the apps ask for from words.tsv beside it (one English word a row,
// with its translation in each language of the header):
//   external/android/android-request.php      an HTML page with the translations of txtLang
//                                              from selectFrom into selectTo
//   external/android/android-suggestions.php  the words of selectFrom that start with txtLang,
//                                              separated by tabs
// Run it alone: java -cp stubs/host stubs/host/dictionary/DictionaryService.java PORT
package dictionary;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DictionaryService {

    private final List<String> languages;
    private final List<String[]> rows = new ArrayList<>();
    private final HttpServer server;

    public DictionaryService(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                DictionaryService.class.getResourceAsStream("words.tsv"), StandardCharsets.UTF_8))) {
            languages = Arrays.asList(in.readLine().split("\t"));
            for (String line; (line = in.readLine()) != null; ) {
                rows.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/external/android/android-request.php", exchange -> {
            Map<String, String> query = query(exchange);
            reply(exchange, page(query.get("txtLang"), query.get("selectFrom"), query.get("selectTo")));
        });
        server.createContext("/external/android/android-suggestions.php", exchange -> {
            Map<String, String> query = query(exchange);
            reply(exchange, suggestions(query.get("txtLang"), query.get("selectFrom")));
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    String page(String word, String from, String to) {
        int fromColumn = languages.indexOf(from);
        int toColumn = languages.indexOf(to);
        StringBuilder translations = new StringBuilder();
        for (String[] row : rows) {
            if (row[fromColumn].equalsIgnoreCase(word)) {
                translations.append("<li>").append(row[toColumn]).append("</li>");
            }
        }
        if (translations.length() == 0) {
            return "<html><body><p>No " + to + " translation of <b>" + word + "</b> was found.</p></body></html>";
        }
        return "<html><body><h2>" + word + "</h2><ul>" + translations + "</ul></body></html>";
    }

    String suggestions(String prefix, String from) {
        int fromColumn = languages.indexOf(from);
        Set<String> words = new LinkedHashSet<>();
        for (String[] row : rows) {
            if (row[fromColumn].startsWith(prefix)) {
                words.add(row[fromColumn]);
            }
        }
        return String.join("\t", words);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            query.put(nameAndValue[0], URLDecoder.decode(nameAndValue.length > 1 ? nameAndValue[1] : "", StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        DictionaryService service = new DictionaryService(Integer.parseInt(args[0]));
        System.out.println("Dictionary service on http://127.0.0.1:" + service.getPort() + "/");
    }
}
