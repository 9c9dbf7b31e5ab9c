// Part of the stand-in for the app's REST backend (see StandInServer): its state and the work behind each endpoint.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalvivan.nmlearningcore.bo.IssueType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * In-memory state of the stand-in server and the work behind each endpoint.
 *
 * <p>Records are Gson JsonObjects in the app's wire format (snake_case keys, dates as epoch
 * seconds), loaded from seed.json. Answers are copies made through the key lists of the app's bo
 * classes below, with the caller's own data (course status, progress, chances) merged in. The bo
 * classes themselves are not used: most implement android.os.Parcelable, and the server must also
 * run without android-all on the class path (plain JVM tests, {@code main}).
 *
 * <p>Failures are thrown as {@link ApiError}: an HTTP status plus an error key of the app's
 * RestErrorHelper. Every public method takes this object's monitor, so tests may call them directly.
 */
public class ServerState {

    static final long DAY = 86400L;
    static final String[] USER_KEYS = {"state_id", "role", "email", "is_temporary_password",
            "is_email_authenticated", "is_facebook_account", "is_password_set", "first_name",
            "middle_name", "last_name", "zip_code", "city", "address"};
    /** The user's string fields, answered as "" when unset, as the app expects of the server. */
    static final String[] USER_STRING_KEYS = {"role", "email", "first_name", "middle_name", "last_name",
            "zip_code", "city", "address"};
    static final String[] PROFILE_KEYS = {"first_name", "middle_name", "last_name", "email",
            "zip_code", "city", "address", "state_id"};
    static final String[] COURSE_KEYS = {"course_id", "course_name", "course_credits", "course_price",
            "promotion_price", "app_store_code", "course_description", "version_number", "order",
            "acceptable_licence_type_ids"};
    static final String[] OBJECT_KEYS = {"learning_object_id", "learning_object_name", "description",
            "completion_time", "required", "must_pass", "show_result", "threshold_average_percent",
            "threshold_excellence_percent", "order_number", "show_correct_answer", "indicate_result",
            "type_id", "type_name", "required_time"};
    static final String[] CHANCE_KEYS = {"student_course_chance_id", "student_group_id", "retries_left",
            "student_group_name"};
    static final String[] LICENCE_KEYS = {"licence_id", "licence_number", "expiration_date", "state_id",
            "type_id", "national"};
    private static final Gson GSON = new Gson();

    /** An error answer: {@code {"error": key}} with the given HTTP status. */
    public static class ApiError extends RuntimeException {
        public final int status;
        public final String key;

        public ApiError(int status, String key) {
            super(status + " " + key);
            this.status = status;
            this.key = key;
        }
    }

    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<Integer, JsonObject> maps = new HashMap<>();
    private final Map<String, JsonObject> certificates = new HashMap<>();
    private final List<JsonObject> contacts = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> mails = new ArrayList<>();
    private JsonObject data;
    private String hostUrl = "http://127.0.0.1:8089/";
    private int nextId;
    private boolean mailFailing;

    // ---- seeding, and accessors for tests ----

    /** Drops all state (tokens, issued tests, mails, changes) and loads a fresh copy of the seed. */
    public synchronized void reset(JsonObject seed) {
        data = (JsonObject) resolveDates(seed.deepCopy(), now());
        tokens.clear();
        maps.clear();
        certificates.clear();
        contacts.clear();
        reports.clear();
        mails.clear();
        mailFailing = false;
        nextId = 10000;
        for (JsonObject u : objs(data, "users")) {
            for (JsonObject r : objs(u, "courses")) {
                for (JsonObject h : objs(r, "history")) {
                    if (h.has("certificate")) {
                        addCertificate(str(h, "certificate"), u, course(num(r, "course_id")),
                                lng(h, "solving_date"));
                    }
                }
            }
        }
    }

    /** The server's root URL, e.g. http://127.0.0.1:8089/ (the API is under api/). */
    public synchronized void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    /** The live record of a user (with password, licences, courses, progress), or null. */
    public synchronized JsonObject userByEmail(String email) {
        return findUser("email", email);
    }

    /** The live record of a learning object (with its content or tasks), or null. */
    public synchronized JsonObject learningObjectRecord(int objectId) {
        return find(objs(data, "learning_objects"), "learning_object_id", objectId);
    }

    /** Signs a user in without a request, as POST client/auth does; returns the X-Token. */
    public synchronized String issueToken(String email) {
        JsonObject u = findUser("email", email);
        check(u != null, 404, "UserNotFound");
        String token = newToken();
        tokens.put(token, u);
        return token;
    }

    /** Whether the X-Token is a live session (not logged out). */
    public synchronized boolean isSignedIn(String token) {
        return tokens.containsKey(token);
    }

    /** Kept ContactRequest bodies (PUT client/contact), each with received and user_id added. */
    public synchronized List<JsonObject> contacts() {
        return new ArrayList<>(contacts);
    }

    /** Kept ContactDetails bodies (PUT client/report). */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** Mails "sent" (to, subject, body): activation links, temporary passwords, messages. */
    public synchronized List<JsonObject> mails() {
        return new ArrayList<>(mails);
    }

