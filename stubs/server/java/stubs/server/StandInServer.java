/*
 * Stand-in for the app's REST backend, which can't be had here. From in-memory state seeded from
 * seed.json it serves every endpoint of backend/rest/{AuthApi,CourseApi,MiscApi,UserApi}, the
 * activation link GET /activate/{token} at the host root, and the files the app downloads by path
 * from rest_api_url (promotion images, certificates, videos). The app's rest_api_url is
 * http://127.0.0.1:8089/api/, so the API lives under /api/client/... on port 8089.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.server.ServerState.ApiError;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP side (JDK HttpServer): routing by method and path, JSON in and out. The work and the
 * state are in {@link ServerState}; errors answer {@code {"error": "Key"}} with the status the app
 * reads. In tests: {@code start(8089)}, {@code reset()} between tests, {@code stop()} at the end.
 * Standalone: {@link #main} on port 8089 (or {@code -Dport=N}).
 */
public class StandInServer {

    public static final int DEFAULT_PORT = 8089;
    private static final String API = "/api/";
    private static final String CLIENT = "/api/client/";
    private static final String ACTIVATE = "/activate/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ServerState state = new ServerState();
    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        state.setHostUrl("http://127.0.0.1:" + port() + "/");
        reset();
        http.start();
    }

    /** Starts a seeded server on 127.0.0.1 (port 0 picks a free port). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the stand-in server on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What the app's rest_api_url stands for, e.g. http://127.0.0.1:8089/api/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API;
    }

    /** The in-memory state, with accessors for tests (users, tokens, mails, contact messages). */
    public ServerState state() {
        return state;
    }

    /** Drops all changes and tokens and reloads the seed. */
    public void reset() {
        state.reset(loadSeed());
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(Integer.getInteger("port", DEFAULT_PORT));
        System.out.println("Stand-in REST server at " + server.baseUrl() + " (Ctrl-C to stop)");
        Thread.currentThread().join();
    }

    /** seed.json from the class path (test resources), else stubs/server/seed.json from the working directory. */
    static JsonObject loadSeed() {
        InputStream resource = StandInServer.class.getResourceAsStream("/seed.json");
        try (InputStream in = resource != null ? resource : new FileInputStream("stubs/server/seed.json")) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the stand-in server's seed.json", e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String type = "application/json; charset=UTF-8";
        int status = 200;
        byte[] out;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
            String token = exchange.getRequestHeaders().getFirst("X-Token");
            synchronized (state) {
                if (path.startsWith(CLIENT)) {
                    out = json(route(method, path.substring(CLIENT.length()), token, body));
                } else if (path.startsWith(ACTIVATE) && method.equals("GET")) {
                    out = json(state.activate(path.substring(ACTIVATE.length())));
                } else {
                    // files by path: promotion images, certificates, videos
                    boolean file = path.startsWith(API) && method.equals("GET");
                    out = file ? state.file(path.substring(API.length())) : null;
                    ServerState.check(out != null, 404, "ResourceNotFound");
                    type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf"
                            : "video/mp4";
                }
            }
        } catch (ApiError e) {
            status = e.status;
            out = json(ServerState.json("error", e.key));
        } catch (JsonParseException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
            // malformed JSON, or a value of the wrong type in the request
            status = 400;
            out = json(ServerState.json("error", "QueryError"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = json(ServerState.json("error", "QueryError"));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** Maps "METHOD path" (path relative to api/client/, numbers replaced by {id}) to the work. */
    private JsonElement route(String method, String path, String token, JsonObject body) {
        String key = method + " " + path.replaceAll("/+$", "").replaceAll("(^|/)\\d{1,9}(?=/|$)", "$1{id}");
        String number = path.replaceAll("^\\D*(\\d{1,9}).*$", "$1");
        int id = number.matches("\\d+") ? Integer.parseInt(number) : 0;
        ServerState s = state;
        switch (key) {
            // AuthApi
            case "POST auth": return s.auth(token, body);
            case "PUT auth": return s.register(body);
            case "DELETE auth": return s.logout(token);
            case "POST auth/password_reset": return s.passwordReset(body);
            // CourseApi
            case "GET content/learning_object/{id}": return s.learningObject(token, id);
            case "POST content/learning_object/{id}": return s.markViewed(token, id);
            case "PUT content/learning_object/{id}": return s.grade(token, id, body);
            case "POST content/learning_object/{id}/tasks": return s.tasks(token, id, body);
            case "POST content/learning_object/{id}/time": return s.addTime(token, id, body);
            case "POST content/search": return s.search(token, body);
            case "GET content/discipline": return s.disciplines();
            case "GET content/discipline/{id}": return s.topics(id);
            case "GET content/topic/{id}": return s.topicCourses(token, id);
            case "GET content/course/demo": return s.demoCourse(token);
            case "GET content/course/{id}": return s.course(token, id);
            case "GET content/course/{id}/learning_objects": return s.courseContent(token, id, true);
            case "GET content/course/{id}/syllabus": return s.courseContent(token, id, false);
            case "GET content/course/{id}/chances": return s.chances(token, id);
            case "GET content/course/{id}/reviews": return s.reviews(id);
            case "PUT content/course/{id}/reviews": return s.review(token, id, body);
            case "GET content/course/{id}/history": return s.history(token, id);
            case "GET content/course/{id}/valid_licence_types": return s.validLicences(token, id);
            case "PUT content/course/{id}/purchase": return s.purchase(token, id);
            // MiscApi (GET /activate/{token} is handled at the host root)
            case "GET terms":
            case "GET about":
            case "GET privacy":
            case "GET faq": return s.page(key.substring(4));
            case "PUT contact": return s.contact(token, body, false);
            case "PUT report": return s.contact(token, body, true);
            case "GET promo": return s.promotions();
            case "GET state": return s.states();
            case "GET licence_type": return s.licenceTypes();
            // UserApi
            case "GET user": return s.user(token);
            case "POST user": return s.updateUser(token, body);
            case "GET user/licence": return s.licences(token);
            case "PUT user/licence": return s.addLicence(token, body);
            case "POST user/licence/{id}": return s.updateLicence(token, id, body);
            case "DELETE user/licence/{id}": return s.deleteLicence(token, id);
            case "GET user/settings": return s.settings(token);
            case "POST user/settings": return s.updateSettings(token, body);
            case "GET user/courses": return s.userCourses(token);
            case "POST user/resend_activation": return s.resendActivation(token);
            default: throw new ApiError(404, "ResourceNotFound");
        }
    }

    private byte[] json(JsonElement element) {
        return gson.toJson(element).getBytes(StandardCharsets.UTF_8);
    }
}
