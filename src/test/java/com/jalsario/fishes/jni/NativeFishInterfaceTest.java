/*
 * Exercises the native flock through its Java interface. One test runs 12 fish for 2000 steps and
 * checks that each written matrix stays inside the room and keeps its scale. The other checks that
 * a tap moves a nearby fish and leaves a distant one exactly as an untapped flock does.
 */
package com.jalsario.fishes.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NativeFishInterfaceTest {

    private static NativeFishInterface flock(float[][] starts) {
        NativeFishInterface n = new NativeFishInterface();
        n.init();
        // The room is x −10..10, y −4..4 and z 1..4. These are the bounds the first test checks on
        // translation entries 12, 13 and 14.
        n.initRoom(-10, -4, 1, 10, 4, 4);
        n.initCamera(0, 0, 7, 0, 0, -1, 0, 1, 0, 800, 600, 67, 0.1f, 300);
        for (float[] p : starts) {
            // The 0.04 passed here is the scale the first test reads back as the length of each
            // matrix's first column.
            n.addBoid(1, 0.3f, 0.75f, p[0], p[1], p[2], 0.04f, 1f);
        }
        n.doneInit();
        return n;
    }

    @Test
    public void flockStaysInRoomAndWritesPositionAndScale() {
        float[][] starts = new float[12][];
        for (int i = 0; i < 12; i++) {
            // The starts are spread through the room: x from −6 to 5, y cycling from −2.5 to 1.5,
            // and z from 2 to 3.1.
            starts[i] = new float[] {i - 6, i % 5 - 2.5f, 2 + i * 0.1f};
        }
        NativeFishInterface n = flock(starts);
        float[][] m = new float[12][16];
        float lastX = 0;
        for (int f = 0; f < 2000; f++) {
            // The value is taken before the last update, so the final assert shows that fish 0 is
            // still moving at the end.
            lastX = m[0][12];
            n.update(m, 1 / 30f);
            for (float[] r : m) {
                assertTrue(r[12] >= -10 && r[12] <= 10 && r[13] >= -4 && r[13] <= 4 && r[14] >= 1 && r[14] <= 4);
                assertEquals(0.04f, (float) Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]), 1e-5f);
            }
        }
        assertNotEquals(lastX, m[0][12], 0f);
    }

    @Test
    public void tapScattersNearFishOnly() {
        float[][] starts = {{0, 0, 2}, {8, 0, 2}};
        NativeFishInterface tapped = flock(starts), untouched = flock(starts);
        float[][] a = new float[2][16], b = new float[2][16];
        // The point (400, 300) is the centre of the 800×600 view set in flock. The camera at (0,
        // 0, 7) looks down −z toward x = y = 0, where fish 0 starts; fish 1 is 8 units away.
        tapped.handleTap(0, 400, 300, false);
        tapped.update(a, 1 / 30f);
        untouched.update(b, 1 / 30f);
        float tappedDist = (float) Math.hypot(a[0][12], a[0][13]);
        float plainDist = (float) Math.hypot(b[0][12], b[0][13]);
        assertTrue(tappedDist + " vs " + plainDist, tappedDist > plainDist + 0.05f);
        // The distant fish must match the untapped flock exactly, with zero tolerance, after the
        // same step.
        assertArrayEquals(b[1], a[1], 0f);
    }
}
