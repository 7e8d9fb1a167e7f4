// Stand-in for the app's own backends: the app backend (install report, statistics with tiers), the cert service
// (CA install, log upload, flags, referral upgrade), the region lists, the update list with its APK files and the
// connectivity probe. Statistics derive from the sessions each install reports and the rates in data/tiers.json.
package com.selvolio.stubserver;

import com.selvolio.stubserver.StubServer.Request;
import com.selvolio.stubserver.StubServer.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.selvolio.stubserver.StubServer.blank;
import static com.selvolio.stubserver.StubServer.map;

final class AppBackend {

    private static final long DAY = 24 * 60 * 60;

    private final Path apks;
    private final Map<String, Object> regions;
    private final Map<String, Object> tiers;
    private final Object flags;
    private final Map<String, Install> installs = new HashMap<>();
    /** Referred udid to referring udid: each referred user upgrades one referring user, once. */
    private final Map<String, String> referrals = new HashMap<>();
    private final List<Map<String, Object>> uploadedLogs = new ArrayList<>();

    private static final class Install {
        final String udid;
        String userAgent;
        long installedAt;
        String deviceToken;
        int caInstalls;
        /** Session starts in seconds; a session lasts until the next one starts. */
        final TreeSet<Long> sessions = new TreeSet<>();

        Install(String udid) {
            this.udid = udid;
        }
    }

    @SuppressWarnings("unchecked")
    AppBackend(Path data) {
        apks = data.resolve("apks");
        regions = (Map<String, Object>) StubServer.load(data.resolve("regions.json"));
        tiers = (Map<String, Object>) StubServer.load(data.resolve("tiers.json"));
        flags = ((Map<String, Object>) StubServer.load(data.resolve("flags.json"))).get("disallowed_apps");
    }

    Response handle(Request r) {
        String[] groups;
        switch (r.host) {
            case StubServer.APP_HOST:
            case StubServer.TEST_HOST:
                if (r.match("GET", "/android-install") != null) {
                    return install(r);
                }
                if (r.match("GET", "/status") != null) {
                    return status(r);
                }
                break;
            case "cert-service.example":
                if (r.match("POST", "/gen2/ca-install") != null) {
                    return caInstall(r);
                }
                if (r.match("POST", "/gen2/upload-logs") != null) {
                    return uploadLogs(r);
                }
                if (r.match("GET", "/gen2/flags-android") != null) {
                    return Response.json(200, map("disallowed_apps", flags));
                }
                if (r.match("POST", "/gen2/luna/branch_upgrade") != null) {
                    return referralUpgrade(r);
                }
                break;
            case "beta-regions.example":
            case "alpha-regions.example":
                if (r.match("GET", "/regions-android") != null) {
                    return regions(r);
                }
                break;
            case "downloads.example":
                if (r.match("GET", "/gen2/android-versions") != null) {
                    return Response.json(200, apkNames());
                }
                break;
            case "s3-us-west-1.amazonaws.com":
                // Only a name that ends in .apk and sits in the apks folder is served here, and
                // always with the APK content type; S3 itself serves any key in the bucket with
                // the content type stored for that object, and answers a missing key with its own
                // XML error rather than this stub's 404.
                if ((groups = r.match("GET", "/example-bucket/([^/]+\\.apk)")) != null && apkNames().contains(groups[0])) {
                    return Response.bytes(200, "application/vnd.android.package-archive", read(apks.resolve(groups[0])));
                }
                break;
            case "clients3.google.com":
                if (r.match("GET", "/generate_204") != null) {
                    return new Response(204).header("Content-Length", "0");
                }
                break;
            default:
        }
        return Response.error(404, "no route for " + r.method + " " + r.host + r.path);
    }

    private Install find(String udid) {
        if (blank(udid)) {
            throw new IllegalArgumentException("udid is required");
        }
        return installs.computeIfAbsent(udid, Install::new);
    }

    private Response install(Request r) {
        boolean known = installs.containsKey(r.param("udid"));
        Install install = find(r.param("udid"));
        if (!known) {
            install.installedAt = System.currentTimeMillis();
        }
        install.userAgent = r.headers.getFirst("User-Agent");
        return Response.json(known ? 200 : 201, map("udid", install.udid, "installed_at", install.installedAt / 1000));
    }