    /** While true, every action that sends mail fails with 534 EmailDeliveryFailed. */
    public synchronized void setMailFailing(boolean mailFailing) {
        this.mailFailing = mailFailing;
    }

    // ---- client/auth ----

    /** POST client/auth: a login when the body has credentials, else a session check by token. */
    public synchronized JsonObject auth(String token, JsonObject body) {
        if (!body.has("email") && !body.has("facebook_token")) {
            return withToken(signedIn(token), token);
        }
        String facebookToken = str(body, "facebook_token");
        JsonObject u;
        if (!blank(facebookToken)) {
            u = findUser("facebook_token", facebookToken);
            if (u == null) {
                u = newUser(null);
                set(u, "email", "fb" + num(u, "user_id") + "@facebook.example.com", "facebook_token", facebookToken,
                        "is_facebook_account", true, "is_email_authenticated", true);
            }
        } else {
            u = findUser("email", str(body, "email"));
            String password = str(body, "password");
            check(u != null && password != null && password.equalsIgnoreCase(str(u, "password")), 401, "LoginFailed");
        }
        String newToken = newToken();
        tokens.put(newToken, u);
        return withToken(u, newToken);
    }

    /** PUT client/auth: registration; the new user must open the mailed activation link. */
    public synchronized JsonObject register(JsonObject body) {
        String email = trimmed(body, "email");
        check(!blank(email), 400, "EmailCannotEmpty");
        check(!blank(str(body, "password")) && !blank(str(body, "first_name")) && !blank(str(body, "last_name")),
                400, "MissingInputField");
        check(findUser("email", email) == null, 409, "EmailExists");
        String activation = sendActivation(email);
        JsonObject u = newUser(email);
        for (String key : new String[]{"first_name", "middle_name", "last_name", "password"}) {
            copyKey(body, u, key);
        }
        set(u, "is_password_set", true, "activation_token", activation);
        return status(true);
    }

    /** POST client/auth/password_reset: sets and mails a temporary password. */
    public synchronized JsonObject passwordReset(JsonObject body) {
        String email = trimmed(body, "email");
        check(!blank(email), 400, "EmailCannotEmpty");
        JsonObject u = findUser("email", email);
        check(u != null, 404, "UserNotFound");
        String temporary = newToken().substring(0, 8);
        mail(email, "Your temporary password", temporary);
        set(u, "password", md5(temporary), "is_temporary_password", true, "is_password_set", true);
        return status(true);
    }

    public synchronized JsonObject logout(String token) {
        signedIn(token);
        tokens.remove(token);
        return status(true);
    }

    /** GET /activate/{token}?mobile=1 (host root). */
    public synchronized JsonObject activate(String activation) {
        JsonObject u = findUser("activation_token", activation);
        check(u != null, 404, "ResourceNotFound");
        check(!bool(u, "is_email_authenticated"), 420, "MethodFailure");
        u.addProperty("is_email_authenticated", true);
        return status(true);
    }

    // ---- client/user ----

    public synchronized JsonObject user(String token) {
        return userAnswer(signedIn(token));
    }

    /** POST client/user: the body's keys tell which of the five request types was sent. */
    public synchronized JsonObject updateUser(String token, JsonObject body) {
        JsonObject u = signedIn(token);
        JsonElement facebook = body.get("facebook_token");
        if (body.has("old_password")) {
            String old = str(body, "old_password");
            check(old != null && old.equalsIgnoreCase(str(u, "password")), 409, "PasswordMismatch");
            setPassword(u, body);
        } else if (body.has("new_password")) {
            check(!bool(u, "is_password_set") || bool(u, "is_temporary_password"), 403, "AccessForbidden");
            setPassword(u, body);
        } else if (facebook != null && facebook.isJsonPrimitive() && facebook.getAsJsonPrimitive().isBoolean()) {
            if (!facebook.getAsBoolean()) {
                check(bool(u, "is_password_set"), 403, "AccessForbidden");
                u.remove("facebook_token");
                u.addProperty("is_facebook_account", false);
            }
        } else if (facebook != null) {
            JsonObject owner = findUser("facebook_token", facebook.getAsString());
            check(owner == null || owner == u, 403, "AccessForbidden");
            set(u, "facebook_token", facebook, "is_facebook_account", true);
        } else {
            updateProfile(u, body);
        }
        return status(true);
    }

    public synchronized JsonArray licences(String token) {
        return copyAll(objs(signedIn(token), "licences"), LICENCE_KEYS);
    }

    /** PUT client/user/licence: adds a licence (LicenceInfo body). */
    public synchronized JsonObject addLicence(String token, JsonObject body) {
        JsonObject u = signedIn(token);
        JsonObject licence = json("licence_id", nextId++);
        fillLicence(u, licence, body);
        arr(u, "licences").add(licence);
        return status(true);
    }

