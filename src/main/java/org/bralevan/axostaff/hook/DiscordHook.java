package org.bralevan.axostaff.hook;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.bralevan.axostaff.util.SchedulerUtil;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Integración ligera y asíncrona con Discord vía Webhooks.
 * Construye JSONs de Rich Embeds de forma manual.
 */
public class DiscordHook {

    private boolean enabled;
    private String webhookUrl;
    private String username;
    private String avatarUrl;

    private boolean notifyBans;
    private boolean notifyUnbans;
    private boolean notifyMutes;
    private boolean notifyUnmutes;
    private boolean notifyWarns;
    private boolean notifyKicks;
    private boolean notifyFreezeLogout;
    private boolean notifyReports;
    private boolean notifyAltEvasion;
    private boolean notifyXrayAlerts;
    private boolean notifyAudit;

    private FileConfiguration config;

    /**
     * One client is shared by every send. Connecting is capped at 5 seconds, and each request also
     * sets its own 5-second timeout.
     */
    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    /**
     * Each "webhook.*" or "events.*" key falls back to its legacy "hooks.discord.*" key. Unbans,
     * unmutes, kicks, alt-evasion, xray-alerts and audit have no legacy key and default to their
     * literal value. Audit is the only event off by default.
     */
    public void reload(FileConfiguration discordConfig) {
        this.config = discordConfig;
        this.enabled = discordConfig.getBoolean("webhook.enabled", discordConfig.getBoolean("hooks.discord.enabled", false));
        this.webhookUrl = discordConfig.getString("webhook.url", discordConfig.getString("hooks.discord.webhook-url", ""));
        this.username = discordConfig.getString("webhook.username", discordConfig.getString("hooks.discord.username", "AxoStaff Security"));
        this.avatarUrl = discordConfig.getString("webhook.avatar-url", discordConfig.getString("hooks.discord.avatar-url", ""));

        this.notifyBans = discordConfig.getBoolean("events.bans", discordConfig.getBoolean("hooks.discord.notify.bans", true));
        this.notifyUnbans = discordConfig.getBoolean("events.unbans", true);
        this.notifyMutes = discordConfig.getBoolean("events.mutes", discordConfig.getBoolean("hooks.discord.notify.mutes", true));
        this.notifyUnmutes = discordConfig.getBoolean("events.unmutes", true);
        this.notifyWarns = discordConfig.getBoolean("events.warns", discordConfig.getBoolean("hooks.discord.notify.warns", true));
        this.notifyKicks = discordConfig.getBoolean("events.kicks", true);
        this.notifyFreezeLogout = discordConfig.getBoolean("events.freeze-logout", discordConfig.getBoolean("hooks.discord.notify.freeze-logout", true));
        this.notifyReports = discordConfig.getBoolean("events.reports", discordConfig.getBoolean("hooks.discord.notify.reports", true));
        this.notifyAltEvasion = discordConfig.getBoolean("events.alt-evasion", true);
        this.notifyXrayAlerts = discordConfig.getBoolean("events.xray-alerts", true);
        this.notifyAudit = discordConfig.getBoolean("events.audit", false);
    }

