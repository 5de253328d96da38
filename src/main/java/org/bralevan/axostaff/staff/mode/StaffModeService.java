/*
 * Runs staff mode. Entering captures the player's state into memory and a per-player YAML file
 * under staffdata, clears the inventory, optionally enables flight and vanish, and hands out the
 * configured staff items. Exiting restores from memory or, failing that, from the file, then
 * deletes the file. Both transitions fire a cancellable API event first and write an audit entry.
 * Because the file survives restarts, isInStaffMode also counts a file on disk, and restoreOnJoin
 * re-equips a returning player who still has one.
 */
package org.bralevan.axostaff.staff.mode;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.api.event.StaffModeEnterEvent;
import org.bralevan.axostaff.api.event.StaffModeExitEvent;
import org.bralevan.axostaff.audit.AuditAction;
import org.bralevan.axostaff.audit.AuditService;
import org.bralevan.axostaff.config.ConfigManager;
import org.bralevan.axostaff.config.MessageManager;
import org.bralevan.axostaff.staff.vanish.VanishService;
import org.bralevan.axostaff.util.ItemUtil;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StaffModeService {

    private final AxoStaff plugin;
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    private final AuditService auditService;
    private final VanishService vanishService;

    /**
     * Holds one snapshot per player UUID, from enter until exit. It is empty after a restart, when
     * only the files remain.
     */
    private final Map<UUID, StaffInventory> savedInventories = new ConcurrentHashMap<>();
    /**
     * Insertion order follows the config, so when two items share a slot, the later one overwrites
     * the earlier in giveStaffItems.
     */
    private final Map<String, StaffItem> staffItems = new LinkedHashMap<>();

    private boolean autoVanishOnEnter;
    private boolean enableFlyOnEnter;

    public StaffModeService(AxoStaff plugin, ConfigManager configManager, MessageManager messageManager, AuditService auditService, VanishService vanishService) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageManager = messageManager;
        this.auditService = auditService;
        this.vanishService = vanishService;
        reload();
    }

    public void reload() {
        FileConfiguration config = configManager.getStaffModeConfig();
        // The nested key is tried first, then the top-level key, then true. For example, a file
        // with only "auto-vanish-on-enter: false" yields false.
        this.autoVanishOnEnter = config.getBoolean("staffmode.auto-vanish-on-enter", config.getBoolean("auto-vanish-on-enter", true));
        this.enableFlyOnEnter = config.getBoolean("staffmode.enable-fly-on-enter", config.getBoolean("enable-fly-on-enter", true));

        staffItems.clear();
        ConfigurationSection itemsSec = config.getConfigurationSection("staffmode.items");
        // Item definitions use the same fallback: "staffmode.items" first, then a top-level
        // "items" section.
        if (itemsSec == null) {
            itemsSec = config.getConfigurationSection("items");
        }

        if (itemsSec != null) {
            for (String key : itemsSec.getKeys(false)) {
                ConfigurationSection itemSec = itemsSec.getConfigurationSection(key);
                // Entries that are plain values rather than sections are ignored.
                if (itemSec == null) continue;

                int slot = itemSec.getInt("slot", 0);
                // A missing or unknown material becomes STICK. material-off defaults to the on
                // material, so an item without it looks the same in both states.
                Material mat = ItemUtil.matchMaterial(itemSec.getString("material"), Material.STICK);
                Material matOff = ItemUtil.matchMaterial(itemSec.getString("material-off"), mat);
                String name = itemSec.getString("name", key);
                List<String> lore = itemSec.getStringList("lore");

                staffItems.put(key, new StaffItem(key, slot, mat, matOff, name, lore));
            }
        }
    }

    public boolean isInStaffMode(UUID uuid) {
        // Stays true after a restart even though the map is empty, because the file on disk still
        // counts.
        return savedInventories.containsKey(uuid) || hasSavedFile(uuid);
    }

    public void restoreOnJoin(Player player) {
        UUID uuid = player.getUniqueId();
        if (!isInStaffMode(uuid)) return;

        // Give staff items on the next tick
        Bukkit.getScheduler().runTask(plugin, () -> {
            // No new snapshot is taken on rejoin. The saved state lives only in the file until
            // exitStaffMode loads it.
            if (player.isOnline() && isInStaffMode(uuid)) {
                if (enableFlyOnEnter) {
                    player.setAllowFlight(true);
                    player.setFlying(true);
                }
                if (autoVanishOnEnter && !vanishService.isVanished(uuid)) {
                    vanishService.setVanished(player, true);
                }
                giveStaffItems(player);
            }
        });
    }

    public void toggleStaffMode(Player player) {
        UUID uuid = player.getUniqueId();
        if (isInStaffMode(uuid)) {
            exitStaffMode(player);
        } else {
            enterStaffMode(player);
        }
    }

    public void enterStaffMode(Player player) {
        UUID uuid = player.getUniqueId();
        StaffModeEnterEvent event = new StaffModeEnterEvent(player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        // Save state
        StaffInventory inv = StaffInventory.capture(player);
        savedInventories.put(uuid, inv);
        saveToFile(inv);

        // Clear player
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
        player.getInventory().setExtraContents(null);

        if (enableFlyOnEnter) {
            player.setAllowFlight(true);
            player.setFlying(true);
        }

        // Vanish is applied before giveStaffItems so the vanish-toggle item shows the new vanished
        // material.
        if (autoVanishOnEnter && !vanishService.isVanished(uuid)) {
            vanishService.setVanished(player, true);
        }

        giveStaffItems(player);

        auditService.log(uuid, player.getName(), null, null, AuditAction.STAFF_MODE_ENTER, "Entered Staff Mode");
        messageManager.send(player, "staffmode.enabled");
    }

    public void exitStaffMode(Player player) {
        UUID uuid = player.getUniqueId();
        StaffModeExitEvent event = new StaffModeExitEvent(player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        // Removing from the map first means a later isInStaffMode depends only on the file, which
        // is deleted once restored.
        StaffInventory inv = savedInventories.remove(uuid);
        if (inv == null) {
            inv = loadFromFile(uuid);
        }

        if (inv != null) {
            inv.restore(player);
            // The file is deleted only after a snapshot has been restored. With no snapshot, the
            // inventory is just cleared.
            deleteFile(uuid);
        } else {
            // Default cleaning
            player.getInventory().clear();
        }

        // Vanish is undone here only when auto-vanish is configured. With it off, vanish set
        // elsewhere is left as it is.
        if (autoVanishOnEnter && vanishService.isVanished(uuid)) {
            vanishService.setVanished(player, false);
        }

        auditService.log(uuid, player.getName(), null, null, AuditAction.STAFF_MODE_EXIT, "Exited Staff Mode");
        messageManager.send(player, "staffmode.disabled");
    }

    /**
     * Returns the backing map itself, so callers see later reload changes.
     */
    public Map<String, StaffItem> getStaffItems() {
        return staffItems;
    }

    public void giveStaffItems(Player player) {
        // The whole inventory is cleared first, so only staff items remain afterwards.
        player.getInventory().clear();
        boolean vanished = vanishService.isVanished(player.getUniqueId());

        for (StaffItem item : staffItems.values()) {
            Material mat = item.getMaterial();
            // The vanish-toggle item shows its material while vanished and material-off while
            // visible, based on the state at the moment of the call.
            if (item.getId().equals("vanish-toggle")) {
                mat = vanished ? item.getMaterial() : item.getMaterialOff();
            }

            ItemStack stack = ItemUtil.createItem(mat, item.getDisplayName(), item.getLore(), null);
            // Only slots 0 to 35 are placed. For example, an item configured for slot 40 is
            // silently skipped.
            if (item.getSlot() >= 0 && item.getSlot() < 36) {
                player.getInventory().setItem(item.getSlot(), stack);
            }
        }
    }

    private File getStaffDataDir() {
        // The directory is created on demand by each file helper, since all of them go through
        // here.
        File dir = new File(plugin.getDataFolder(), "staffdata");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private void saveToFile(StaffInventory inv) {
        try {
            // The file name is the UUID plus ".yml", the same path loadFromFile, hasSavedFile and
            // deleteFile build.
            File file = new File(getStaffDataDir(), inv.getUuid().toString() + ".yml");
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.set("uuid", inv.getUuid().toString());
            yaml.set("contents", inv.getContentsBase64());
            yaml.set("armor", inv.getArmorBase64());
            yaml.set("extra", inv.getExtraBase64());
            yaml.set("gamemode", inv.getGameMode());
            yaml.set("allowFlight", inv.isAllowFlight());
            yaml.set("flying", inv.isFlying());
            yaml.set("level", inv.getLevel());
            yaml.set("exp", inv.getExp());
            yaml.set("selectedSlot", inv.getSelectedSlot());
            yaml.save(file);
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to persist staff inventory to file: " + e.getMessage());
        }
    }

    private StaffInventory loadFromFile(UUID uuid) {
        File file = new File(getStaffDataDir(), uuid.toString() + ".yml");
        // Returns null when the file is absent or cannot be read. Missing keys take defaults, and
        // empty strings make restore skip that slot group.
        if (!file.exists()) return null;

        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            return new StaffInventory(
                    uuid,
                    yaml.getString("contents", ""),
                    yaml.getString("armor", ""),
                    yaml.getString("extra", ""),
                    yaml.getString("gamemode", "SURVIVAL"),
                    yaml.getBoolean("allowFlight", false),
                    yaml.getBoolean("flying", false),
                    yaml.getInt("level", 0),
                    (float) yaml.getDouble("exp", 0.0),
                    yaml.getInt("selectedSlot", 0)
            );
        } catch (Exception e) {
            return null;
        }
    }

    private boolean hasSavedFile(UUID uuid) {
        File file = new File(getStaffDataDir(), uuid.toString() + ".yml");
        return file.exists();
    }

    private void deleteFile(UUID uuid) {
        File file = new File(getStaffDataDir(), uuid.toString() + ".yml");
        if (file.exists()) {
            file.delete();
        }
    }

    public void restoreAllOnDisable() {
        // The keys are copied because exitStaffMode removes entries during the loop. Players who
        // are offline or whose exit is cancelled keep their file, so they count as in staff mode
        // on their next join.
        for (UUID uuid : new HashSet<>(savedInventories.keySet())) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                exitStaffMode(p);
            }
        }
    }
}