    /** POST client/user/licence/{licence_id}: changes one of the caller's licences. */
    public synchronized JsonObject updateLicence(String token, int licenceId, JsonObject body) {
        JsonObject u = signedIn(token);
        fillLicence(u, licence(u, licenceId), body);
        return status(true);
    }

    public synchronized JsonObject deleteLicence(String token, int licenceId) {
        JsonObject u = signedIn(token);
        arr(u, "licences").remove(licence(u, licenceId));
        return status(true);
    }

    public synchronized JsonObject settings(String token) {
        return copy(obj(signedIn(token), "settings"), "system", "promo", "email");
    }

    public synchronized JsonObject updateSettings(String token, JsonObject body) {
        JsonObject settings = obj(signedIn(token), "settings");
        for (String key : new String[]{"system", "promo", "email"}) {
            if (body.has(key)) {
                settings.addProperty(key, bool(body, key));
            }
        }
        return status(true);
    }

    public synchronized JsonArray userCourses(String token) {
        JsonObject u = signedIn(token);
        JsonArray out = new JsonArray();
        for (JsonObject r : objs(u, "courses")) {
            out.add(courseView(course(num(r, "course_id")), u));
        }
        return out;
    }

    public synchronized JsonObject resendActivation(String token) {
        JsonObject u = signedIn(token);
        check(!bool(u, "is_email_authenticated"), 420, "MethodFailure");
        u.addProperty("activation_token", sendActivation(str(u, "email")));
        return status(true);
    }

    // ---- client/content: catalogue ----

    public synchronized JsonArray disciplines() {
        JsonArray out = new JsonArray();
        for (JsonObject d : objs(data, "disciplines")) {
            out.add(disciplineView(d));
        }
        return out;
    }

    /** GET content/discipline/{id}: the discipline's topics. */
    public synchronized JsonArray topics(int disciplineId) {
        JsonObject d = find(objs(data, "disciplines"), "discipline_id", disciplineId);
        check(d != null, 404, "ResourceNotFound");
        return copyAll(objs(d, "topics"), "topic_id", "topic_name");
    }

    /** GET content/topic/{id}: the topic's courses, with the caller's status. */
    public synchronized JsonArray topicCourses(String token, int topicId) {
        JsonObject t = find(allTopics(), "topic_id", topicId);
        check(t != null, 404, "ResourceNotFound");
        JsonArray out = new JsonArray();
        for (JsonElement id : arr(t, "course_ids")) {
            out.add(courseView(course(id.getAsInt()), caller(token)));
        }
        return out;
    }

    public synchronized JsonObject course(String token, int courseId) {
        return courseView(course(courseId), caller(token));
    }

    public synchronized JsonObject demoCourse(String token) {
        for (JsonObject c : objs(data, "courses")) {
            if (bool(c, "demo")) {
                return courseView(c, caller(token));
            }
        }
        throw new ApiError(404, "ResourceNotFound");
    }

    /**
     * CourseContent. For learning_objects (full) the caller must own the course, or it is the demo,
     * and gets contents and videos; the syllabus is open to all and leaves them out.
     */
    public synchronized JsonObject courseContent(String token, int courseId, boolean full) {
        JsonObject c = course(courseId);
        JsonObject u = caller(token);
        if (full) {
            checkAccess(u, c);
        }
        JsonArray list = new JsonArray();
        JsonArray videos = new JsonArray();
        for (JsonElement id : arr(c, "learning_objects")) {
            JsonObject lo = find(objs(data, "learning_objects"), "learning_object_id", id.getAsInt());
            list.add(objectView(lo, u, full));
            if (lo.has("video")) {
                videos.add(json("learning_object_id", id, "url", str(lo, "video")));
            }
        }
        return json("course", courseView(c, u), "learning_objects", list, "videos", full ? videos : null);
    }

    /** POST content/search: courses, disciplines and topics whose names contain the keyword. */
    public synchronized JsonObject search(String token, JsonObject body) {
        String keyword = trimmed(body, "keyword");
        check(!blank(keyword), 400, "MissingInputField");
        JsonArray courses = new JsonArray();
        for (JsonObject c : objs(data, "courses")) {
            if (matches(c, "course_name", keyword) || matches(c, "course_description", keyword)) {
                courses.add(courseView(c, caller(token)));
            }
        }
        JsonArray disciplines = new JsonArray();
        for (JsonObject d : objs(data, "disciplines")) {
            if (matches(d, "discipline_name", keyword)) {
                disciplines.add(disciplineView(d));
            }
        }
        JsonArray topics = new JsonArray();
        for (JsonObject t : allTopics()) {
            if (matches(t, "topic_name", keyword)) {
                topics.add(copy(t, "topic_id", "topic_name"));
            }
        }
        return json("course", courses, "discipline", disciplines, "topic", topics);
    }

    // ---- client/content: the caller's courses ----

    public synchronized JsonArray chances(String token, int courseId) {
        return copyAll(objs(ownRecord(signedIn(token), course(courseId)), "chances"), CHANCE_KEYS);
    }

    public synchronized JsonArray reviews(int courseId) {
        return copyAll(objs(course(courseId), "reviews"), "user_name", "course_avg_rate", "user_comment");
    }

