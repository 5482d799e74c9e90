/*
 * Stand-in for the pharmacy API server, which can't be had here (test support, not app code).
 * This class holds the data (pharmacy-data.json or a caller's data) and the push requests kept in
 * memory per device, and computes each answer from them and the request. PharmacyServer carries
 * the HTTPS side.
 */
package hk.org.ha.pharmacymob.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PharmacyBackend {

    /** An HTTP answer: status, body (JSON unless contentType says otherwise). */
    static final class Answer {
        final int status;
        final byte[] body;
        final String contentType;

        Answer(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    /** Request codes, as PushRequestHandler reads them. */
    static final int ACCEPTED = 1;
    static final int ALREADY_REQUESTED = 2;
    static final int READY = -5;
    static final int FAILED = -6;
    static final int NOT_TODAY = -7;
    static final int UNKNOWN_WORKSTORE = -8;

    /** Status values the app's push request list knows, and their sort order. */
    static final String PENDING = "Pending";
    static final String READY_STATUS = "Ready";

    private static final String JSON = "application/json;charset=UTF-8";

    private static final class BoardTicket {
        final long id;
        final String prefix;
        final int num;
        final LocalTime issueTime;

        BoardTicket(long id, String prefix, int num, LocalTime issueTime) {
            this.id = id;
            this.prefix = prefix;
            this.num = num;
            this.issueTime = issueTime;
        }
    }

    private static final class BoardWindow {
        final int sectionNum;
        final int issueWindowNum;
        final List<BoardTicket> tickets = new ArrayList<>();

        BoardWindow(int sectionNum, int issueWindowNum) {
            this.sectionNum = sectionNum;
            this.issueWindowNum = issueWindowNum;
        }
    }

    private static final class Board {
        final int reloadInterval;
        final List<BoardWindow> windows = new ArrayList<>();

        Board(int reloadInterval) {
            this.reloadInterval = reloadInterval;
        }
    }

    private static final class StoredRequest {
        final long id;
        final String workstoreKey;
        final String prefix;
        final int num;
        final LocalDate ticketDate;
        /** The deviceToken header that came with the request (the device's push token). */
        final String deviceToken;

        StoredRequest(long id, String workstoreKey, String prefix, int num, LocalDate ticketDate,
                String deviceToken) {
            this.id = id;
            this.workstoreKey = workstoreKey;
            this.prefix = prefix;
            this.num = num;
            this.ticketDate = ticketDate;
            this.deviceToken = deviceToken;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final int defaultReloadInterval;
    /** Keyed "hospCode_workstoreCode", in data order. */
    private final Map<String, ObjectNode> workstores = new LinkedHashMap<>();
    private final Map<String, Board> boards = new LinkedHashMap<>();
    private final Map<String, Map<Long, StoredRequest>> requestsByDevice = new LinkedHashMap<>();
    private long nextTicketId = 1;
    private long nextRequestId = 1;

    PharmacyBackend(JsonNode data) {
        if (data == null || !data.isObject()) {
            throw new IllegalArgumentException("pharmacy data must be a JSON object");
        }
        this.data = data;
        this.defaultReloadInterval = data.path("defaultReloadInterval").asInt(15000);
        for (JsonNode ws : data.path("workstores")) {
            workstores.put(key(ws.path("hospCode").asText(), ws.path("workstoreCode").asText()),
                    (ObjectNode) ws);
        }
        Iterator<Map.Entry<String, JsonNode>> it = data.path("dispBoards").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            if (!workstores.containsKey(e.getKey())) {
                throw new IllegalArgumentException("dispBoards." + e.getKey() + " names no workstore");
            }
            Board board = new Board(e.getValue().path("reloadInterval").asInt(defaultReloadInterval));
            for (JsonNode w : e.getValue().path("dispWindows")) {
                BoardWindow window = new BoardWindow(w.path("sectionNum").asInt(),
                        w.path("issueWindowNum").asInt());
                for (JsonNode t : w.path("tickets")) {
                    window.tickets.add(new BoardTicket(nextTicketId++, prefix(text(t, "ticketPrefix")),
                            t.path("ticketNum").asInt(), LocalTime.parse(t.path("issueTime").asText("09:00"))));
                }
                board.windows.add(window);
            }
            boards.put(e.getKey(), board);
        }
    }

    private static String key(String hospCode, String workstoreCode) {
        return hospCode + "_" + workstoreCode;
    }

    private static String text(JsonNode node, String field) {
        JsonNode v = node.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    /** A blank prefix is no prefix, as the app's ticket parser trims it. */
    private static String prefix(String p) {
        return p == null || p.trim().isEmpty() ? null : p.trim();
    }

    private static boolean zh(String lang) {
        return lang != null && lang.startsWith("zh");
    }

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    private static long epochMillis(LocalDate date) {
        return date.atStartOfDay(zone()).toInstant().toEpochMilli();
    }

    private Answer json(JsonNode node) {
        try {
            return new Answer(200, mapper.writeValueAsBytes(node), JSON);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An empty answer, which the app reads as "no such document" or "no such item". */
    static final Answer NONE = new Answer(200, new byte[0], null);

    static Answer notFound(String what) {
        return new Answer(404, ("Not found: " + what).getBytes(java.nio.charset.StandardCharsets.UTF_8),
                "text/plain;charset=UTF-8");
    }

    static Answer badRequest(String why) {
        return new Answer(400, why.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                "text/plain;charset=UTF-8");
    }

    // ---- GET /appVersion, /workstores, /infoLinks --------------------------------------------

    synchronized Answer appVersion() {
        JsonNode v = data.get("appVersion");
        return v == null ? notFound("appVersion") : json(v);
    }

    synchronized Answer workstores() {
        ArrayNode list = mapper.createArrayNode();
        for (ObjectNode ws : workstores.values()) {
            list.add(ws.deepCopy());
        }
        return json(list);
    }

    synchronized Answer infoLinks() {
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode link : data.path("infoLinks")) {
            list.add(link.deepCopy());
        }
        return json(list);
    }

    // ---- GET /images/{name} ---------------------------------------------------------------------

    synchronized Answer image(String name) {
        String b64 = text(data.path("images"), name);
        if (b64 == null) {
            return notFound("image " + name);
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new Answer(200, Base64.getDecoder().decode(b64), type);
    }

    // ---- GET /drugDoc/{itemCode} ----------------------------------------------------------------

    private ObjectNode drugDoc(String itemCode, String lang) {
        JsonNode byLang = data.path("drugDocs").get(itemCode);
        if (byLang == null) {
            return null;
        }
        JsonNode doc = byLang.get(zh(lang) ? "zh_TW" : "en");
        if (doc == null) {
            doc = byLang.get("en");
        }
        if (doc == null) {
            return null;
        }
        ObjectNode out = mapper.createObjectNode();
        out.put("drugName", text(doc, "drugName"));
        ArrayNode sections = doc.has("sections") ? (ArrayNode) doc.get("sections").deepCopy()
                : mapper.createArrayNode();
        out.set("sections", sections);
        // Spoken texts default to the shown ones, one per section.
        out.set("voiceSections", doc.has("voiceSections") ? doc.get("voiceSections").deepCopy()
                : sections.deepCopy());
        return out;
    }

    synchronized Answer drugDocAnswer(String itemCode, String lang) {
        ObjectNode doc = drugDoc(itemCode, lang);
        return doc == null ? NONE : json(doc);
    }

    // ---- GET /dispOrderItems/{uuid}?labelLang= -------------------------------------------------

    synchronized Answer dispOrderItem(String uuid, String labelLang, String lang) {
        JsonNode item = data.path("dispOrderItems").get(uuid);
        if (item == null) {
            return NONE;
        }
        // "zh_TW" is the Chinese label, anything else the English one (as the label screen does).
        boolean zhLabel = "zh_TW".equals(labelLang);
        JsonNode label = item.path("label").get(zhLabel ? "zh_TW" : "en");
        if (label == null) {
            label = item.path("label").path("en");
        }
        ObjectNode out = mapper.createObjectNode();
        String itemCode = text(item, "itemCode");
        out.put("itemCode", itemCode);
        out.put("itemDesc", text(label, "itemDesc"));
        out.put("voiceItemDesc", label.has("voiceItemDesc") ? text(label, "voiceItemDesc") : text(label, "itemDesc"));
        for (String f : new String[] {"instructions", "warnings"}) {
            JsonNode shown = label.has(f) ? label.get(f) : mapper.createArrayNode();
            String voiceField = "voice" + Character.toUpperCase(f.charAt(0)) + f.substring(1);
            out.set(f, shown.deepCopy());
            out.set(voiceField, label.has(voiceField) ? label.get(voiceField).deepCopy() : shown.deepCopy());
        }
        JsonNode hosp = data.path("hospitals").path(text(item, "hospCode"));
        String hospName = text(hosp, zhLabel ? "nameTc" : "name");
        if (hospName == null) {
            hospName = text(item, "hospCode");
        }
        out.put("hospName", hospName);
        out.put("voiceHospName", hospName);
        String dispDate = text(item, "dispDate");
        out.put("ticketDate", epochMillis(dispDate == null ? LocalDate.now(zone()) : LocalDate.parse(dispDate)));

        // The drug document follows the app language (lang header), the label the label language.
        String docLang = lang != null ? lang : labelLang;
        ObjectNode doc = drugDoc(itemCode, docLang);
        if (doc != null && doc.path("sections").size() > 0) {
            out.set("drugDoc", doc);
        }
        if (item.path("videos").size() > 0) {
            ArrayNode videos = out.putArray("drugVideoList");
            for (JsonNode v : item.path("videos")) {
                ObjectNode video = videos.addObject();
                String name = zh(docLang) && v.has("nameTc") ? text(v, "nameTc") : text(v, "name");
                video.put("name", name);
                video.put("url", text(v, "url"));
            }
        }
        return json(out);
    }

    // ---- GET /dispBoard/{hospCode}/{workstoreCode} -------------------------------------------

    synchronized Answer dispBoard(String hospCode, String workstoreCode) {
        String k = key(hospCode, workstoreCode);
        if (!workstores.containsKey(k)) {
            return notFound("workstore " + k);
        }
        Board board = boards.get(k);
        ObjectNode out = mapper.createObjectNode();
        out.put("hospCode", hospCode);
        out.put("workstoreCode", workstoreCode);
        out.put("reloadInterval", board == null ? defaultReloadInterval : board.reloadInterval);
        ArrayNode windows = out.putArray("dispWindows");
        if (board != null) {
            LocalDate today = LocalDate.now(zone());
            for (BoardWindow w : board.windows) {
                ObjectNode window = windows.addObject();
                window.put("sectionNum", w.sectionNum);
                window.put("issueWindowNum", w.issueWindowNum);
                ArrayNode tickets = window.putArray("tickets");
                for (BoardTicket t : w.tickets) {
                    ObjectNode ticket = tickets.addObject();
                    ticket.put("id", t.id);
                    if (t.prefix != null) {
                        ticket.put("ticketPrefix", t.prefix);
                    }
                    ticket.put("ticketNum", t.num);
                    ticket.put("issueDate", today.atTime(t.issueTime).atZone(zone()).toInstant().toEpochMilli());
                }
            }
        }
        return json(out);
    }

    /** The window holding the ticket on that workstore's board, or null. */
    private BoardWindow windowOf(String workstoreKey, String prefix, int num) {
        Board board = boards.get(workstoreKey);
        if (board == null) {
            return null;
        }
        for (BoardWindow w : board.windows) {
            for (BoardTicket t : w.tickets) {
                if (t.num == num && (t.prefix == null ? prefix == null : t.prefix.equalsIgnoreCase(prefix))) {
                    return w;
                }
            }
        }
        return null;
    }

    /** Puts a ticket on a workstore's board (creating the board or window as needed). */
    synchronized void putTicket(String hospCode, String workstoreCode, int sectionNum, int issueWindowNum,
            String ticketPrefix, int ticketNum) {
        String k = key(hospCode, workstoreCode);
        if (!workstores.containsKey(k)) {
            throw new IllegalArgumentException("no workstore " + k);
        }
        Board board = boards.get(k);
        if (board == null) {
            board = new Board(defaultReloadInterval);
            boards.put(k, board);
        }
        BoardWindow window = null;
        for (BoardWindow w : board.windows) {
            if (w.sectionNum == sectionNum && w.issueWindowNum == issueWindowNum) {
                window = w;
            }
        }
        if (window == null) {
            window = new BoardWindow(sectionNum, issueWindowNum);
            board.windows.add(window);
        }
        window.tickets.add(new BoardTicket(nextTicketId++, prefix(ticketPrefix), ticketNum,
                LocalTime.now(zone()).withSecond(0).withNano(0)));
    }

    // ---- push requests -------------------------------------------------------------------------

    private static String ticketText(String prefix, int num) {
        return prefix == null ? String.valueOf(num) : prefix + new DecimalFormat("0000").format(num);
    }

    private ObjectNode result(int code, String message, String extra) {
        ObjectNode out = mapper.createObjectNode();
        out.put("code", code);
        out.put("message", message);
        if (extra != null) {
            out.put("extra", extra);
        } else {
            out.putNull("extra");
        }
        return out;
    }

    /** POST /pushRequests: stores the request under the device and answers a ReturnResult. */
    synchronized Answer sendPushRequest(String deviceUuid, String deviceToken, String lang, byte[] body) {
        if (deviceUuid == null || deviceUuid.isEmpty()) {
            return badRequest("missing deviceUuid header");
        }
        JsonNode req;
        try {
            req = mapper.readTree(body);
        } catch (Exception e) {
            return badRequest("body is not JSON: " + e.getMessage());
        }
        if (req == null || !req.isObject()) {
            return badRequest("body is not a JSON object");
        }
        boolean zh = zh(lang);
        JsonNode ws = req.path("workstore");
        String k = key(text(ws, "hospCode"), text(ws, "workstoreCode"));
        ObjectNode workstore = workstores.get(k);
        if (workstore == null) {
            return json(result(UNKNOWN_WORKSTORE, zh ? "找不到此藥房。" : "The pharmacy is not recognised.", null));
        }
        JsonNode numNode = req.get("ticketNum");
        if (numNode == null || !numNode.canConvertToInt() || numNode.asInt() <= 0) {
            return json(result(FAILED, zh ? "未能處理要求。" : "The request could not be processed.", null));
        }
        int num = numNode.asInt();
        String prefix = prefix(text(req, "ticketPrefix"));
        LocalDate today = LocalDate.now(zone());
        LocalDate ticketDate = today;
        JsonNode dateNode = req.get("ticketDate");
        if (dateNode != null && !dateNode.isNull()) {
            ticketDate = dateNode.isNumber()
                    ? java.time.Instant.ofEpochMilli(dateNode.asLong()).atZone(zone()).toLocalDate()
                    : LocalDate.parse(dateNode.asText().substring(0, Math.min(10, dateNode.asText().length())));
        }
        if (!ticketDate.equals(today)) {
            return json(result(NOT_TODAY, zh ? "籌號並非今日發出。" : "The ticket was not issued today.", null));
        }
        String ticket = ticketText(prefix, num);
        String wsName = text(workstore, zh ? "nameTc" : "name");
        BoardWindow window = windowOf(k, prefix, num);

        Map<Long, StoredRequest> mine = requestsByDevice.get(deviceUuid);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            requestsByDevice.put(deviceUuid, mine);
        }
        boolean duplicate = false;
        for (StoredRequest r : mine.values()) {
            if (r.workstoreKey.equals(k) && r.num == num && r.ticketDate.equals(ticketDate)
                    && (r.prefix == null ? prefix == null : r.prefix.equalsIgnoreCase(prefix))) {
                duplicate = true;
            }
        }
        if (!duplicate) {
            long id = nextRequestId++;
            mine.put(id, new StoredRequest(id, k, prefix, num, ticketDate, deviceToken));
        }
        if (window != null) {
            return json(result(READY, zh
                    ? wsName + "的籌號" + ticket + "已可於" + window.issueWindowNum + "號窗口取藥。"
                    : "Ticket " + ticket + " at " + wsName + " is ready at window " + window.issueWindowNum + ".",
                    String.valueOf(window.issueWindowNum)));
        }
        if (duplicate) {
            return json(result(ALREADY_REQUESTED, zh
                    ? wsName + "的籌號" + ticket + "已在你的列表中。"
                    : "Ticket " + ticket + " at " + wsName + " is already on your list.", null));
        }
        return json(result(ACCEPTED, zh
                ? wsName + "的籌號" + ticket + "正在配藥，藥物準備好後會通知你。"
                : "Ticket " + ticket + " at " + wsName + " is being prepared. You will be told when it is ready.",
                null));
    }

    /** The deviceToken header of each request stored for the device, in order. */
    synchronized List<String> deviceTokens(String deviceUuid) {
        List<String> tokens = new ArrayList<>();
        for (StoredRequest r : requestsByDevice.getOrDefault(deviceUuid, new LinkedHashMap<>()).values()) {
            tokens.add(r.deviceToken);
        }
        return tokens;
    }

    /** GET /pushRequests: the device's requests with their status and workstore. */
    synchronized Answer pushRequests(String deviceUuid) {
        if (deviceUuid == null || deviceUuid.isEmpty()) {
            return badRequest("missing deviceUuid header");
        }
        ArrayNode list = mapper.createArrayNode();
        Map<Long, StoredRequest> mine = requestsByDevice.get(deviceUuid);
        if (mine != null) {
            for (StoredRequest r : mine.values()) {
                BoardWindow window = windowOf(r.workstoreKey, r.prefix, r.num);
                ObjectNode out = list.addObject();
                out.put("id", r.id);
                out.set("workstore", workstores.get(r.workstoreKey).deepCopy());
                if (r.prefix != null) {
                    out.put("ticketPrefix", r.prefix);
                }
                out.put("ticketNum", r.num);
                out.put("ticketDate", epochMillis(r.ticketDate));
                // Ready sorts before Pending.
                out.put("status", window != null ? READY_STATUS : PENDING);
                out.put("statusSortSeq", window != null ? 1 : 2);
                out.put("statusSortSeqNew", window != null ? 1 : 2);
                if (window != null) {
                    out.put("issueWindowNum", window.issueWindowNum);
                }
            }
        }
        return json(list);
    }

    /** DELETE /pushRequest/{id}: removes one of the device's requests. */
    synchronized Answer deletePushRequest(String deviceUuid, String id) {
        if (deviceUuid == null || deviceUuid.isEmpty()) {
            return badRequest("missing deviceUuid header");
        }
        long n;
        try {
            n = Long.parseLong(id);
        } catch (NumberFormatException e) {
            return badRequest("id is not a number: " + id);
        }
        Map<Long, StoredRequest> mine = requestsByDevice.get(deviceUuid);
        if (mine == null || mine.remove(n) == null) {
            return notFound("push request " + id + " of this device");
        }
        return new Answer(200, new byte[0], null);
    }
}
