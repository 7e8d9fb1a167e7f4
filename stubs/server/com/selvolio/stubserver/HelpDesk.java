// Stand-in for the help desk: the conversation API (api.example), the config/suggestions/agents CDNs and the docs API
// (search, article). Customers are told apart by the Authorization header's Email (or DeviceId); conversations,
// threads, attachments, customers and push tokens live in memory, articles and the rest come from data/.
package com.selvolio.stubserver;

import com.selvolio.stubserver.StubServer.Request;
import com.selvolio.stubserver.StubServer.Response;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.selvolio.stubserver.StubServer.blank;
import static com.selvolio.stubserver.StubServer.map;

final class HelpDesk {

    static final Set<String> HOSTS = Set.of("api.example", "beacon-cdn.example", "suggestions-cdn.example", "docsapi.example");
    private static final int PAGE_SIZE = 5;
    private static final Pattern LINK = Pattern.compile("href=\"([^\"]+)\"");

    private final Map<String, Object> config;
    private final Map<String, Map<String, Object>> articles = new LinkedHashMap<>();
    private final List<Map<String, Object>> suggestions;
    private final Object agents;
    private final Object customFields;
    private final Map<String, Customer> customers = new HashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, Attachment> attachments = new HashMap<>();
    private final Map<String, Integer> docsVisits = new HashMap<>();
    private final Map<String, String> chatTokens = new HashMap<>();
    private int lastId = 1000;

    private static final class Customer {
        final String key;
        String name;
        Object attributes;
        /** Created with the customer's first conversation; identify before that answers NOT_CREATED. */
        boolean created;
        final Map<String, String> pushTokens = new HashMap<>();

        Customer(String key) {
            this.key = key;
        }
    }

    private static final class Conversation {
        String id;
        String owner;
        String subject;
        Object customFields;
        int lastActivity;
        final List<Map<String, Object>> threads = new ArrayList<>();
        final List<String> subscribers = new ArrayList<>();
    }

    private static final class Attachment {
        String id;
        String owner;
        String filename;
        String mimeType;
        String createdAt;
        String conversationId;
        byte[] bytes;
    }

    @SuppressWarnings("unchecked")
    HelpDesk(Path data) {
        config = (Map<String, Object>) StubServer.load(data.resolve("beacon.json"));
        for (Object article : (List<Object>) StubServer.load(data.resolve("articles.json"))) {
            articles.put((String) ((Map<String, Object>) article).get("id"), (Map<String, Object>) article);
        }
        suggestions = (List<Map<String, Object>>) StubServer.load(data.resolve("suggestions.json"));
        agents = StubServer.load(data.resolve("agents.json"));
        customFields = StubServer.load(data.resolve("custom-fields.json"));
    }

