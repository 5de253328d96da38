package org.bralevan.axostaff.util;

import java.net.InetAddress;
import java.util.Optional;

public final class IpAddressUtil {

    private IpAddressUtil() {
    }

    public static Optional<String> normalize(String candidate) {
        if (candidate == null || candidate.isBlank() || !candidate.matches("[0-9a-fA-F:.]+")) {
            return Optional.empty();
        }
        // Without a colon only digits and dots with at least one dot pass: a bare run of hex digits
        // and a dotted name with hex letters, which would be looked up as a host, are rejected here.
        if (!candidate.contains(":") && !candidate.matches("[0-9.]*\\.[0-9.]*")) {
            return Optional.empty();
        }
        try {
            // Returns the address in the standard text form from the library. Any resolution error
            // gives an empty result.
            return Optional.of(InetAddress.getByName(candidate).getHostAddress());
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }
}