    /** PUT content/course/{id}/reviews: the caller's Evaluation (1-5 each), replacing an earlier one. */
    public synchronized JsonObject review(String token, int courseId, JsonObject body) {
        JsonObject u = signedIn(token);
        JsonObject c = course(courseId);
        ownRecord(u, c);
        int sum = 0;
        for (String key : new String[]{"content", "presentation", "effectiveness"}) {
            check(num(body, key) >= 1 && num(body, key) <= 5, 400, "MissingInputField");
            sum += num(body, key);
        }
        arr(c, "reviews").remove(find(objs(c, "reviews"), "user_id", num(u, "user_id")));
        arr(c, "reviews").add(json("user_id", num(u, "user_id"), "user_name", name(u),
                "course_avg_rate", Math.round(sum * 100f / 3) / 100f, "user_comment", str(body, "comment")));
        return status(true);
    }

    /** GET content/course/{history_id}/history: the exam attempts kept under that history id. */
    public synchronized JsonArray history(String token, int historyId) {
        JsonObject r = find(objs(signedIn(token), "courses"), "history_id", historyId);
        check(r != null, 404, "ResourceNotFound");
        return arr(r, "history").deepCopy();
    }

    /** The caller's unexpired licences of a type the course accepts (any type if it names none). */
    public synchronized JsonArray validLicences(String token, int courseId) {
        JsonObject u = signedIn(token);
        JsonArray accepted = arr(course(courseId), "acceptable_licence_type_ids");
        JsonArray out = new JsonArray();
        for (JsonObject l : objs(u, "licences")) {
            if ((accepted.size() == 0 || accepted.contains(new JsonPrimitive(num(l, "type_id"))))
                    && lng(l, "expiration_date") >= now()) {
                out.add(copy(l, LICENCE_KEYS));
            }
        }
        return out;
    }

    /** PUT content/course/{id}/purchase: in progress for the course's validity_days, with an own chance. */
    public synchronized JsonObject purchase(String token, int courseId) {
        JsonObject u = signedIn(token);
        JsonObject c = course(courseId);
        check(!bool(c, "demo"), 403, "AccessForbidden");
        JsonObject r = record(u, courseId);
        if (r == null) {
            r = json("course_id", courseId, "history_id", nextId++);
            arr(u, "courses").add(r);
        }
        set(r, "course_status", "in_progress", "validity_start_date", now(),
                "validity_end_date", now() + num(c, "validity_days") * DAY);
        if (chancesLeft(r) == 0) {
            arr(r, "chances").add(json("student_course_chance_id", nextId++, "student_group_id", 0,
                    "retries_left", num(c, "retries")));
        }
        return status(true);
    }

    // ---- client/content: learning objects ----

    public synchronized JsonObject learningObject(String token, int objectId) {
        return objectView(object(caller(token), objectId), caller(token), true);
    }

    /** POST content/learning_object/{id}: marks it viewed for the caller. */
    public synchronized JsonObject markViewed(String token, int objectId) {
        JsonObject u = signedIn(token);
        object(u, objectId);
        progress(u, objectId).addProperty("viewed", true);
        return status(true);
    }

    /** POST content/learning_object/{id}/time: adds the StudyTime seconds (status false if negative). */
    public synchronized JsonObject addTime(String token, int objectId, JsonObject body) {
        JsonObject u = signedIn(token);
        object(u, objectId);
        int seconds = num(body, "time_spent");
        JsonObject p = progress(u, objectId);
        p.addProperty("time_spent", num(p, "time_spent") + Math.max(0, seconds));
        return status(seconds >= 0);
    }

    /**
     * POST content/learning_object/{id}/tasks: a LearningMap under a new map_id. It is an exam when
     * the object is the last of an owned course and a chance was chosen (or the caller has role 2);
     * that chance must have retries left.
     */
    public synchronized JsonObject tasks(String token, int objectId, JsonObject body) {
        JsonObject u = caller(token);
        JsonObject lo = object(u, objectId);
        JsonObject c = courseOf(objectId);
        check(num(lo, "type_id") == 3, 404, "ResourceNotFound");
        int chanceId = num(body, "chance_id");
        boolean exam = u != null && !bool(c, "demo") && isFinal(objectId, c) && (chanceId != 0 || num(u, "role") == 2);
        check(!exam || chanceId == 0 || num(chance(u, c, chanceId), "retries_left") > 0, 403, "NoMoreChance");
        JsonArray tasks = new JsonArray();
        for (JsonObject t : objs(lo, "tasks")) {
            JsonObject question = json("question", str(t, "question"),
                    "answers", copyAll(objs(t, "answers"), "id", "text"));
            tasks.add(json("name", str(t, "name"), "type_id", num(t, "type_id"), "task_id", num(t, "task_id"),
                    "task_map_id", nextId++, "content", question));
        }
        int mapId = nextId++;
        maps.put(mapId, json("learning_object_id", objectId, "chance_id", chanceId, "exam", exam,
                "user_id", u == null ? 0 : num(u, "user_id")));
        return json("map_id", mapId, "tasks", tasks,
                "settings", copy(lo, "completion_time", "show_correct_answer", "required", "indicate_result"));
    }