    Response handle(Request r) {
        String[] g;
        if (r.host.equals("docsapi.example")) {
            return docs(r);
        }
        if (!r.host.equals("api.example")) {
            if (r.match("GET", "/v1/[^/]+/docs/suggestions") != null) {
                return Response.json(200, map("items", suggestionItems()));
            }
            if (r.host.equals("beacon-cdn.example") && r.match("GET", "/v1/[^/]+/agents") != null) {
                return Response.json(200, map("items", agents));
            }
            if (r.host.equals("beacon-cdn.example") && (g = r.match("GET", "/v1/([^/]+)")) != null) {
                Map<String, Object> beacon = new LinkedHashMap<>(config);
                beacon.put("id", g[0]);
                return Response.json(200, beacon);
            }
            return notFound(r);
        }
        if (r.match("GET", "/v1/[^/]+/fields/contact-form") != null) {
            return Response.json(200, map("items", customFields));
        }
        Customer customer = customer(r.headers.getFirst("Authorization"));
        if (customer == null) {
            return Response.error(401, "Authorization must be: Beacon Email=<email>,DeviceId=<id> (or Signature=<sig>)");
        }
        if (r.match("POST", "/v1/[^/]+/conversations") != null) {
            return createConversation(r, customer);
        }
        if (r.match("GET", "/v1/[^/]+/conversations") != null) {
            List<Conversation> owned = owned(customer);
            owned.sort(Comparator.comparingInt(conversation -> -conversation.lastActivity));
            List<Map<String, Object>> previews = new ArrayList<>();
            for (Conversation conversation : owned) {
                previews.add(preview(conversation));
            }
            return Response.json(200, page(previews, r.page()));
        }
        if (r.match("GET", "/v1/[^/]+/conversations/count") != null) {
            return Response.json(200, map("count", owned(customer).size()));
        }
        if (r.match("POST", "/v1/[^/]+/attachments") != null) {
            return upload(r, customer);
        }
        if ((g = r.match("GET", "/v1/[^/]+/attachments/([^/]+)")) != null) {
            Attachment attachment = attachments.get(g[0]);
            return attachment == null || !attachment.owner.equals(customer.key) ? notFound(r) : download(attachment);
        }
        if ((g = r.match("DELETE", "/v1/[^/]+/attachments/([^/]+)")) != null) {
            Attachment attachment = attachments.get(g[0]);
            if (attachment == null || !attachment.owner.equals(customer.key)) {
                return notFound(r);
            }
            if (attachment.conversationId != null) {
                return Response.error(409, "the attachment is already sent");
            }
            attachments.remove(g[0]);
            return new Response(204);
        }
        if (r.match("GET", "/v1/[^/]+/chat/token") != null) {
            if (blank(r.param("deviceId"))) {
                return Response.error(400, "deviceId is required");
            }
            String token = UUID.randomUUID().toString();
            chatTokens.put(token, customer.key + " " + r.param("deviceId") + " " + r.param("name"));
            return Response.json(200, map("token", token));
        }
        if (r.match("PUT", "/v1/[^/]+/customers") != null) {
            Map<String, Object> body = r.json();
            if (!customer.created) {
                return Response.json(200, map("status", "NOT_CREATED"));
            }
            customer.name = body.get("name") == null ? customer.name : (String) body.get("name");
            customer.attributes = body.get("attributes");
            return Response.json(200, map("status", "UPDATED"));
        }
        if ((g = r.match("PUT", "/v1/[^/]+/mobile-apps/([^/]*)/push-tokens/([^/]+)")) != null) {
            String token = (String) r.json().get("token");
            if (blank(token)) {
                return Response.error(400, "token is required");
            }
            customer.pushTokens.put(g[0] + "/" + g[1], token);
            return new Response(204);
        }
        Conversation conversation = null;
        if ((g = r.match(r.method, "/v1/[^/]+/conversations/([^/]+)(/.*)?")) != null) {
            conversation = conversations.get(g[0]);
        }
        if (conversation == null || !conversation.owner.equals(customer.key)) {
            return notFound(r);
        }
        if (r.match("GET", "/v1/[^/]+/conversations/[^/]+") != null) {
            Map<String, Object> full = preview(conversation);
            full.put("threads", page(newestFirst(conversation), 1));
            return Response.json(200, full);
        }
        if (r.match("GET", "/v1/[^/]+/conversations/[^/]+/threads") != null) {
            return Response.json(200, page(newestFirst(conversation), r.page()));
        }
        if ((g = r.match("GET", "/v1/[^/]+/conversations/[^/]+/attachments/([^/]+)")) != null) {
            Attachment attachment = attachments.get(g[0]);
            return attachment == null || !conversation.id.equals(attachment.conversationId) ? notFound(r) : download(attachment);
        }
        if (r.match("POST", "/v1/[^/]+/conversations/[^/]+/reply") != null) {
            Map<String, Object> body = r.json();
            return addThread(conversation, customer, (String) body.get("message"), body.get("attachmentIds"))
                    .orElse(new Response(201));
        }
        if (r.match("PUT", "/v1/[^/]+/conversations/[^/]+/mobile-subscriber") != null) {
            String deviceId = (String) r.json().get("deviceId");
            if (blank(deviceId)) {
                return Response.error(400, "deviceId is required");
            }
            if (!conversation.subscribers.contains(deviceId)) {
                conversation.subscribers.add(deviceId);
            }
            return new Response(204);
        }
        return notFound(r);
    }

    /** "Beacon Email=a@b.example,DeviceId=x" or "Beacon Email=a@b.example,Signature=s". */
    private Customer customer(String authorization) {
        if (authorization == null || !authorization.startsWith("Beacon ")) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        for (String field : authorization.substring("Beacon ".length()).split(",")) {
            String[] pair = field.trim().split("=", 2);
            fields.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        String email = fields.get("Email");
        String key = !blank(email) ? email : blank(fields.get("DeviceId")) ? null : "device:" + fields.get("DeviceId");
        return key == null ? null : customers.computeIfAbsent(key, Customer::new);
    }

    private List<Conversation> owned(Customer customer) {
        List<Conversation> owned = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (conversation.owner.equals(customer.key)) {
                owned.add(conversation);
            }
        }
        return owned;
    }

