/*
 * Fixed fallback list of Spanish report reasons, which ReportManager uses when neither config key
 * yields any reasons.
 */
package org.bralevan.axostaff.report;

import java.util.List;

/**
 * Default report reasons used when none are configured.
 */
public class ReportReason {

    /**
     * List.of makes this list immutable.
     */
    public static final List<String> DEFAULT_REASONS = List.of(
            "Hacks / Ventajas Desleales",
            "Spam / Flood en Chat",
            "Insultos / Toxicidad",
            "Griefing / Destrucción",
            "Publicidad Ilegal",
            "Aprovechamiento de Bugs",
            "Comportamiento Sospechoso",
            "Otro"
    );
}