    /**
     * PUT content/learning_object/{id}: grades a LearningObjectiveResult. A task is right when exactly
     * its right answers were chosen; percentages are rated by the object's thresholds, overall and
     * per learning object the tasks cover. An exam uses up its chance, adds a history entry (and a
     * certificate when passed) and sets the course passed or failed.
     */
    public synchronized JsonObject grade(String token, int objectId, JsonObject body) {
        JsonObject u = caller(token);
        JsonObject lo = object(u, objectId);
        JsonObject c = courseOf(objectId);
        JsonObject map = maps.get(num(body, "map_id"));
        check(map != null && num(map, "learning_object_id") == objectId, 404, "ResourceNotFound");
        check(num(map, "user_id") == 0 || u != null && num(map, "user_id") == num(u, "user_id"),
                403, "AccessForbidden");
        boolean exam = bool(map, "exam");
        JsonObject chance = exam && num(map, "chance_id") != 0 ? chance(u, c, num(map, "chance_id")) : null;
        check(!exam || !bool(map, "used") && (chance == null || num(chance, "retries_left") > 0), 403, "NoMoreChance");
        for (String key : new String[]{"student_licence", "student_national_licence"}) {
            if (exam && num(body, key) > 0) {
                licence(u, num(body, key));
            }
        }
        Map<Integer, Set<Integer>> given = new HashMap<>();
        for (JsonObject a : objs(body, "result")) {
            Set<Integer> chosen = new TreeSet<>();
            for (JsonElement id : arr(a, "answers")) {
                chosen.add(id.getAsInt());
            }
            given.put(num(a, "task_id"), chosen);
        }
        JsonArray answers = new JsonArray();
        Map<Integer, int[]> perObject = new LinkedHashMap<>();
        for (JsonObject t : objs(lo, "tasks")) {
            Set<Integer> right = new TreeSet<>();
            for (JsonObject a : objs(t, "answers")) {
                if (bool(a, "correct")) {
                    right.add(num(a, "id"));
                }
            }
            Set<Integer> chosen = given.getOrDefault(num(t, "task_id"), new TreeSet<>());
            boolean ok = chosen.equals(right);
            // the review shows each task's right answers against the ones the app kept
            answers.add(json("task_id", num(t, "task_id"), "answers", GSON.toJsonTree(right), "correct", ok));
            int covered = t.has("learning_object_id") ? num(t, "learning_object_id") : objectId;
            int[] counts = perObject.computeIfAbsent(covered, k -> new int[2]);
            counts[0] += ok ? 1 : 0;
            counts[1]++;
        }
        int[] sum = new int[2];
        JsonArray objectResults = new JsonArray();
        for (Map.Entry<Integer, int[]> entry : perObject.entrySet()) {
            float percentage = percent(entry.getValue()[0], entry.getValue()[1]);
            objectResults.add(json("learning_object", entry.getKey(), "percentage", percentage,
                    "state", rating(percentage, lo)));
            if (u != null) {
                progress(u, entry.getKey()).addProperty("result", rating(percentage, lo));
            }
            sum[0] += entry.getValue()[0];
            sum[1] += entry.getValue()[1];
        }
        float percentage = percent(sum[0], sum[1]);
        String result = rating(percentage, lo);
        int seconds = Math.max(0, num(body, "time_spent"));
        if (u != null) {
            JsonObject p = progress(u, objectId);
            set(p, "viewed", true, "passed", bool(p, "passed") || !"failed".equals(result),
                    "time_spent", num(p, "time_spent") + seconds);
        }
        JsonObject out = json("tasks", answers, "learning_object_result", objectResults, "time_spent", seconds,
                "result", result, "percentage", percentage, "is_exam", exam, "learning_objective_id", objectId);
        if (exam) {
            finishExam(u, c, map, chance, !"failed".equals(result), out);
        }
        return out;
    }

    // ---- client: misc ----

    /** GET client/terms|about|privacy|faq: {"result": html}. */
    public synchronized JsonObject page(String name) {
        return json("result", str(obj(data, "pages"), name));
    }

    /** GET client/promo: a CourseSummary of each promotion still running, at the course's price. */
    public synchronized JsonArray promotions() {
        JsonArray out = new JsonArray();
        for (JsonObject p : objs(data, "promotions")) {
            JsonObject c = course(num(p, "course_id"));
            if (lng(p, "end_date") >= now()) {
                out.add(json("course_id", num(p, "course_id"),
                        "title", p.has("title") ? str(p, "title") : str(c, "course_name"),
                        "image", str(p, "image"),
                        "description", p.has("description") ? str(p, "description") : str(c, "course_description"),
                        "price", c.get(c.has("promotion_price") ? "promotion_price" : "course_price"),
                        "end_date", lng(p, "end_date")));
            }
        }
        return out;
    }