    private Response createConversation(Request r, Customer customer) {
        Map<String, Object> body = r.json();
        if (blank((String) body.get("email")) && customer.key.startsWith("device:")) {
            return Response.error(400, "email is required");
        }
        Conversation conversation = new Conversation();
        conversation.id = String.valueOf(++lastId);
        conversation.owner = customer.key;
        conversation.subject = (String) body.get("subject");
        conversation.customFields = body.get("customFields");
        if (!blank((String) body.get("name"))) {
            customer.name = (String) body.get("name");
        }
        Response error = addThread(conversation, customer, (String) body.get("message"), body.get("attachmentIds")).orElse(null);
        if (error != null) {
            return error;
        }
        customer.created = true;
        conversations.put(conversation.id, conversation);
        return new Response(201).header("Resource-ID", conversation.id);
    }

    /** Adds the customer's message with its uploaded attachments; an error response when the request is not valid. */
    @SuppressWarnings("unchecked")
    private Optional<Response> addThread(Conversation conversation, Customer customer, String message, Object ids) {
        List<String> attachmentIds = ids == null ? List.of() : (List<String>) ids;
        if (blank(message) && attachmentIds.isEmpty()) {
            return Optional.of(Response.error(400, "message is required"));
        }
        List<Map<String, Object>> sent = new ArrayList<>();
        for (String id : attachmentIds) {
            Attachment attachment = attachments.get(id);
            if (attachment == null || !attachment.owner.equals(customer.key) || attachment.conversationId != null) {
                return Optional.of(Response.error(400, "unknown attachment " + id));
            }
            sent.add(map("id", attachment.id, "createdAt", attachment.createdAt, "mimeType", attachment.mimeType,
                    "filename", attachment.filename));
        }
        for (String id : attachmentIds) {
            attachments.get(id).conversationId = conversation.id;
        }
        String name = blank(customer.name) ? customer.key : customer.name;
        StringBuilder initials = new StringBuilder();
        for (String word : name.split("[\\s@.]+")) {
            if (!word.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        String body = message == null ? "" : message;
        conversation.lastActivity = ++lastId;
        conversation.threads.add(map(
                "id", lastId,
                "createdAt", now(),
                "body", body,
                "type", "message",
                "customerViewed", true,
                "preview", preview(body),
                "createdBy", map("type", "self", "name", name, "initials", initials.toString(), "image", null),
                "attachments", sent));
        return Optional.empty();
    }

    private Map<String, Object> preview(Conversation conversation) {
        return map(
                "id", conversation.id,
                "subject", conversation.subject,
                "threadCount", conversation.threads.size(),
                "firstThread", summary(conversation.threads.get(0)),
                "lastThread", summary(conversation.threads.get(conversation.threads.size() - 1)),
                "participants", List.of());
    }

    private static Map<String, Object> summary(Map<String, Object> thread) {
        return map("preview", thread.get("preview"), "createdAt", thread.get("createdAt"), "createdBy", thread.get("createdBy"));
    }

    private static List<Map<String, Object>> newestFirst(Conversation conversation) {
        List<Map<String, Object>> threads = new ArrayList<>(conversation.threads);
        Collections.reverse(threads);
        return threads;
    }

    private Response upload(Request r, Customer customer) {
        String type = r.headers.getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            return Response.error(400, "multipart/form-data with a part named file is required");
        }
        // ISO-8859-1 maps each byte to one char, so the parts go back to the same bytes.
        String multipart = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : multipart.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            String head = split < 0 ? "" : part.substring(0, split);
            Matcher file = Pattern.compile("name=\"file\"(?:; filename=\"([^\"]*)\")?").matcher(head);
            if (file.find()) {
                Matcher partType = Pattern.compile("(?i)Content-Type: *(\\S+)").matcher(head);
                Attachment attachment = new Attachment();
                attachment.id = String.valueOf(++lastId);
                attachment.owner = customer.key;
                attachment.filename = file.group(1) == null ? "attachment" : file.group(1);
                attachment.mimeType = partType.find() ? partType.group(1) : "application/octet-stream";
                attachment.createdAt = now();
                attachment.bytes = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                attachments.put(attachment.id, attachment);
                return Response.json(201, map("id", attachment.id, "filename", attachment.filename,
                        "size", attachment.bytes.length)).header("Resource-ID", attachment.id);
            }
        }
        return Response.error(400, "multipart/form-data with a part named file is required");
    }

