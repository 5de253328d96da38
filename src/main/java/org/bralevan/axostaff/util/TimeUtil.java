/*
 * Turns instants and durations into Spanish display text: an absolute timestamp through a shared,
 * replaceable pattern, a relative "hace ..." phrase for past instants, and a day/hour/minute
 * breakdown for remaining time. formatRelative hands future instants to formatDuration, and a null
 * input gives a fixed word instead of failing.
 */
package org.bralevan.axostaff.util;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class TimeUtil {

    /**
     * Shared by every caller and rebuilt by setPattern. It uses the server's default time zone.
     */
    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

    private TimeUtil() {}

    /**
     * An invalid pattern makes ofPattern throw. In that case the default dd/MM/yyyy HH:mm:ss
     * pattern is restored, not the previous one.
     */
    public static void setPattern(String pattern) {
        try {
            formatter = DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault());
        } catch (Exception ignored) {
            formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").withZone(ZoneId.systemDefault());
        }
    }

    public static String format(Instant instant) {
        if (instant == null) return "Nunca";
        return formatter.format(instant);
    }

    public static String formatRelative(Instant instant) {
        if (instant == null) return "Nunca";
        Instant now = Instant.now();
        
        if (instant.isAfter(now)) {
            // Tiempo en el futuro
            Duration duration = Duration.between(now, instant);
            return formatDuration(duration);
        } else {
            // Tiempo en el pasado
            Duration duration = Duration.between(instant, now);
            long seconds = duration.getSeconds();
            
            // Each step divides the previous unit down and truncates: 90000 seconds is 1500
            // minutes, then 25 hours, then 1 día. Months count as 30 days, and years as 12 such
            // months.
            if (seconds < 60) return "hace unos segundos";
            
            long minutes = seconds / 60;
            if (minutes < 60) return "hace " + minutes + (minutes == 1 ? " minuto" : " minutos");
            
            long hours = minutes / 60;
            if (hours < 24) return "hace " + hours + (hours == 1 ? " hora" : " horas");
            
            long days = hours / 24;
            if (days < 30) return "hace " + days + (days == 1 ? " día" : " días");
            
            long months = days / 30;
            if (months < 12) return "hace " + months + (months == 1 ? " mes" : " meses");
            
            long years = months / 12;
            return "hace " + years + (years == 1 ? " año" : " años");
        }
    }

    /**
     * Seconds appear only when the duration is under a minute. Otherwise they are dropped, so
     * 90061 seconds gives "1 día 1 hora 1 minuto" and 3601 seconds gives "1 hora". trim removes
     * the trailing space left by the larger units.
     */
    public static String formatDuration(Duration duration) {
        if (duration == null || duration.isNegative() || duration.isZero()) return "Expirado";
        
        long seconds = duration.getSeconds();
        long days = seconds / 86400;
        seconds %= 86400;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        long secs = seconds % 60;
        
        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append(days == 1 ? " día " : " días ");
        if (hours > 0) sb.append(hours).append(hours == 1 ? " hora " : " horas ");
        if (minutes > 0) sb.append(minutes).append(minutes == 1 ? " minuto " : " minutos ");
        if (sb.isEmpty() && secs > 0) sb.append(secs).append(secs == 1 ? " segundo" : " segundos");
        
        return sb.toString().trim();
    }
}