    @SuppressWarnings("unchecked")
    private Response status(Request r) {
        Install install = find(r.param("udid"));
        if (r.param("last_session_started_at") != null) {
            install.sessions.add(Long.parseLong(r.param("last_session_started_at")));
        }
        if (r.param("device_token") != null) {
            install.deviceToken = r.param("device_token");
        }
        long now = System.currentTimeMillis() / 1000;
        long firstDay = now / DAY - 6;
        long[] perDay = new long[7];
        long total = 0;
        long longest = 0;
        long current = 0;
        for (Long start : install.sessions) {
            Long next = install.sessions.higher(start);
            long end = next == null ? now : next;
            if (end <= start) {
                continue;
            }
            total += end - start;
            longest = Math.max(longest, end - start);
            current = next == null ? end - start : 0;
            for (int day = 0; day < 7; day++) {
                long dayStart = (firstDay + day) * DAY;
                perDay[day] += Math.max(0, Math.min(end, dayStart + DAY) - Math.max(start, dayStart));
            }
        }
        List<Long> graph = new ArrayList<>();
        long weekly = 0;
        for (long seconds : perDay) {
            graph.add(ads(seconds));
            weekly += ads(seconds);
        }
        List<Map<String, Object>> tierList = (List<Map<String, Object>>) tiers.get("tiers");
        int tier = 0;
        while (tier + 1 < tierList.size() && (long) tierList.get(tier + 1).get("days") * DAY <= current) {
            tier++;
        }
        long referred = referrals.values().stream().filter(install.udid::equals).count();
        tier = (int) Math.min(tier + referred, tierList.size() - 1);
        Map<String, Object> gamification = map(
                "current_tier", map("name", ((String) tierList.get(tier).get("name")).toLowerCase()),
                "current_streak", current,
                "longest_streak", longest,
                "referrals", referred);
        if ("YES".equals(r.param("include_tiers"))) {
            gamification.put("tiers", tierList);
        }
        long bytesPerAd = (long) tiers.get("bytes_per_ad");
        return Response.json(200, map(
                "udid", install.udid,
                "ads_blocked", ads(total),
                "weekly_ads_blocked", weekly,
                "data_usage", ads(total) * bytesPerAd,
                "weekly_data_usage", weekly * bytesPerAd,
                "graph", graph,
                "gamification", gamification));
    }

    private long ads(long protectedSeconds) {
        return protectedSeconds * (long) tiers.get("ads_per_hour") / 3600;
    }

    private Response caInstall(Request r) {
        Install install = find(r.param("udid"));
        String sentId = new String(r.body, StandardCharsets.UTF_8).trim();
        if (!sentId.equals(install.udid)) {
            return Response.error(400, "the body must be the installation id");
        }
        install.caInstalls++;
        return Response.json(200, map("udid", install.udid, "ca_installs", install.caInstalls));
    }

    private Response uploadLogs(Request r) {
        Install install = find(r.param("udid"));
        if (r.body.length == 0) {
            return Response.error(400, "empty log");
        }
        uploadedLogs.add(map("udid", install.udid, "content_type", r.headers.getFirst("Content-Type"), "log", r.body));
        return Response.json(201, map("id", uploadedLogs.size(), "bytes", r.body.length));
    }

    private Response referralUpgrade(Request r) {
        String referred = r.param("referred_user_udid");
        String referring = r.param("referring_user_udid");
        if (blank(referred) || blank(referring) || referred.equals(referring)) {
            return Response.error(400, "two different udids are required");
        }
        if (!installs.containsKey(referring)) {
            return Response.error(404, "unknown referring user");
        }
        if (referrals.containsKey(referred)) {
            return Response.error(409, "this user was already referred");
        }
        referrals.put(referred, referring);
        long count = referrals.values().stream().filter(referring::equals).count();
        return Response.json(200, map("referring_user_udid", referring, "referrals", count));
    }

    @SuppressWarnings("unchecked")
    private Response regions(Request r) {
        String lang = r.param("lang") == null ? "en" : r.param("lang").split("_")[0];
        boolean debug = "YES".equals(r.param("debug"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> region : (List<Map<String, Object>>) regions.get(r.host)) {
            if (Boolean.TRUE.equals(region.get("debug")) && !debug) {
                continue;
            }
            Map<String, Object> names = (Map<String, Object>) region.get("names");
            out.add(map("id", region.get("id"), "name", names.getOrDefault(lang, names.get("en")),
                    "hostname", region.get("hostname"), "country_code", region.get("country_code"),
                    "auto", region.get("auto")));
        }
        return Response.json(200, out);
    }

    private List<String> apkNames() {
        try (Stream<Path> files = Files.list(apks)) {
            return files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".apk")).sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
