package org.bralevan.axostaff.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bralevan.axostaff.AxoStaff;
import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class CompassNavigationUtil {

    private static final Random RANDOM = new Random();

    private CompassNavigationUtil() {
    }

    /**
     * Teletransporta al jugador junto al bloque al que apunta.
     */
    public static void jumpToTargetBlock(AxoStaff plugin, Player player, int maxDistance) {
        // Fluids are ignored, so the ray passes through water and lava.
        RayTraceResult result = player.rayTraceBlocks(maxDistance, FluidCollisionMode.NEVER);

        if (result == null || result.getHitBlock() == null) {
            player.sendActionBar(plugin.getMessageManager().getComponent("navigation.jump-no-target"));
            return;
        }

        Block hitBlock = result.getHitBlock();
        BlockFace hitFace = result.getHitBlockFace();

        Block landingBlock = null;

        // Landing rules: a top face lands on the block; a side face lands above the wall if two
        // blocks are free, otherwise beside it; a bottom face or no face lands below.
        if (hitFace == BlockFace.UP) {
            // Miramos al piso: tp sobre el
            landingBlock = hitBlock.getRelative(BlockFace.UP);
        } else if (hitFace != null && hitFace != BlockFace.DOWN) {
            // Miramos a una pared: verificamos si hay espacio sobre el bloque golpeado
            Block aboveHit = hitBlock.getRelative(BlockFace.UP);
            // Both blocks must be passable, one for the feet and one for the head.
            if (isPassable(aboveHit) && isPassable(aboveHit.getRelative(BlockFace.UP))) {
                landingBlock = aboveHit;
            } else {
                landingBlock = hitBlock.getRelative(hitFace); // Lado de la cara de la pared
            }
        } else {
            // Miramos la cara inferior (o sin cara): tp dos bloques debajo del bloque golpeado
            landingBlock = hitBlock.getRelative(BlockFace.DOWN, 2);
        }

        // Si el destino no es seguro, buscamos uno cercano
        if (landingBlock == null || !isSafeLanding(landingBlock)) {
            Block candidate = findNearestSafeSpot(landingBlock != null ? landingBlock : hitBlock);
            if (candidate != null) {
                landingBlock = candidate;
            } else {
                // This last-resort spot is not checked for safety.
                landingBlock = hitBlock.getRelative(BlockFace.UP);
            }
        }

        // The 0.5 offsets center the player on the block. The 0.05 lifts them just above the floor
        // surface.
        Location targetLoc = landingBlock.getLocation().add(0.5, 0.05, 0.5);
        targetLoc.setYaw(player.getYaw());
        targetLoc.setPitch(player.getPitch());

        player.teleport(targetLoc);
        player.playSound(targetLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 0.7f, 1.2f);
        player.spawnParticle(Particle.PORTAL, targetLoc.clone().add(0, 1, 0), 15, 0.2, 0.2, 0.2, 0.05);
        player.sendActionBar(plugin.getMessageManager().getComponent("navigation.jump-success"));
    }

    /**
     * Atraviesa el primer obstáculo sólido en la dirección de la mirada (atraviesa paredes usando tp).
     */
    public static void passThroughObstacle(AxoStaff plugin, Player player, int maxDistance) {
        Location eye = player.getEyeLocation();
        // Steps of half a block, which is why the loop runs maxDistance * 2 times. For example, 10
        // blocks means 20 steps.
        Vector dir = eye.getDirection().normalize().multiply(0.5);
        Location checkLoc = eye.clone();

        boolean inSolid = false;
        Block targetAir = null;

        for (int i = 0; i < maxDistance * 2; i++) {
            checkLoc.add(dir);
            Block block = checkLoc.getBlock();

            // Phase one walks through open space until the first non-passable block. Phase two
            // looks for the first passable block with a passable block above it. If either phase
            // never completes, the jump fails.
            if (!inSolid) {
                if (!block.isPassable()) {
                    inSolid = true;
                }
            } else {
                // Estamos cruzando un bloque y buscamos el próximo aire seguro (encontrando salida de la pared)
                if (block.isPassable()) {
                    // Verificamos que el bloque superior también sea atravesable para que la cabeza quepa pasando el muro
                    Block above = block.getRelative(BlockFace.UP);
                    if (above.isPassable()) {
                        targetAir = block;
                        break;
                    }
                }
            }
        }

        if (targetAir == null) {
            player.sendActionBar(plugin.getMessageManager().getComponent("navigation.thru-failed"));
            return;
        }

        // Unlike jumpToTargetBlock, the exit is not checked for a floor, so the player may fall.
        Location targetLoc = targetAir.getLocation().add(0.5, 0.05, 0.5);
        targetLoc.setYaw(player.getYaw());
        targetLoc.setPitch(player.getPitch());

        player.teleport(targetLoc);
        player.playSound(targetLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 0.7f, 1.2f);
        player.spawnParticle(Particle.PORTAL, targetLoc.clone().add(0, 1, 0), 15, 0.2, 0.2, 0.2, 0.05);
        player.sendActionBar(plugin.getMessageManager().getComponent("navigation.thru-success"));
    }

    /**
     * Teletransporta a un jugador online elegido al azar.
     */
    public static void randomTeleport(AxoStaff plugin, Player player) {
        List<Player> candidates = new ArrayList<>(Bukkit.getOnlinePlayers());
        candidates.remove(player);

        if (candidates.isEmpty()) {
            player.sendActionBar(plugin.getMessageManager().getComponent("navigation.no-players"));
            return;
        }

        Player target = candidates.get(RANDOM.nextInt(candidates.size()));
        // Candidates are not filtered, so vanished players and players in other worlds can be
        // picked.
        player.teleport(target.getLocation());
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.7f, 1.0f);
        
        player.sendActionBar(plugin.getMessageManager().getComponent("navigation.random-teleport", Map.of("player", target.getName())));
    }

    /**
     * Verifica si un bloque existe y es atravesable.
     */
    private static boolean isPassable(Block block) {
        return block != null && block.isPassable();
    }

    /**
     * Verifica que el bloque y el de arriba sean atravesables y que haya suelo debajo.
     */
    private static boolean isSafeLanding(Block block) {
        if (block == null) return false;
        Block below = block.getRelative(BlockFace.DOWN);
        Block above = block.getRelative(BlockFace.UP);

        // Feet and head blocks must be passable, and the block below must be solid enough to stand
        // on.
        return block.isPassable() && above.isPassable() && !below.isPassable();
    }

    /**
     * Busca un lugar seguro hasta 3 bloques arriba o abajo.
     */
    private static Block findNearestSafeSpot(Block start) {
        // Offset 0 is tested twice. At equal distance, the upward spot wins. The search reaches at
        // most 3 blocks each way.
        for (int y = 0; y <= 3; y++) {
            Block checkUp = start.getRelative(0, y, 0);
            if (isSafeLanding(checkUp)) return checkUp;

            Block checkDown = start.getRelative(0, -y, 0);
            if (isSafeLanding(checkDown)) return checkDown;
        }
        return null;
    }
}