    private static Response download(Attachment attachment) {
        return Response.bytes(200, attachment.mimeType, attachment.bytes)
                .header("Content-Disposition", "attachment; filename=\"" + attachment.filename + "\"");
    }

    /** The docs API: GET .../search?query=&page= and GET .../articles/{id} (or article/{id}) under any prefix. */
    private Response docs(Request r) {
        String cookies = r.headers.getFirst("Cookie");
        Matcher session = Pattern.compile("beacon_docs_session_id=([^;\\s]+)").matcher(cookies == null ? "" : cookies);
        String sessionId = session.find() ? session.group(1) : UUID.randomUUID().toString();
        int visit = docsVisits.merge(sessionId, 1, Integer::sum);
        Response response;
        String[] g;
        if (r.match("GET", ".*/search(/articles)?") != null) {
            response = search(r);
        } else if ((g = r.match("GET", ".*/articles?/([^/]+)")) != null && articles.containsKey(g[0])) {
            response = Response.json(200, article(articles.get(g[0])));
        } else {
            response = notFound(r);
        }
        return response.header("Set-Cookie", "beacon_docs_session_id=" + sessionId + "; Path=/")
                .header("Set-Cookie", "beacon_docs_visit=" + visit + "; Path=/");
    }

    private Response search(Request r) {
        String query = r.param("query") != null ? r.param("query") : r.param("q");
        if (blank(query)) {
            return Response.error(400, "query is required");
        }
        List<String> words = Arrays.asList(query.toLowerCase().trim().split("\\s+"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> article : articles.values()) {
            String text = (article.get("name") + " " + plain((String) article.get("text"))).toLowerCase();
            if (words.stream().allMatch(text::contains)) {
                found.add(map("id", article.get("id"), "name", article.get("name"),
                        "preview", preview(plain((String) article.get("text"))), "url", article.get("url")));
            }
        }
        return Response.json(200, page(found, r.page()));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> article(Map<String, Object> article) {
        List<Map<String, Object>> related = new ArrayList<>();
        for (Object id : (List<Object>) article.get("related")) {
            Map<String, Object> other = articles.get(id);
            related.add(map("id", other.get("id"), "name", other.get("name"), "url", other.get("url")));
        }
        Map<String, Object> linked = new LinkedHashMap<>();
        Matcher link = LINK.matcher((String) article.get("text"));
        while (link.find()) {
            for (Map<String, Object> other : articles.values()) {
                if (link.group(1).equals(other.get("url"))) {
                    linked.put(link.group(1), other.get("id"));
                }
            }
        }
        return map("id", article.get("id"), "name", article.get("name"), "text", article.get("text"),
                "url", article.get("url"), "related", related, "linkedArticleIds", linked);
    }

    private List<Map<String, Object>> suggestionItems() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> suggestion : suggestions) {
            Map<String, Object> article = articles.get(suggestion.get("article"));
            items.add(article != null
                    ? map("type", "article", "suggestion", map("id", article.get("id"), "name", article.get("name"), "url", article.get("url")))
                    : map("type", "link", "suggestion", map("url", suggestion.get("link"), "text", suggestion.get("text"))));
        }
        return items;
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return map(
                "items", all.subList(from, Math.min(all.size(), from + PAGE_SIZE)),
                "paging", map("page", page, "pages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE, "pageSize", PAGE_SIZE,
                        "count", all.size()));
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]+>", " ").replaceAll("&nbsp;?", " ").replaceAll("\\s+", " ").trim();
    }

    private static String preview(String text) {
        return text.length() <= 120 ? text : text.substring(0, 117) + "...";
    }

    private static String now() {
        return Instant.ofEpochSecond(System.currentTimeMillis() / 1000).toString();
    }

    private static Response notFound(Request r) {
        return Response.error(404, "not found: " + r.method + " " + r.host + r.path);
    }
}
