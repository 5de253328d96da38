package org.bralevan.axostaff.note;

import java.sql.SQLException;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bralevan.axostaff.audit.AuditAction;
import org.bralevan.axostaff.audit.AuditService;
import org.bralevan.axostaff.config.MessageManager;
import org.bralevan.axostaff.database.repository.StaffNoteRepository;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Adds, lists and removes internal staff notes. Database work runs off the main thread.
 */
public class StaffNoteService {

    private final StaffNoteRepository repository;
    private final MessageManager messageManager;
    private final AuditService auditService;
    private final Logger logger;

    public StaffNoteService(StaffNoteRepository repository, MessageManager messageManager,
                            AuditService auditService, Logger logger) {
        this.repository = repository;
        this.messageManager = messageManager;
        this.auditService = auditService;
        this.logger = logger;
    }

    /**
     * Console and other non-player senders are recorded with a null UUID and the name "CONSOLE".
     */
    public CompletableFuture<Boolean> addNote(CommandSender sender, UUID targetUuid, String targetName, String text) {
        UUID staffUuid = sender instanceof Player p ? p.getUniqueId() : null;
        String staffName = sender instanceof Player p ? p.getName() : "CONSOLE";
        StaffNote note = new StaffNote(0L, targetUuid, targetName, staffUuid, staffName, text, Instant.now());

        return SchedulerUtil.supplyAsync(() -> {
            try {
                repository.save(note);
                auditService.log(staffUuid, staffName, targetUuid, targetName,
                        AuditAction.STAFF_NOTE_CREATED, "Note #" + note.getId() + " | " + text);
                messageManager.send(sender, "staffnote.added",
                        Map.of("player", targetName, "id", String.valueOf(note.getId())));
                return true;
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "[AxoStaff] Failed to save staff note: " + e.getMessage(), e);
                return false;
            }
        });
    }

    /**
     * Newest first. An SQL error gives an empty list.
     */
    public CompletableFuture<List<StaffNote>> getNotes(UUID targetUuid) {
        return SchedulerUtil.supplyAsync(() -> {
            try {
                return repository.findByTarget(targetUuid);
            } catch (SQLException e) {
                logger.log(Level.WARNING, "[AxoStaff] Failed to load staff notes: " + e.getMessage());
                return Collections.emptyList();
            }
        });
    }

    public CompletableFuture<Boolean> removeNote(CommandSender sender, long id) {
        UUID staffUuid = sender instanceof Player p ? p.getUniqueId() : null;
        String staffName = sender instanceof Player p ? p.getName() : "CONSOLE";

        return SchedulerUtil.supplyAsync(() -> {
            try {
                Optional<StaffNote> opt = repository.findById(id);
                if (opt.isEmpty() || !repository.delete(id)) {
                    messageManager.send(sender, "staffnote.not-found", Map.of("id", String.valueOf(id)));
                    return false;
                }
                StaffNote note = opt.get();
                auditService.log(staffUuid, staffName, note.getTargetUuid(), note.getTargetName(),
                        AuditAction.STAFF_NOTE_REMOVED, "Note #" + id + " | " + note.getNote());
                messageManager.send(sender, "staffnote.removed",
                        Map.of("player", note.getTargetName(), "id", String.valueOf(id)));
                return true;
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "[AxoStaff] Failed to remove staff note #" + id + ": " + e.getMessage(), e);
                return false;
            }
        });
    }
}
