// Stand-in for the app's own backend server, which can't be had: a small in-memory HTTP server doing the same work.
package standin.server;

import com.facebook.StandInAccounts;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers on 127.0.0.1 the POST requests the app sends (path under the base URL, "?token=",
 * form body) with {"success":{"type","message",...}}, or a non-200 status with
 * {"error":{"type","message"}}. get-book-translation answers plain text. All state is kept in
 * memory. The reading sections are read from the app's asset ruku_information.xml (system property
 * solriren.sectionsFile, default relative to the project root).
 */
public class StandInServer {

    /** Members a free (trial) group may hold. */
    private static final int FREE_MEMBERS = 10;

    private static final int[] SURA_AYAS = {7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128,
            111, 110, 98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85, 54, 53,
            89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44,
            28, 28, 20, 56, 40, 31, 50, 40, 46, 42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8,
            11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6};

    /** Downloadable translations: code and language. The text is a placeholder per aya. */
    private static final String[][] TRANSLATIONS = {{"fr", "French"}, {"de", "German"}, {"tr", "Turkish"}, {"es", "Spanish"}};

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    /** Section n (1-based) spans the global aya ids sections[n - 1][0] to sections[n - 1][1]. */
    private final int[][] sections;
    private int nextId = 1;

    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> facebookUsers = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Integer, Handout> handouts = new HashMap<>();
    private final List<Reading> readings = new ArrayList<>();
    /** Qurans (a user's own round, or a group's) whose last section has been read. */
    private final Set<String> completedQurans = new HashSet<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<String[]> shares = new ArrayList<>();
    private final List<String[]> bookmarks = new ArrayList<>();

    private static class Device {
        String latitude, longitude, gcmToken, anonymousUser;
    }

    private static class User {
        String id, name, email, picture, phone = "", notifications = "on", gcmToken = "";
        /** Last section read in the user's own round, and the number of that round. */
        int place, quran = 1;
        boolean trialTaken;
        /** Groups bought in the store and not yet created. */
        int paidGroups;
    }

    private static class Group {
        String id, title, description, owner;
        int limit = FREE_MEMBERS, next = 1, quran = 1, readInQuran, completed, versesRead;
        boolean notifications = true;
        /** By join reference; the owner has one too. */
        Map<String, Member> members = new LinkedHashMap<>();
    }

    private static class Member {
        String ref, groupId, userId;
        boolean accepted;
        int contributions;
    }

    private static class Handout {
        String userId, groupId;
        int number;
        boolean done;
    }

    private static class Reading {
        String userId, quran, date, receivedAt;
        int id, number, first, last, ayas, navigation;
        long seconds, at;
        boolean offline;
    }

    private static class ApiError extends RuntimeException {
        final int status;
        final String type;