    public synchronized JsonArray states() {
        return arr(data, "states").deepCopy();
    }

    public synchronized JsonArray licenceTypes() {
        return arr(data, "licence_types").deepCopy();
    }

    /** PUT client/contact (ContactRequest) or client/report (ContactDetails, color an IssueType key). */
    public synchronized JsonObject contact(String token, JsonObject body, boolean report) {
        check(!blank(trimmed(body, "email")), 400, "EmailCannotEmpty");
        boolean known = !report;
        for (IssueType type : IssueType.values()) {
            known |= type.getKey().equals(str(body, "color"));
        }
        check(known && !blank(str(body, "description")), 400, "MissingInputField");
        mail("support@example.com", (report ? "Report: " : "Contact: ") + str(body, "subject"),
                str(body, "description"));
        JsonObject u = caller(token);
        (report ? reports : contacts).add(set(body.deepCopy(), "received", now(),
                "user_id", u == null ? null : num(u, "user_id")));
        return status(true);
    }

    /** A file the app fetches by path under api/ (promotion image, video, certificate), or null. */
    public synchronized byte[] file(String path) {
        if (find(objs(data, "promotions"), "image", path) != null) {
            return Media.png(path);
        }
        if (find(objs(data, "learning_objects"), "video", path) != null) {
            return Media.mp4(path);
        }
        JsonObject cert = certificates.get(path);
        return cert == null ? null : Media.pdf("Certificate of completion", str(cert, "name"), str(cert, "course"),
                str(cert, "credits") + " credits", "Passed on " + LocalDate.ofEpochDay(lng(cert, "date") / DAY));
    }

    // ---- helpers: users, courses, exams ----

    private JsonObject caller(String token) {
        return token == null ? null : tokens.get(token);
    }

    private JsonObject signedIn(String token) {
        JsonObject u = caller(token);
        check(u != null, 401, "AccessForbidden");
        return u;
    }

    private JsonObject findUser(String key, String value) {
        return value == null ? null : find(objs(data, "users"), key, value);
    }

    private JsonObject newUser(String email) {
        JsonObject u = json("user_id", nextId++, "email", email, "state_id", 0, "role", 1,
                "is_email_authenticated", false, "is_password_set", false, "is_facebook_account", false,
                "is_temporary_password", false, "settings", json("system", true, "promo", true, "email", true));
        arr(data, "users").add(u);
        return u;
    }

    private JsonObject withToken(JsonObject u, String token) {
        return set(userAnswer(u), "x_token", token);
    }

    /** The user as answered: each string field a string, "" when unset. */
    private static JsonObject userAnswer(JsonObject u) {
        JsonObject out = copy(u, USER_KEYS);
        for (String key : USER_STRING_KEYS) {
            if (!out.has(key)) {
                out.addProperty(key, "");
            }
        }
        return out;
    }

    private void setPassword(JsonObject u, JsonObject body) {
        check(!blank(str(body, "new_password")), 400, "MissingInputField");
        set(u, "password", str(body, "new_password"), "is_password_set", true, "is_temporary_password", false);
    }

    /** UserRegistration: a changed email must be activated again. */
    private void updateProfile(JsonObject u, JsonObject body) {
        boolean any = false;
        for (String key : PROFILE_KEYS) {
            any |= body.has(key);
        }
        check(any, 400, "MissingInputField");
        if (body.has("email")) {
            String email = trimmed(body, "email");
            check(!blank(email), 400, "EmailCannotEmpty");
            JsonObject owner = findUser("email", email);
            check(owner == null || owner == u, 409, "EmailExists");
            if (owner == null) {
                set(u, "activation_token", sendActivation(email), "is_email_authenticated", false);
            }
        }
        for (String key : PROFILE_KEYS) {
            copyKey(body, u, key);
        }
    }

    /** The caller's licence; 403 if it is someone else's. */
    private JsonObject licence(JsonObject u, int licenceId) {
        for (JsonObject owner : objs(data, "users")) {
            JsonObject l = find(objs(owner, "licences"), "licence_id", licenceId);
            if (l != null) {
                check(owner == u, 403, "AccessForbidden");
                return l;
            }
        }
        throw new ApiError(404, "ResourceNotFound");
    }

    /** Checks a LicenceInfo, and that the user has no other such licence, then copies it in. */
    private void fillLicence(JsonObject u, JsonObject licence, JsonObject info) {
        String number = trimmed(info, "licence_number");
        boolean national = bool(info, "national");
        int type = num(info, "licence_type");
        int state = national ? 0 : num(info, "licence_state");
        check(!blank(number) && find(objs(data, "licence_types"), "licence_type_id", type) != null
                && (national || find(objs(data, "states"), "state_id", state) != null), 400, "MissingInputField");
        for (JsonObject other : objs(u, "licences")) {
            boolean same = number.equalsIgnoreCase(str(other, "licence_number"))
                    && num(other, "type_id") == type && num(other, "state_id") == state;
            check(!same || num(other, "licence_id") == num(licence, "licence_id"), 409, "DuplicateLicence");
        }
        set(licence, "licence_number", number, "expiration_date", lng(info, "licence_expiration"),
                "state_id", state, "type_id", type, "national", national);
    }

