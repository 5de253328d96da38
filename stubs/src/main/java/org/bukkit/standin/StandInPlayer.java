// Stand-in for the Paper server: a player and everything the server keeps about them. The same object stands for
// the player across rejoins within one run, as player data does on a real server.
package org.bukkit.standin;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

final class StandInPlayer extends StandInSender implements Player {
    static final double EYE_HEIGHT = 1.62;

    private final UUID uuid;
    private final String name;
    private volatile boolean online;
    private volatile InetSocketAddress address;
    private volatile String brand;
    private volatile Location location;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile boolean allowFlight;
    private volatile boolean flying;
    private volatile float walkSpeed = 0.2f;
    private volatile float flySpeed = 0.1f;
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private volatile int freezeTicks;
    private volatile int level;
    private volatile float exp;
    private volatile Vector velocity = new Vector(0, 0, 0);
    private volatile float fallDistance;
    private volatile boolean collidable = true;
    private volatile boolean gliding;
    private volatile boolean swimming;
    private volatile boolean sprinting;
    private volatile boolean sleepingIgnored;
    /** Players this one cannot see, each with the plug-ins that hid them. */
    private final Map<UUID, Set<Plugin>> hidden = new ConcurrentHashMap<>();
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(this, 27, Component.text("Ender Chest"));
    private final InventoryView ownView = new InventoryView(new Inventory(this, 5, Component.text("Crafting")), inventory, this);
    private volatile InventoryView openView;
    private volatile ItemStack cursor;
    /** The node the console's "perm" line sets; not shown among plug-in permissions. */
    private PermissionAttachment consolePermissions;

    StandInPlayer(StandInServer server, UUID uuid, String name) {
        super(server);
        this.uuid = uuid;
        this.name = name;
    }

    // --- server side ---

    void connect(InetSocketAddress from, String clientBrand, Location spawn) {
        address = from;
        brand = clientBrand;
        if (location == null) {
            location = spawn;
        }
        online = true;
    }

    void disconnect() {
        online = false;
    }

    void setConsolePermission(String node, boolean value) {
        if (consolePermissions == null) {
            consolePermissions = addAttachment(null);
        }
        consolePermissions.setPermission(node, value);
    }

    /** One server tick: timed effects run down, and freezing thaws by two ticks. */
    void tick() {
        for (PotionEffect effect : effects.values()) {
            if (!effect.isInfinite()) {
                if (effect.getDuration() <= 1) {
                    effects.remove(effect.getType(), effect);
                } else {
                    effects.replace(effect.getType(), effect, effect.withDuration(effect.getDuration() - 1));
                }
            }
        }
        if (freezeTicks > 0) {
            freezeTicks = Math.max(0, freezeTicks - 2);
        }
    }

    /** The lines "look" prints. */
    List<String> describe() {
        List<String> lines = new ArrayList<>();
        Location at = location;
        lines.add("online " + online + (online ? ", address " + address.getAddress().getHostAddress() + ", brand " + brand : "")
                + ", op " + isOp());
        if (at != null) {
            lines.add(String.format(java.util.Locale.ROOT, "location %s %.2f %.2f %.2f yaw %.1f pitch %.1f",
                    at.getWorld().getName(), at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch()));
        }
        lines.add("gamemode " + gameMode + ", allow flight " + allowFlight + ", flying " + flying
                + ", walk speed " + walkSpeed + ", fly speed " + flySpeed + ", collidable " + collidable);
        lines.add("effects " + (effects.isEmpty() ? "none" : effects.values().stream()
                .map(e -> e.getType() + " " + e.getAmplifier() + " " + (e.isInfinite() ? "infinite" : e.getDuration() + "t"))
                .sorted().reduce((a, b) -> a + ", " + b).orElse("")));
        lines.add("freeze ticks " + freezeTicks + (freezeTicks >= getMaxFreezeTicks() ? " (fully frozen)" : "") + ", level " + level + ", exp " + exp);
        lines.add("helmet " + describe(inventory.getHelmet()));
        lines.add("held slot " + inventory.getHeldItemSlot() + ", cursor " + describe(cursor));
        addSlots(lines, "inventory", inventory);
        addSlots(lines, "ender chest", enderChest);
        InventoryView view = openView;
        if (view == null) {
            lines.add("open inventory none");
        } else {
            lines.add("open inventory \"" + plain(view.title()) + "\" (" + view.getTopInventory().getSize() + " slots)");
            addSlots(lines, "open", view.getTopInventory());
        }
        metadata.forEach((key, values) -> values.forEach(value ->
                lines.add("metadata " + key + " " + value.value() + " (" + value.getOwningPlugin().getName() + ")")));
        List<String> unseen = new ArrayList<>();
        for (UUID other : hidden.keySet()) {
            Player player = server.getPlayer(other);
            unseen.add(player != null ? player.getName() : other.toString());
        }
        lines.add("cannot see " + (unseen.isEmpty() ? "nobody" : String.join(", ", unseen)));
        for (PermissionAttachment attachment : attachments()) {
            if (attachment.getPlugin() != null) {
                attachment.getPermissions().forEach((node, value) ->
                        lines.add("permission " + node + " " + value + " (" + attachment.getPlugin().getName() + ")"));
            }
        }
        return lines;
    }