        ApiError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    private StandInServer(int port, int[][] sections) throws IOException {
        this.sections = sections;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 = any free port). */
    public static StandInServer start(int port) throws IOException {
        String text = Files.readString(Paths.get(System.getProperty("solriren.sectionsFile", "src/main/assets/xmlFiles/ruku_information.xml")));
        Matcher m = Pattern.compile("<start_statement>\\s*(\\d+)\\s*</start_statement>\\s*<end_statement>\\s*(\\d+)\\s*</end_statement>").matcher(text);
        List<int[]> sections = new ArrayList<>();
        while (m.find()) {
            sections.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
        }
        StandInServer standIn = new StandInServer(port, sections.toArray(new int[0][]));
        standIn.server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The notification frequency last stored for the user ("on" until one is sent). */
    public synchronized String notificationFrequency(String userId) {
        return users.get(userId).notifications;
    }

    /** The GCM token held for the user, or null for an unknown user. */
    public synchronized String gcmToken(String userId) {
        User user = users.get(userId);
        return user == null ? null : user.gcmToken;
    }

    /** The shares recorded: {user id, share type, aya number} each. */
    public synchronized List<String[]> shares() {
        return new ArrayList<>(shares);
    }

    /** The bookmarks recorded: {user id, aya number} each. */
    public synchronized List<String[]> bookmarks() {
        return new ArrayList<>(bookmarks);
    }

    /** Port from args[0], else from the system property solriren.baseUrl. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(System.getProperty("solriren.baseUrl", "http://localhost:8765/")).getPort();
        System.out.println("Stand-in server on http://127.0.0.1:" + start(port).getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("user/picture")) {
            // The account picture (a GET): the app's own placeholder art.
            byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/user1.png"));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
            return;
        }
        Map<String, List<String>> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        String contentType = "application/json";
        String body;
        try {
            User user = path.equals("user/register-device") ? null : userFor(field(parse(exchange.getRequestURI().getRawQuery()), "token"));
            if (path.equals("book-reading/get-book-translation")) {
                body = translation(field(form, "lang-code"));
                contentType = "text/plain; charset=utf-8";
            } else {
                JsonObject reply = new JsonObject();
                reply.add("success", answer(path, user, form));
                body = reply.toString();
            }
        } catch (RuntimeException e) {
            ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(400, "InvalidRequest", String.valueOf(e));
            JsonObject reply = new JsonObject();
            reply.add("error", ok(error.type, error.getMessage()));
            status = error.status;
            body = reply.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject answer(String path, User user, Map<String, List<String>> form) {
        switch (path) {
            case "user/register-device":
                return register(form);
            case "user/register-gcm-token":
                user.gcmToken = field(form, "gcm-token");
                return ok("RecordSaved", "Notification token saved");
            case "user/update-notification-setting":
                if (!List.of("on", "daily", "weekly", "off").contains(field(form, "notification-frequency"))) {
                    throw new ApiError(400, "InvalidInput", "Unknown notification frequency");
                }
                user.notifications = field(form, "notification-frequency");
                return ok("RecordSaved", "Notification setting saved");
            case "user/save-phone-number":
                if (!field(form, "phone").matches("\\+?[0-9]+")) {
                    throw new ApiError(400, "InvalidInput", "Not a phone number");
                }
                user.phone = field(form, "phone");
                return ok("RecordSaved", "Phone number saved");
            case "book-reading/get-reading-section":
                handIn(user, form);
                return nextSection(user, field(form, "group-reference"));
            case "book-reading/save-reading-section":
                handIn(user, form);
                return ok("RecordSaved", "Reading saved");
            case "book-reading/synchronize-offline-book-reading-information":
                return upload(user, form);
            case "book-reading/get-reading-history":
                return history(user);
            case "book-reading/save-share":
                shares.add(new String[]{user.id, field(form, "share-type"), field(form, "aya-number")});
                return ok("RecordSaved", "Share saved");
            case "book-reading/save-bookmark":
                bookmarks.add(new String[]{user.id, field(form, "aya-number")});
                return ok("RecordSaved", "Bookmark saved");
            case "book-reading/get-translations-list":
                JsonArray list = new JsonArray();
                for (String[] t : TRANSLATIONS) {
                    JsonObject translation = new JsonObject();
                    translation.addProperty("translation_code", t[0]);
                    translation.addProperty("translation_display_name", t[1] + " (Stand-in)");
                    translation.addProperty("translation_language", t[1]);
                    translation.addProperty("translator", "Stand-in");
                    list.add(translation);
                }
                JsonObject translations = ok("RecordFound", "Translations");
                translations.add("translations", list);
                return translations;
            case "community/get-community-progress":
                return community(user);
            default:
                return groupAnswer(path, user, form);
        }
    }

    private JsonObject register(Map<String, List<String>> form) {
        Device device = devices.computeIfAbsent(field(form, "udid"), udid -> new Device());
        device.latitude = field(form, "latitude");
        device.longitude = field(form, "longitude");
        device.gcmToken = field(form, "gcm-token");
        String facebookToken = field(form, "fb-token");
        User user;
        if (facebookToken.isEmpty()) {
            if (device.anonymousUser == null) {
                device.anonymousUser = newUser().id;
            }
            user = users.get(device.anonymousUser);
        } else {
            JSONObject profile = StandInAccounts.profileForToken(facebookToken);
            if (profile == null) {
                throw new ApiError(401, "InvalidTokenProvided", "The Facebook token was rejected");
            }
            String id = facebookUsers.get(profile.optString("id"));
            user = id == null ? newUser() : users.get(id);
            facebookUsers.put(profile.optString("id"), user.id);
            user.name = profile.optString("name");
            user.email = profile.optString("email");
            // The account's picture, served here.
            user.picture = "http://127.0.0.1:" + getPort() + "/user/picture";
        }
        user.gcmToken = device.gcmToken;
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        JsonObject reply = ok("RecordSaved", "Device registered");
        reply.addProperty("token", token);
        reply.addProperty("user_id", user.id);
        if (!facebookToken.isEmpty()) {
            JsonObject profile = new JsonObject();
            profile.addProperty("name", user.name);
            profile.addProperty("email", user.email);
            profile.addProperty("picture_path", user.picture);
            reply.add("user", profile);
        }
        return reply;
    }

    private User newUser() {
        User user = new User();
        user.id = "" + nextId++;
        users.put(user.id, user);
        return user;
    }

    private User userFor(String token) {
        User user = users.get(tokens.get(token));
        if (user == null) {
            throw new ApiError(401, "InvalidTokenProvided", "The token is not valid; register the device again");
        }
        return user;
    }

    /** Records the section handed out earlier, once, when it is sent back. */
    private void handIn(User user, Map<String, List<String>> form) {
        String id = field(form, "reading-section-id");
        Handout handout = id.isEmpty() ? null : handouts.get(Integer.parseInt(id));
        if (handout == null || handout.done || !handout.userId.equals(user.id)) {
            return;
        }
        handout.done = true;
        int[] section = sections[handout.number - 1];
        record(user, groups.get(handout.groupId), handout.number, section[0], section[1],
                Long.parseLong(field(form, "section-read-time-in-seconds")), Integer.parseInt(field(form, "section-read-with-navigation")),
                LocalDateTime.now(ZoneOffset.UTC).format(DATE), false);
    }

    /** The user's next own section, or the group's next section to read. */
    private JsonObject nextSection(User user, String groupReference) {
        Handout handout = new Handout();
        handout.userId = user.id;
        if (groupReference.isEmpty()) {
            handout.number = user.place % sections.length + 1;
        } else {
            Group group = group(groupReference);
            Member member = memberOf(group, user.id);
            if (member == null || !member.accepted) {
                throw new ApiError(403, "NotGroupMember", "You are not a member of this group");
            }
            handout.groupId = group.id;
            handout.number = group.next;
            group.next = group.next % sections.length + 1;
        }
        int id = nextId++;
        handouts.put(id, handout);
        int[] range = sections[handout.number - 1];
        JsonObject section = new JsonObject();
        section.addProperty("section_id", id);
        section.addProperty("number", handout.number);
        section.addProperty("aya_start", range[0]);
        section.addProperty("aya_end", range[1]);
        section.addProperty("ayas", range[1] - range[0] + 1);
        JsonObject reply = ok("RecordFound", "Next section");
        reply.add("section", section);
        return reply;
    }

    private void record(User user, Group group, int number, int first, int last, long seconds, int navigation, String date, boolean offline) {
        Reading reading = new Reading();
        reading.id = nextId++;
        reading.userId = user.id;
        reading.number = number;
        reading.first = first;
        reading.last = last;
        reading.ayas = last - first + 1;
        reading.seconds = seconds;
        reading.navigation = navigation;
        reading.date = date;
        reading.offline = offline;
        reading.receivedAt = LocalDateTime.now(ZoneOffset.UTC).format(DATE);
        try {
            reading.at = LocalDateTime.parse(date, DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            reading.at = System.currentTimeMillis();
        }
        if (group != null) {
            reading.quran = "g" + group.id + "-" + group.quran;
            group.versesRead += reading.ayas;
            Member member = memberOf(group, user.id);
            if (member != null) {
                member.contributions += reading.ayas;
            }
            if (++group.readInQuran == sections.length) {
                completedQurans.add(reading.quran);
                group.completed++;
                group.quran++;
                group.readInQuran = 0;
            }
        } else {
            reading.quran = "u" + user.id + "-" + user.quran;
            // Reading by sura or juz (navigation 1) does not move the user's place.
            if (navigation != 1) {
                user.place = number;
                if (number == sections.length) {
                    completedQurans.add(reading.quran);
                    user.quran++;
                }
            }
        }
        readings.add(reading);
    }

    private JsonObject upload(User user, Map<String, List<String>> form) {
        List<String> numbers = form.getOrDefault("section-number[]", List.of());
        for (int i = 0; i < numbers.size(); i++) {
            record(user, null, Integer.parseInt(numbers.get(i)),
                    Integer.parseInt(form.get("first-statement-in-section[]").get(i)),
                    Integer.parseInt(form.get("last-statement-in-section[]").get(i)),
                    Long.parseLong(form.get("section-read-time-in-seconds[]").get(i)),
                    Integer.parseInt(form.get("section-read-with-navigation[]").get(i)),
                    form.get("section-read-date-time[]").get(i), true);
        }
        return ok("RecordSaved", numbers.size() + " sections saved");
    }

    /** The offline readings uploaded by the user, under the download's field names. */
    private JsonObject history(User user) {
        JsonArray history = new JsonArray();
        for (Reading reading : readings) {
            if (reading.offline && reading.userId.equals(user.id)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("reading_type", "" + reading.navigation);
                entry.addProperty("reading_section_id", "" + reading.id);
                entry.addProperty("navigated_reading", "" + reading.navigation);
                entry.addProperty("distributed_section_number", "" + reading.number);
                entry.addProperty("completion_time_stamp", reading.date);
                entry.addProperty("number_of_statements_in_section", "" + reading.ayas);
                entry.addProperty("first_statement_number", "" + reading.first);
                entry.addProperty("last_statement_number", "" + reading.last);
                entry.addProperty("reading_time_in_seconds", "" + reading.seconds);
                entry.addProperty("created_at", reading.receivedAt);
                history.add(entry);
            }
        }
        JsonObject reply = ok("RecordFound", "Reading history");
        reply.add("history", history);
        return reply;
    }

    private JsonObject community(User user) {
        long weekAgo = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
        int verses = 0, userVerses = 0, userVersesWeek = 0;
        Set<String> readers = new HashSet<>(), open = new HashSet<>(), userQurans = new HashSet<>(), userQuransWeek = new HashSet<>();
        for (Reading reading : readings) {
            verses += reading.ayas;
            readers.add(reading.userId);
            open.add(reading.quran);
            if (reading.userId.equals(user.id)) {
                userVerses += reading.ayas;
                userQurans.add(reading.quran);
                if (reading.at >= weekAgo) {
                    userVersesWeek += reading.ayas;
                    userQuransWeek.add(reading.quran);
                }
            }
        }
        open.removeAll(completedQurans);
        JsonObject reply = ok("RecordFound", "Community progress");
        reply.addProperty("community_verses", verses);
        reply.addProperty("readers", readers.size());
        reply.addProperty("community_events", open.size());
        reply.addProperty("user_verses", userVerses);
        reply.addProperty("user_verses_week", userVersesWeek);
        reply.addProperty("user_qurans", userQurans.size());
        reply.addProperty("user_qurans_week", userQuransWeek.size());
        return reply;
    }

    private String translation(String code) {
        for (String[] t : TRANSLATIONS) {
            if (t[0].equals(code)) {
                StringBuilder text = new StringBuilder();
                for (int sura = 1; sura <= SURA_AYAS.length; sura++) {
                    for (int aya = 1; aya <= SURA_AYAS[sura - 1]; aya++) {
                        text.append(code).append(' ').append(sura).append(':').append(aya).append('\n');
                    }
                }
                return text.toString();
            }
        }
        throw new ApiError(404, "TranslationNotFound", "No translation " + code);
    }

    private JsonObject groupAnswer(String path, User user, Map<String, List<String>> form) {
        Group group;
        Member member;
        switch (path) {
            case "group/get-my-package-details":
                // One free trial group per user, then one more group per store purchase.
                JsonObject properties = new JsonObject();
                JsonArray wallets = new JsonArray();
                if (!user.trialTaken) {
                    wallets.add("W" + user.id);
                }
                if (user.paidGroups > 0) {
                    wallets.add("P" + user.id);
                }
                properties.addProperty("group_package_valid", "" + (wallets.size() > 0));
                properties.addProperty("group_trial_already_taken", "" + user.trialTaken);
                properties.add("can_create_one_more_group", wallets);
                properties.addProperty("event_package_valid", "false");
                properties.addProperty("event_trial_already_taken", "false");
                properties.add("can_create_one_more_event", new JsonArray());
                JsonObject userPackage = new JsonObject();
                userPackage.add("packages", new JsonArray());
                userPackage.add("package_properties", properties);
                JsonObject packageReply = ok("RecordFound", "Package details");
                packageReply.add("user_package", userPackage);
                return packageReply;
            case "group/create-group":
                if (!user.trialTaken && field(form, "group-wallet-reference").equals("W" + user.id)) {
                    user.trialTaken = true;
                } else if (user.paidGroups > 0 && field(form, "group-wallet-reference").equals("P" + user.id)) {
                    user.paidGroups--;
                } else {
                    throw new ApiError(403, "GroupPackageNotValid", "No group package left to create a group");
                }
                group = new Group();
                group.id = "G" + nextId++;
                group.title = field(form, "group-title");
                group.description = field(form, "group-description");
                group.owner = user.id;
                addMember(group, user.id).accepted = true;
                groups.put(group.id, group);
                return ok("RecordSaved", "Group created");
            case "group/save-purchase":
                if (!field(form, "sku").equals("group_package")) {
                    throw new ApiError(400, "InvalidInput", "Unknown product");
                }
                user.paidGroups++;
                return ok("RecordSaved", "Purchase saved");
            case "group/update-group":
                group = ownedGroup(field(form, "group-reference"), user);
                group.title = field(form, "group-title");
                group.description = field(form, "group-description");
                return ok("RecordSaved", "Group updated");
            case "group/get-my-groups":
                JsonArray mine = new JsonArray(), joined = new JsonArray();
                for (Group g : groups.values()) {
                    member = memberOf(g, user.id);
                    if (g.owner.equals(user.id)) {
                        mine.add(groupJson(g, user));
                    } else if (member != null && member.accepted) {
                        joined.add(groupJson(g, user));
                    }
                }
                JsonObject lists = ok("RecordFound", "Groups");
                lists.add("my_groups", mine);
                lists.add("joined_groups", joined);
                return lists;
            case "group/search-groups":
                // No friends or invitations are known here, so every match is listed as public.
                JsonArray found = new JsonArray();
                for (Group g : groups.values()) {
                    if (g.title.toLowerCase().contains(field(form, "search-text").toLowerCase())) {
                        found.add(groupJson(g, user));
                    }
                }
                JsonObject search = ok("RecordFound", "Groups");
                search.add("friend_invited_groups", new JsonArray());
                search.add("public", found);
                return search;
            case "group/join-group":
                group = group(field(form, "group-reference"));
                if (memberOf(group, user.id) != null) {
                    throw new ApiError(409, "AlreadyRequested", "You have already asked to join this group");
                }
                addMember(group, user.id);
                return ok("RecordSaved", "Your request to join was sent");
            case "group/get-group-info":
                group = group(field(form, "group-reference"));
                JsonObject info = new JsonObject();
                info.addProperty("group_description", group.description);
                info.addProperty("total_events_completed", "" + group.completed);
                info.addProperty("total_community_sentences_read", "" + group.versesRead);
                info.addProperty("open_events_total_sections", "" + sections.length);
                info.addProperty("open_events_read_sections", "" + group.readInQuran);
                List<Member> top = new ArrayList<>();
                for (Member m : group.members.values()) {
                    if (m.accepted && m.contributions > 0) {
                        top.add(m);
                    }
                }
                top.sort((a, b) -> b.contributions - a.contributions);
                JsonArray contributors = new JsonArray();
                for (Member m : top.subList(0, Math.min(5, top.size()))) {
                    contributors.add(memberJson(group, m));
                }
                JsonObject infoReply = ok("RecordFound", "Group info");
                infoReply.add("group_info", info);
                infoReply.add("group_top_contributors", contributors);
                return infoReply;
            case "group/get-group-members":
                group = group(field(form, "group-reference"));
                JsonArray members = new JsonArray(), pending = new JsonArray();
                for (Member m : group.members.values()) {
                    if (m.accepted) {
                        members.add(memberJson(group, m));
                    } else if (group.owner.equals(user.id)) {
                        pending.add(memberJson(group, m));
                    }
                }
                JsonObject memberReply = ok("RecordFound", "Group members");
                memberReply.add("group_member", members);
                memberReply.add("pending_approval", pending);
                memberReply.addProperty("total_allowed_members_in_group", "" + group.limit);
                return memberReply;
            case "group/accept-join-request":
                member = request(field(form, "group-join-request-reference"));
                group = ownedGroup(member.groupId, user);
                if (member.accepted) {
                    throw new ApiError(409, "AlreadyMember", "Already a member");
                }
                if (group.members.values().stream().filter(m -> m.accepted).count() >= group.limit) {
                    throw new ApiError(403, "MemberLimitReached", "The group is full");
                }
                member.accepted = true;
                return ok("RecordSaved", "Member accepted");
            case "group/reject-join-request":
                member = request(field(form, "group-join-request-reference"));
                group = ownedGroup(member.groupId, user);
                if (member.accepted) {
                    throw new ApiError(409, "AlreadyMember", "Already a member");
                }
                group.members.remove(member.ref);
                return ok("RecordSaved", "Request rejected");
            case "group/remove-member":
                member = request(field(form, "group-join-request-reference"));
                group = ownedGroup(member.groupId, user);
                if (member.userId.equals(group.owner)) {
                    throw new ApiError(403, "CannotRemoveOwner", "The owner cannot be removed");
                }
                group.members.remove(member.ref);
                return ok("ProcessCompleted", "Member removed");
            case "group/transfer-ownership":
                member = request(field(form, "group-join-request-reference"));
                group = ownedGroup(member.groupId, user);
                if (!member.accepted || member.userId.equals(group.owner)) {
                    throw new ApiError(403, "NotGroupMember", "Ownership can only go to another member");
                }
                group.owner = member.userId;
                return ok("ProcessCompleted", "Ownership transferred");
            case "group/leave-group":
                group = group(field(form, "group-reference"));
                member = memberOf(group, user.id);
                if (member == null) {
                    throw new ApiError(403, "NotGroupMember", "You are not a member of this group");
                }
                if (group.owner.equals(user.id)) {
                    if (group.members.values().stream().filter(m -> m.accepted).count() > 1) {
                        throw new ApiError(403, "TransferOwnershipFirst", "Hand the group to another member first");
                    }
                    groups.remove(group.id);
                    return ok("ProcessCompleted", "Group deleted");
                }
                group.members.remove(member.ref);
                return ok("ProcessCompleted", "You left the group");
            case "group/toggle-group-notifications":
                group = ownedGroup(field(form, "group-reference"), user);
                group.notifications = field(form, "notifications").equals("1");
                return ok("RecordSaved", "Group notifications " + (group.notifications ? "on" : "off"));
            default:
                throw new ApiError(404, "NotFound", "No such path: " + path);
        }
    }

    private Group group(String reference) {
        Group group = groups.get(reference);
        if (group == null) {
            throw new ApiError(404, "GroupNotFound", "No such group");
        }
        return group;
    }

    private Group ownedGroup(String reference, User user) {
        Group group = group(reference);
        if (!group.owner.equals(user.id)) {
            throw new ApiError(403, "NotGroupOwner", "Only the group owner can do this");
        }
        return group;
    }

    private Member addMember(Group group, String userId) {
        Member member = new Member();
        member.ref = "J" + nextId++;
        member.groupId = group.id;
        member.userId = userId;
        group.members.put(member.ref, member);
        return member;
    }

    private Member memberOf(Group group, String userId) {
        for (Member member : group.members.values()) {
            if (member.userId.equals(userId)) {
                return member;
            }
        }
        return null;
    }

    private Member request(String reference) {
        for (Group group : groups.values()) {
            if (group.members.containsKey(reference)) {
                return group.members.get(reference);
            }
        }
        throw new ApiError(404, "RequestNotFound", "No such member or join request");
    }

    private JsonObject groupJson(Group group, User user) {
        Member member = memberOf(group, user.id);
        JsonObject json = new JsonObject();
        json.addProperty("group_id", group.id);
        json.addProperty("owner_reference", group.owner);
        json.addProperty("group_title", group.title);
        json.addProperty("group_description", group.description);
        json.addProperty("total_members", "" + group.members.values().stream().filter(m -> m.accepted).count());
        json.addProperty("group_already_joined", member == null ? "0" : member.accepted ? "1" : "2");
        return json;
    }

    private JsonObject memberJson(Group group, Member member) {
        User user = users.get(member.userId);
        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.id);
        json.addProperty("full_name", user.name != null ? user.name : "Reader " + user.id);
        json.addProperty("picture_path", user.picture);
        json.addProperty("is_admin", member.userId.equals(group.owner) ? "1" : "0");
        json.addProperty("total_contributions", "" + member.contributions);
        json.addProperty("group_join_request_reference", member.ref);
        return json;
    }

    private static JsonObject ok(String type, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("message", message);
        return json;
    }

    /** Form or query text; a key may repeat ("section-number[]"). */
    private static Map<String, List<String>> parse(String text) {
        Map<String, List<String>> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    private static String field(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null ? "" : values.get(0);
    }
}