    private JsonObject course(int courseId) {
        JsonObject c = find(objs(data, "courses"), "course_id", courseId);
        check(c != null, 404, "ResourceNotFound");
        return c;
    }

    /** A learning object the user may open (see checkAccess). */
    private JsonObject object(JsonObject u, int objectId) {
        JsonObject lo = find(objs(data, "learning_objects"), "learning_object_id", objectId);
        check(lo != null, 404, "ResourceNotFound");
        checkAccess(u, courseOf(objectId));
        return lo;
    }

    private JsonObject courseOf(int objectId) {
        for (JsonObject c : objs(data, "courses")) {
            if (arr(c, "learning_objects").contains(new JsonPrimitive(objectId))) {
                return c;
            }
        }
        throw new ApiError(404, "ResourceNotFound");
    }

    private JsonObject record(JsonObject u, int courseId) {
        return u == null ? null : find(objs(u, "courses"), "course_id", courseId);
    }

    private JsonObject ownRecord(JsonObject u, JsonObject c) {
        JsonObject r = record(u, num(c, "course_id"));
        check(r != null, 403, "AccessForbidden");
        return r;
    }

    /** Demo content is open to all; other content needs a signed-in owner of the course. */
    private void checkAccess(JsonObject u, JsonObject c) {
        if (!bool(c, "demo")) {
            check(u != null, 401, "AccessForbidden");
            ownRecord(u, c);
        }
    }

    private JsonObject chance(JsonObject u, JsonObject c, int chanceId) {
        JsonObject chance = find(objs(ownRecord(u, c), "chances"), "student_course_chance_id", chanceId);
        check(chance != null, 404, "ResourceNotFound");
        return chance;
    }

    private static int chancesLeft(JsonObject r) {
        int left = 0;
        for (JsonObject chance : objs(r, "chances")) {
            left += Math.max(0, num(chance, "retries_left"));
        }
        return left;
    }

    private static boolean isFinal(int objectId, JsonObject c) {
        JsonArray ids = arr(c, "learning_objects");
        return ids.size() > 0 && ids.get(ids.size() - 1).getAsInt() == objectId;
    }

    private void finishExam(JsonObject u, JsonObject c, JsonObject map, JsonObject chance, boolean passed,
                            JsonObject out) {
        map.addProperty("used", true);
        if (chance != null) {
            chance.addProperty("retries_left", num(chance, "retries_left") - 1);
        }
        JsonObject r = ownRecord(u, c);
        String certificateToken = passed ? newToken() : null;
        String path = passed ? "certificates/" + certificateToken + ".pdf" : null;
        arr(r, "history").add(json("passed", passed, "solving_date", now(), "certificate", path));
        if (passed) {
            r.addProperty("certificate", path);
            out.addProperty("certificate_token", certificateToken);
            addCertificate(path, u, c, now());
        }
        if (passed || !"passed".equals(str(r, "course_status"))) {
            r.addProperty("course_status", passed ? "passed" : "failed");
        }
    }

    private void addCertificate(String path, JsonObject u, JsonObject c, long date) {
        certificates.put(path, json("name", name(u), "course", str(c, "course_name"),
                "credits", str(c, "course_credits"), "date", date));
    }

    private static JsonObject progress(JsonObject u, int objectId) {
        return obj(obj(u, "progress"), String.valueOf(objectId));
    }

    /** A Course with its review average, dates and chances, and for an owner its status (expired when past). */
    private JsonObject courseView(JsonObject c, JsonObject u) {
        JsonObject v = copy(c, COURSE_KEYS);
        float sum = 0;
        for (JsonObject review : objs(c, "reviews")) {
            sum += review.get("course_avg_rate").getAsFloat();
        }
        int count = arr(c, "reviews").size();
        set(v, "course_avg_rate", count == 0 ? 0 : Math.round(sum * 100 / count) / 100f,
                "course_review_count", count);
        JsonObject r = record(u, num(c, "course_id"));
        if (r == null) {
            // the dates a purchase now would give (see purchase)
            return set(v, "course_status", bool(c, "demo") ? "in_progress" : "not_purchased",
                    "course_chances_left", num(c, "retries"), "validity_start_date", now(),
                    "validity_end_date", now() + num(c, "validity_days") * DAY);
        }
        boolean expired = "in_progress".equals(str(r, "course_status")) && lng(r, "validity_end_date") < now();
        v.addProperty("course_status", expired ? "expired" : str(r, "course_status"));
        for (String key : new String[]{"validity_start_date", "validity_end_date", "history_id", "certificate"}) {
            copyKey(r, v, key);
        }
        v.addProperty("course_chances_left", chancesLeft(r));
        return v;
    }

