// Stand-in for the Paper API: a flat world, solid stone below y 64 and air from y 64 up, with settable blocks.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class World {
    public static final int SURFACE = 64;

    private final String name;
    private final Map<List<Integer>, Material> placed = new ConcurrentHashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, SURFACE, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** A placed block or the flat terrain. */
    public Material getType(int x, int y, int z) {
        Material type = placed.get(List.of(x, y, z));
        return type != null ? type : y < SURFACE ? Material.STONE : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) {
        placed.put(List.of(x, y, z), type);
    }

    /**
     * Walks the blocks the ray crosses, in order, and returns the first one that is not air (fluids only when the
     * mode says so), with the face the ray entered through; null when nothing is hit within maxDistance.
     */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluids) {
        Vector dir = direction.clone().normalize();
        double[] pos = {start.getX(), start.getY(), start.getZ()};
        double[] d = {dir.getX(), dir.getY(), dir.getZ()};
        int[] cell = {(int) Math.floor(pos[0]), (int) Math.floor(pos[1]), (int) Math.floor(pos[2])};
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            delta[i] = d[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / d[i]);
            double boundary = d[i] > 0 ? cell[i] + 1 - pos[i] : pos[i] - cell[i];
            next[i] = d[i] == 0 ? Double.POSITIVE_INFINITY : boundary * delta[i];
        }
        double travelled = 0;
        BlockFace entered = null;
        while (travelled <= maxDistance) {
            Block block = getBlockAt(cell[0], cell[1], cell[2]);
            Material type = block.getType();
            boolean fluid = type == Material.WATER || type == Material.LAVA;
            if (!type.isAir() && (!fluid || fluids != FluidCollisionMode.NEVER)) {
                return new RayTraceResult(block, entered);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            travelled = next[axis];
            next[axis] += delta[axis];
            cell[axis] += step[axis];
            entered = switch (axis) {
                case 0 -> step[0] > 0 ? BlockFace.WEST : BlockFace.EAST;
                case 1 -> step[1] > 0 ? BlockFace.DOWN : BlockFace.UP;
                default -> step[2] > 0 ? BlockFace.NORTH : BlockFace.SOUTH;
            };
        }
        return null;
    }
}