    private static void addSlots(List<String> lines, String label, Inventory inv) {
        boolean any = false;
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item != null) {
                lines.add(label + " " + slot + ": " + describe(item));
                any = true;
            }
        }
        if (!any) {
            lines.add(label + " empty");
        }
    }

    /** MATERIAL xAMOUNT "name" [lore | lore], with colour codes removed. */
    static String describe(ItemStack item) {
        if (item == null) {
            return "none";
        }
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(strip(meta.getDisplayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            text.append(" [").append(String.join(" | ", meta.getLore().stream().map(StandInPlayer::strip).toList())).append(']');
        }
        return text.toString();
    }

    private static String strip(String legacy) {
        return plain(LegacyComponentSerializer.legacySection().deserialize(legacy));
    }

    // --- what players receive ---

    @Override
    public void sendMessage(Component message) {
        if (online) {
            server.print("[to " + name + "] " + plain(message));
        }
    }

    @Override
    public void sendActionBar(Component message) {
        if (online) {
            server.print("[actionbar " + name + "] " + plain(message));
        }
    }

    @Override
    public void showTitle(Title title) {
        if (online) {
            String main = plain(title.title());
            String sub = plain(title.subtitle());
            if (!main.isEmpty()) {
                server.print("[title " + name + "] " + main);
            }
            if (!sub.isEmpty()) {
                server.print("[subtitle " + name + "] " + sub);
            }
        }
    }

    /**
     * Does nothing here; on Paper this clears the title the player is shown.
     */
    @Override
    public void clearTitle() {
    }

    @Override
    public void kick(Component message) {
        if (online) {
            server.kick(this, message);
        }
    }

    // --- identity and connection ---

    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public InetSocketAddress getAddress() { return online ? address : null; }
    /**
     * Always 0 here, while Paper reports the player's measured latency.
     */
    @Override public int getPing() { return 0; }
    @Override public String getClientBrandName() { return online ? brand : null; }

    // --- position and movement ---

    @Override public Location getLocation() { return location == null ? null : location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public float getYaw() { return location.getYaw(); }
    @Override public float getPitch() { return location.getPitch(); }

    void setLocation(Location to) {
        location = to.clone();
    }

    /** Closes a foreign open inventory, as a teleport does on Paper. */
    @Override
    public boolean teleport(Location to) {
        if (!online) {
            return false;
        }
        // No PlayerTeleportEvent fires here, so a listener cannot cancel the teleport or change
        // its destination as it can on Paper.
        closeInventory();
        location = to.clone();
        fallDistance = 0;
        return true;
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location to) {
        return server.supplySync(() -> teleport(to));
    }

    @Override public void setVelocity(Vector v) { velocity = v.clone(); }
    @Override public void setFallDistance(float distance) { fallDistance = distance; }
    /**
     * Always false, since this stub has no vehicles; on Paper it is true when a riding player gets
     * off.
     */
    @Override public boolean leaveVehicle() { return false; }

    @Override
    public Location getEyeLocation() {
        // The eye is always 1.62 above the feet here, even while swimming or gliding; on Paper the
        // eye height follows the player's pose.
        return location.clone().add(0, EYE_HEIGHT, 0);
    }

    @Override
    public RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode) {
        Location eye = getEyeLocation();
        return eye.getWorld().rayTraceBlocks(eye, eye.getDirection(), maxDistance, fluidCollisionMode);
    }

    // --- game state ---

    @Override public GameMode getGameMode() { return gameMode; }

    /** Creative and spectator allow flight; survival and adventure take it away. */
    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR || flying && allowFlight;
    }

    @Override public boolean getAllowFlight() { return allowFlight; }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        if (!flight) {
            flying = false;
        }
    }

    @Override public boolean isFlying() { return flying; }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException(name + " may not fly (flight is not allowed)");
        }
        flying = value;
    }

    @Override public float getWalkSpeed() { return walkSpeed; }
    @Override public void setWalkSpeed(float value) { walkSpeed = checkSpeed(value); }
    @Override public float getFlySpeed() { return flySpeed; }
    @Override public void setFlySpeed(float value) { flySpeed = checkSpeed(value); }

    private static float checkSpeed(float value) {
        if (value < -1 || value > 1) {
            throw new IllegalArgumentException(value + " is too high or low; speeds run from -1 to 1");
        }
        return value;
    }

    @Override public int getFreezeTicks() { return freezeTicks; }
    /**
     * Negative values are clamped to 0 here; Paper's setFreezeTicks throws an
     * IllegalArgumentException for a negative count.
     */
    @Override public void setFreezeTicks(int ticks) { freezeTicks = Math.max(0, ticks); }
    @Override public int getMaxFreezeTicks() { return 140; }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int value) { level = value; }
    @Override public float getExp() { return exp; }
    /**
     * Any value is stored here; Paper's setExp throws an IllegalArgumentException for progress
     * outside 0 to 1.
     */
    @Override public void setExp(float value) { exp = value; }
    @Override public void setCollidable(boolean value) { collidable = value; }
    @Override public void setGliding(boolean value) { gliding = value; }
    @Override public void setSwimming(boolean value) { swimming = value; }
    @Override public void setSprinting(boolean value) { sprinting = value; }
    @Override public void setSleepingIgnored(boolean value) { sleepingIgnored = value; }

    /** Without force, a weaker or shorter effect does not replace the one the player has. */
    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        PotionEffect old = effects.get(effect.getType());
        boolean stronger = old == null || effect.getAmplifier() > old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier()
                && (effect.isInfinite() || !old.isInfinite() && effect.getDuration() > old.getDuration());
        if (force || stronger) {
            effects.put(effect.getType(), effect);
            return true;
        }
        return false;
    }

    @Override public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    // --- seeing other players ---

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        if (!player.getUniqueId().equals(uuid)) {
            hidden.computeIfAbsent(player.getUniqueId(), k -> ConcurrentHashMap.newKeySet()).add(plugin);
        }
    }

    /** The player shows again once every plug-in that hid them has shown them. */
    @Override
    public void showPlayer(Plugin plugin, Player player) {
        hidden.computeIfPresent(player.getUniqueId(), (k, plugins) -> {
            plugins.remove(plugin);
            return plugins.isEmpty() ? null : plugins;
        });
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.containsKey(player.getUniqueId());
    }

    // --- inventories ---

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public Inventory getEnderChest() { return enderChest; }
    ItemStack getItemOnCursor() { return cursor; }
    void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item; }

    /** The open view; with nothing open, the player's own inventory under an empty crafting grid. */
    InventoryView getOpenInventory() { return openView != null ? openView : ownView; }

    /** Replaces what was open; the cursor stays in hand. */
    @Override
    public InventoryView openInventory(Inventory inv) {
        // No InventoryOpenEvent or InventoryCloseEvent fires, and the replaced view is not closed
        // first; on Paper a cancelled open event makes this return null.
        openView = new InventoryView(inv, inventory, this);
        return openView;
    }

    /** The cursor goes back into the player's inventory. */
    @Override
    public void closeInventory() {
        // No InventoryCloseEvent fires here, unlike on Paper.
        openView = null;
        if (cursor != null) {
            inventory.addItem(cursor);
            cursor = null;
        }
    }

    /**
     * These three do nothing here; on Paper they send an inventory update, a sound and particles
     * to the client.
     */
    @Override public void updateInventory() { }
    @Override public void playSound(Location at, Sound sound, float volume, float pitch) { }
    @Override public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double extra) { }

    // --- metadata ---

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override
    public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) {
            values.removeIf(v -> v.getOwningPlugin() == owner);
        }
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