    /**
     * Envía un Rich Embed completo usando plantillas avanzadas configurables (múltiples campos, thumbnail, autor, etc.)
     */
    public void sendTemplateEmbed(String templateKey, Map<String, String> placeholders) {
        // A missing, blank or non-"http" URL sends nothing. These checks, and the template lookup
        // below, run on the calling thread before any async work.
        if (!enabled || webhookUrl == null || webhookUrl.isBlank() || !webhookUrl.startsWith("http")) {
            return;
        }

        // Verificar si el evento está habilitado en la configuración
        if (!isEventEnabled(templateKey)) {
            return;
        }

        if (config == null) {
            return;
        }

        // A template key with no "templates.<key>" section is silently dropped.
        ConfigurationSection tSec = config.getConfigurationSection("templates." + templateKey);
        if (tSec == null) {
            return;
        }

        SchedulerUtil.runAsync(() -> {
            try {
                // The JSON is built by hand. Every optional block ends with a comma, so
                // "timestamp" must stay the last entry; it carries no trailing comma and lets the
                // embed object close validly.
                StringBuilder json = new StringBuilder();
                json.append("{");
                json.append("\"username\":\"").append(escape(username)).append("\",");

                if (avatarUrl != null && !avatarUrl.isBlank()) {
                    json.append("\"avatar_url\":\"").append(escape(avatarUrl)).append("\",");
                }

                json.append("\"embeds\":[{");

                // Autor del embed
                String authorName = tSec.getString("author.name");
                if (authorName != null && !authorName.isBlank()) {
                    json.append("\"author\":{");
                    // Placeholders are substituted before escaping, so quotes or newlines inside
                    // placeholder values are escaped too.
                    json.append("\"name\":\"").append(escape(replace(authorName, placeholders))).append("\"");
                    String authorIcon = tSec.getString("author.icon-url");
                    if (authorIcon != null && !authorIcon.isBlank()) {
                        json.append(",\"icon_url\":\"").append(escape(replace(authorIcon, placeholders))).append("\"");
                    }
                    json.append("},");
                }

                // Título
                String title = tSec.getString("title", "");
                json.append("\"title\":\"").append(escape(replace(title, placeholders))).append("\",");

                // Descripción
                String desc = tSec.getString("description", "");
                json.append("\"description\":\"").append(escape(replace(desc, placeholders))).append("\",");

                // Color
                int color = parseColor(tSec.get("color"));
                json.append("\"color\":").append(color).append(",");

                // Thumbnail
                String thumbUrl = tSec.getString("thumbnail");
                if (thumbUrl != null && !thumbUrl.isBlank()) {
                    json.append("\"thumbnail\":{\"url\":\"").append(escape(replace(thumbUrl, placeholders))).append("\"},");
                }

                // Campos dinámicos (Fields)
                List<Map<?, ?>> rawFields = tSec.getMapList("fields");
                if (!rawFields.isEmpty()) {
                    json.append("\"fields\":[");
                    for (int i = 0; i < rawFields.size(); i++) {
                        Map<?, ?> f = rawFields.get(i);

                        Object nameObj = f.get("name");
                        String fName = nameObj != null ? nameObj.toString() : "";

                        Object valObj = f.get("value");
                        String fVal = valObj != null ? valObj.toString() : "";

                        Object inlineObj = f.get("inline");
                        // A field with no "inline" key defaults to inline. Any value other than
                        // "true", ignoring case, makes it false.
                        boolean fInline = inlineObj == null || Boolean.parseBoolean(inlineObj.toString());

                        json.append("{");
                        json.append("\"name\":\"").append(escape(replace(fName, placeholders))).append("\",");
                        json.append("\"value\":\"").append(escape(replace(fVal, placeholders))).append("\",");
                        json.append("\"inline\":").append(fInline);
                        json.append("}");

                        // Commas go only between fields, so the array stays valid JSON.
                        if (i < rawFields.size() - 1) {
                            json.append(",");
                        }
                    }
                    json.append("],");
                }

                // Pie de página (Footer)
                String footerText = tSec.getString("footer.text");
                if (footerText != null && !footerText.isBlank()) {
                    json.append("\"footer\":{");
                    json.append("\"text\":\"").append(escape(replace(footerText, placeholders))).append("\"");
                    String footerIcon = tSec.getString("footer.icon-url");
                    if (footerIcon != null && !footerIcon.isBlank()) {
                        json.append(",\"icon_url\":\"").append(escape(replace(footerIcon, placeholders))).append("\"");
                    }
                    json.append("},");
                }

                // Timestamp
                json.append("\"timestamp\":\"").append(Instant.now().toString()).append("\"");
                json.append("}]}");

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(webhookUrl))
                        .header("Content-Type", "application/json")
                        .timeout(Duration.ofSeconds(5))
                        .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                        .build();

                // The response body and status are discarded. Any exception is swallowed, so a
                // failed delivery leaves no trace.
                httpClient.send(request, HttpResponse.BodyHandlers.discarding());
            } catch (Exception ignored) {
                // Los errores de envío se ignoran en silencio.
            }
        });
    }

    /**
     * Envía un Rich Embed de Discord a la URL configurada de forma totalmente asíncrona.
     *
     * @param title       Título del embed.
     * @param description Descripción del embed.
     * @param color       Color del embed (en decimal).
     */
    public void sendEmbed(String title, String description, int color) {
        // Unlike templates, this path ignores the per-event toggles and always sends "avatar_url".
        // A null avatar becomes "".
        if (!enabled || webhookUrl == null || webhookUrl.isBlank() || !webhookUrl.startsWith("http")) {
            return;
        }

        SchedulerUtil.runAsync(() -> {
            try {
                String json = String.format("""
                        {
                          "username": "%s",
                          "avatar_url": "%s",
                          "embeds": [
                            {
                              "title": "%s",
                              "description": "%s",
                              "color": %d,
                              "timestamp": "%s"
                            }
                          ]
                        }
                        """,
                        escape(username),
                        escape(avatarUrl),
                        escape(title),
                        escape(description),
                        color,
                        Instant.now().toString()
                );

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(webhookUrl))
                        .header("Content-Type", "application/json")
                        .timeout(Duration.ofSeconds(5))
                        .POST(HttpRequest.BodyPublishers.ofString(json))
                        .build();

                httpClient.send(request, HttpResponse.BodyHandlers.discarding());
            } catch (Exception ignored) {
                // Los errores de envío se ignoran en silencio.
            }
        });
    }

    /**
     * Keys not listed here are always enabled, so a new template is sent unless it is given its
     * own toggle.
     */
    private boolean isEventEnabled(String templateKey) {
        return switch (templateKey) {
            case "ban" -> notifyBans;
            case "unban" -> notifyUnbans;
            case "mute" -> notifyMutes;
            case "unmute" -> notifyUnmutes;
            case "warn" -> notifyWarns;
            case "kick" -> notifyKicks;
            case "freeze-logout" -> notifyFreezeLogout;
            case "report" -> notifyReports;
            case "alt-evasion" -> notifyAltEvasion;
            case "xray-alert" -> notifyXrayAlerts;
            case "audit" -> notifyAudit;
            default -> true;
        };
    }

    /**
     * Accepts "#RRGGBB" as hex, e.g. "#FF0000" becomes 16711680, or a plain decimal integer. A
     * null or unparsable value falls back to the default color.
     */
    private int parseColor(Object colorObj) {
        if (colorObj == null) {
            return 0x3498DB;
        }
        String s = String.valueOf(colorObj).trim();
        if (s.startsWith("#")) {
            try {
                return Integer.parseInt(s.substring(1), 16);
            } catch (NumberFormatException e) {
                return 0x3498DB;
            }
        } else {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return 0x3498DB;
            }
        }
    }

    /**
     * Each key K replaces the literal "{K}". A null text yields "", a null map returns the text
     * unchanged, and a null value becomes "".
     */
    private String replace(String text, Map<String, String> placeholders) {
        if (text == null || placeholders == null) {
            return text != null ? text : "";
        }
        String result = text;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue() != null ? entry.getValue() : "");
        }
        return result;
    }

    /**
     * Escape manual ligero de cadenas para evitar errores de formato e inyección en payload JSON.
     */
    private String escape(String s) {
        if (s == null) {
            return "";
        }
        // The backslash must be escaped first. Otherwise the backslashes added for quotes and
        // control characters would be doubled.
        return s.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\b", "\\b")
                .replace("\f", "\\f")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }

    public boolean isNotifyBans() {
        return notifyBans;
    }

    public boolean isNotifyUnbans() {
        return notifyUnbans;
    }

    public boolean isNotifyMutes() {
        return notifyMutes;
    }

    public boolean isNotifyUnmutes() {
        return notifyUnmutes;
    }

    public boolean isNotifyWarns() {
        return notifyWarns;
    }

    public boolean isNotifyKicks() {
        return notifyKicks;
    }

    public boolean isNotifyReports() {
        return notifyReports;
    }

    public boolean isNotifyFreezeLogout() {
        return notifyFreezeLogout;
    }

    public boolean isNotifyAltEvasion() {
        return notifyAltEvasion;
    }
}