    /** A LearningObject with the user's progress; the content only when asked (not in the syllabus). */
    private JsonObject objectView(JsonObject lo, JsonObject u, boolean withContent) {
        JsonObject v = copy(lo, OBJECT_KEYS);
        JsonElement content = lo.get("content");
        if (withContent && lo.has("video")) {
            // a video is its path under rest_api_url, which the app puts in front of it
            v.addProperty("content", str(lo, "video"));
        } else if (withContent && content != null) {
            // flash cards may be seeded as a JSON array; the app reads them from a JSON string
            v.addProperty("content", content.isJsonPrimitive() ? content.getAsString() : content.toString());
        }
        JsonObject p = u == null ? new JsonObject() : progress(u, num(lo, "learning_object_id"));
        return set(v, "passed", bool(p, "passed"), "viewed", bool(p, "viewed"),
                "time_spent", num(p, "time_spent"));
    }

    private static JsonObject disciplineView(JsonObject d) {
        return json("discipline_id", num(d, "discipline_id"), "discipline_name", str(d, "discipline_name"),
                "discipline_topic_count", arr(d, "topics").size());
    }

    private List<JsonObject> allTopics() {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject d : objs(data, "disciplines")) {
            topics.addAll(objs(d, "topics"));
        }
        return topics;
    }

    /** Mails a new activation link; returns its token. */
    private String sendActivation(String email) {
        String activation = newToken();
        mail(email, "Activate your account", hostUrl + "activate/" + activation);
        return activation;
    }

    private void mail(String to, String subject, String body) {
        check(!mailFailing, 534, "EmailDeliveryFailed");
        mails.add(json("to", to, "subject", subject, "body", body));
    }

    private static String rating(float percentage, JsonObject lo) {
        if (percentage >= num(lo, "threshold_excellence_percent")) {
            return "perfect";
        }
        return percentage >= num(lo, "threshold_average_percent") ? "average" : "failed";
    }

    private static float percent(int right, int total) {
        return total == 0 ? 0 : Math.round(right * 1000f / total) / 10f;
    }

    private static String name(JsonObject u) {
        String name = (blank(str(u, "first_name")) ? "" : str(u, "first_name")) + " "
                + (blank(str(u, "last_name")) ? "" : str(u, "last_name"));
        return name.trim().isEmpty() ? str(u, "email") : name.trim();
    }

    // ---- helpers: JSON and small things ----

    static void check(boolean ok, int status, String key) {
        if (!ok) {
            throw new ApiError(status, key);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Lowercase hex MD5, as the app's PasswordTypeAdapter sends passwords. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces seed strings "+Nd" / "-Nd" by the epoch seconds N days from now. */
    private static JsonElement resolveDates(JsonElement e, long now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : e.getAsJsonObject().entrySet()) {
                member.setValue(resolveDates(member.getValue(), now));
            }
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                e.getAsJsonArray().set(i, resolveDates(e.getAsJsonArray().get(i), now));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("[+-]\\d+d")) {
            return new JsonPrimitive(now + Long.parseLong(e.getAsString().replace("d", "")) * DAY);
        }
        return e;
    }

    static JsonObject status(boolean status) {
        return json("status", status);
    }

    /** An object from key/value pairs (see set). */
    static JsonObject json(Object... pairs) {
        return set(new JsonObject(), pairs);
    }

    /** Puts key/value pairs into o: JsonElements, numbers, booleans or strings; null values are left out. */
    static JsonObject set(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value != null) {
                o.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
            }
        }
        return o;
    }

    /** A deep copy of the given keys that are present and not null. */
    static JsonObject copy(JsonObject src, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            copyKey(src, out, key);
        }
        return out;
    }

    static JsonArray copyAll(List<JsonObject> list, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(copy(o, keys));
        }
        return out;
    }

    private static void copyKey(JsonObject src, JsonObject dst, String key) {
        if (src.has(key) && !src.get(key).isJsonNull()) {
            dst.add(key, src.get(key).deepCopy());
        }
    }

    /** The first object whose key has the given value: a number, or a string (any letter case). */
    static JsonObject find(List<JsonObject> list, String key, Object value) {
        for (JsonObject o : list) {
            boolean same = value instanceof Number ? o.has(key) && lng(o, key) == ((Number) value).longValue()
                    : value.toString().equalsIgnoreCase(str(o, key));
            if (same) {
                return o;
            }
        }
        return null;
    }

    private static boolean matches(JsonObject o, String key, String keyword) {
        return str(o, key) != null && str(o, key).toLowerCase().contains(keyword.toLowerCase());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String trimmed(JsonObject o, String key) {
        return str(o, key) == null ? null : str(o, key).trim();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int num(JsonObject o, String key) {
        return (int) lng(o, key);
    }

    static long lng(JsonObject o, String key) {
        String value = str(o, key);
        return value == null || value.isEmpty() ? 0 : (long) Double.parseDouble(value);
    }

    /** Read like the app's BooleanTypeAdapter: true, 1, "1" and "true" are true. */
    static boolean bool(JsonObject o, String key) {
        String value = str(o, key);
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    /** The array under key, created (empty) if missing. */
    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /** The objects of the array under key. */
    static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(o, key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The object under key, created (empty) if missing. */
    static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }
}
