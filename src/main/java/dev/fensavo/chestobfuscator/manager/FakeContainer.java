package dev.fensavo.chestobfuscator.manager;

import org.bukkit.Location;
import org.bukkit.Material;

/**
 * One fake container shown to one viewer at a block position.
 */
public class FakeContainer {

    public final int x, y, z;
    public final Material material;

    // true while the fake is shown to the viewer
    public boolean sent;

    public FakeContainer(int x, int y, int z, Material material) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.material = material;
    }

    /** Squared distance from the block's coordinates to the location. */
    public double distanceSq(Location loc) {
        // Measured to the block's low corner, not its centre: block 10,64,10 from 10.5,64,10.5
        // gives 0.25+0.25 = 0.5.
        double dx = x - loc.getX(), dy = y - loc.getY(), dz = z - loc.getZ();
        return dx * dx + dy * dy + dz * dz;
    }
}
