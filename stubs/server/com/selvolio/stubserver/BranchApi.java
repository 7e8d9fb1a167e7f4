// Stand-in for the Branch API that the referral program's SDK calls (api2.branch.io): it opens and
// installs sessions, creates short links and keeps them with their data, and answers a session opened through one of
// its links with that link's data as the referring params (the first ones, for an install).
package com.selvolio.stubserver;

import com.selvolio.stubserver.StubServer.Request;
import com.selvolio.stubserver.StubServer.Response;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import static com.selvolio.stubserver.StubServer.blank;
import static com.selvolio.stubserver.StubServer.map;

final class BranchApi {

    static final String HOST = "api2.branch.io";
    /** Where the links this stand-in makes point; nothing fetches them, the app is opened with them. */
    private static final String LINK_BASE = "https://link.selvolio.example/";

    /** The identity id of each app install that opened a session. */
    private final Set<String> identities = new HashSet<>();
    /** The sessions open, each from its open or install to its close. */
    private final Set<String> sessions = new HashSet<>();
    /** Each short link made, with the data it was made with. */
    private final Map<String, Map<String, Object>> links = new HashMap<>();
    private long nextId = 100000;

    Response handle(Request r) {
        Map<String, Object> body = r.json();
        // Any key that is not blank passes here; the Branch API itself rejects a key it does not
        // recognise.
        if (blank((String) body.get("branch_key"))) {
            return Response.error(400, "a Branch key is required");
        }
        if (r.match("POST", "/v1/install") != null) {
            return session(body, true);
        }
        if (r.match("POST", "/v1/open") != null) {
            return session(body, false);
        }
        if (r.match("POST", "/v1/url") != null) {
            return createLink(body);
        }
        if (r.match("POST", "/v1/profile") != null) {
            return identify(body);
        }
        if (r.match("POST", "/v1/close") != null) {
            sessions.remove(String.valueOf(body.get("session_id")));
            return Response.json(200, map());
        }
        return Response.error(404, "no route for " + r.method + " " + r.host + r.path);
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    /** An install gets a new identity; an open keeps the identity it names. Either one may come through a link. */
    private Response session(Map<String, Object> body, boolean install) {
        String identity = String.valueOf(body.get("identity_id"));
        if (install || !identities.contains(identity)) {
            identity = newId();
            identities.add(identity);
        }
        String sessionId = newId();
        sessions.add(sessionId);
        String link = (String) body.get("android_app_link_url");
        Map<String, Object> data = new LinkedHashMap<>();
        if (link != null && links.containsKey(link)) {
            data.putAll(links.get(link));
            data.put("~referring_link", link);
        }
        data.put("+clicked_branch_link", data.containsKey("~referring_link"));
        data.put("+is_first_session", install);
        Object fingerprint = body.get("device_fingerprint_id");
        return Response.json(200, map(
                "session_id", sessionId,
                "identity_id", identity,
                "device_fingerprint_id", fingerprint == null ? newId() : fingerprint,
                "link", LINK_BASE + "i/" + identity,
                "data", StubServer.toJson(data)));
    }

    /** A short link for an open session: its data keeps the link's own fields beside the control parameters. */
    @SuppressWarnings("unchecked")
    private Response createLink(Map<String, Object> body) {
        if (!sessions.contains(String.valueOf(body.get("session_id")))) {
            return Response.error(400, "no open session");
        }
        Object sent = body.get("data");
        Map<String, Object> data = new LinkedHashMap<>(sent instanceof String
                ? (Map<String, Object>) StubServer.parse((String) sent) : sent == null ? map() : (Map<String, Object>) sent);
        for (String field : Arrays.asList("feature", "channel", "campaign", "stage", "tags")) {
            if (body.get(field) != null) {
                data.put("~" + field, body.get(field));
            }
        }
        String id = newId();
        data.put("~id", id);
        String url = LINK_BASE + id;
        links.put(url, data);
        return Response.json(200, map("url", url));
    }

    /** Names a known identity with the developer's own id for it (setIdentity). */
    private Response identify(Map<String, Object> body) {
        String identity = String.valueOf(body.get("identity_id"));
        if (!identities.contains(identity) || blank((String) body.get("identity"))) {
            return Response.error(400, "a known identity_id and an identity are required");
        }
        return Response.json(200, map("identity_id", identity, "link", LINK_BASE + "i/" + identity));
    }
}
