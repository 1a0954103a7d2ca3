package com.jalsario.fishes.jni;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The fish flock: boids with cohesion, alignment and separation, kept inside a room box and
 * scattered by taps. Despite the package name this is plain Java; there is no native library.
 */
public class NativeFishInterface {

    private static final float NEIGHBOUR_RADIUS = 3f;
    private static final float SEPARATION_WEIGHT = 1.5f;
    private static final float WALL_MARGIN = 1f;
    private static final float WALL_WEIGHT = 3f;
    private static final float TAP_RADIUS = 1.5f;
    private static final float TAP_SPEED = 3f;
    /** Rate (1/s) at which a speed above maxSpeed, e.g. after a tap, decays back to it. */
    private static final float OVERSPEED_DECAY = 2f;
    private static final float MAX_DELTA = 0.1f;
    private static final long SEED = 42;

    private static final class Boid {
        final Vector3 pos = new Vector3();
        final Vector3 vel = new Vector3();
        final Vector3 force = new Vector3();
        final Vector3 heading = new Vector3(0, 0, 1);
        float mass, maxForce, maxSpeed, scale, size;
    }

    private final List<Boid> boids = new ArrayList<Boid>();
    private final Vector3 roomMin = new Vector3(), roomMax = new Vector3();
    private final Vector3 camPos = new Vector3(), camDir = new Vector3(0, 0, -1), camUp = new Vector3(0, 1, 0);
    private float viewportWidth = 1, viewportHeight = 1, fieldOfView = 67, near = 0.1f, far = 300;
    private Random random = new Random(SEED);
    private final Vector3 tmp = new Vector3(), cohesion = new Vector3(), alignment = new Vector3(),
            separation = new Vector3(), right = new Vector3(), up = new Vector3();

    /** Resets to an empty flock. */
    public void init() {
        boids.clear();
        random = new Random(SEED);
    }

    public void initRoom(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        roomMin.set(minX, minY, minZ);
        roomMax.set(maxX, maxY, maxZ);
    }

    /** Sets the camera used to turn taps into pick rays; fieldOfView is vertical, in degrees. */
    public void initCamera(float posX, float posY, float posZ, float dirX, float dirY, float dirZ,
                           float upX, float upY, float upZ, float viewportWidth, float viewportHeight,
                           float fieldOfView, float near, float far) {
        camPos.set(posX, posY, posZ);
        camDir.set(dirX, dirY, dirZ).nor();
        camUp.set(upX, upY, upZ).nor();
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.fieldOfView = fieldOfView;
        this.near = near;
        this.far = far;
    }

    /** Adds a boid; size is its separation distance, scale the uniform scale of its transform. */
    public void addBoid(float mass, float maxForce, float maxSpeed, float x, float y, float z, float scale, float size) {
        Boid b = new Boid();
        b.mass = mass;
        b.maxForce = maxForce;
        b.maxSpeed = maxSpeed;
        b.scale = scale;
        b.size = size;
        clampToRoom(b.pos.set(x, y, z), b.vel);
        boids.add(b);
    }

    /** Starts the flock: every boid gets a random, mostly horizontal heading at half its max speed. */
    public void doneInit() {
        for (Boid b : boids) {
            b.vel.set(random.nextFloat() * 2 - 1, (random.nextFloat() * 2 - 1) * 0.2f, random.nextFloat() * 2 - 1);
            if (b.vel.isZero()) {
                b.vel.set(0, 0, 1);
            }
            b.vel.nor().scl(b.maxSpeed * 0.5f);
            b.heading.set(b.vel).nor();
        }
    }

    /** Advances the flock by delta seconds and writes each boid's transform into matrices[i]. */
    public void update(float[][] matrices, float delta) {
        delta = Math.min(delta, MAX_DELTA);
        for (Boid b : boids) {
            computeForce(b);
        }
        float decay = (float) Math.exp(-OVERSPEED_DECAY * delta);
        for (Boid b : boids) {
            b.vel.mulAdd(b.force, delta / b.mass);
            float speed = b.vel.len();
            if (speed > b.maxSpeed) {
                b.vel.scl(Math.max(b.maxSpeed, speed * decay) / speed);
            }
            b.pos.mulAdd(b.vel, delta);
            clampToRoom(b.pos, b.vel);
            if (!b.vel.isZero(1e-6f)) {
                b.heading.set(b.vel).nor();
            }
        }
        int rows = Math.min(matrices.length, boids.size());
        for (int i = 0; i < rows; i++) {
            writeTransform(boids.get(i), matrices[i]);
        }
    }

    /** Pushes the boids within TAP_RADIUS of the pick ray through screen pixel (x, y) away from it. */
    public void handleTap(float cameraX, float x, float y, boolean flag) {
        camPos.x = cameraX;
        right.set(camDir).crs(camUp).nor();
        up.set(right).crs(camDir).nor();
        float tanHalf = (float) Math.tan(Math.toRadians(fieldOfView) / 2);
        float ndcX = 2 * x / viewportWidth - 1, ndcY = 1 - 2 * y / viewportHeight;
        Vector3 rayDir = new Vector3(camDir)
                .mulAdd(right, ndcX * tanHalf * viewportWidth / viewportHeight)
                .mulAdd(up, ndcY * tanHalf).nor();
        for (Boid b : boids) {
            tmp.set(b.pos).sub(camPos);
            float along = tmp.dot(rayDir);
            if (along < near || along > far) {
                continue;
            }
            tmp.mulAdd(rayDir, -along);
            float dist = tmp.len();
            if (dist < TAP_RADIUS) {
                if (dist < 1e-4f) {
                    tmp.set(right);
                }
                b.vel.mulAdd(tmp.nor(), TAP_SPEED);
            }
        }
    }

    public void updateCameraPositionX(float cameraX) {
        camPos.x = cameraX;
    }

    /** Sums the weighted steering forces acting on b into b.force. */
    private void computeForce(Boid b) {
        cohesion.setZero();
        alignment.setZero();
        separation.setZero();
        int count = 0;
        for (Boid o : boids) {
            float d = o.pos.dst(b.pos);
            if (o == b || d > NEIGHBOUR_RADIUS) {
                continue;
            }
            cohesion.add(o.pos);
            alignment.add(o.vel);
            count++;
            if (d < b.size && d > 1e-5f) {
                separation.add(tmp.set(b.pos).sub(o.pos).scl(1 / (d * d)));
            }
        }
        b.force.setZero();
        if (count > 0) {
            b.force.add(steer(b, cohesion.scl(1f / count).sub(b.pos)));
            b.force.add(steer(b, alignment));
        }
        b.force.add(steer(b, separation).scl(SEPARATION_WEIGHT));
        tmp.set(wallPush(b.pos.x, roomMin.x, roomMax.x), wallPush(b.pos.y, roomMin.y, roomMax.y),
                wallPush(b.pos.z, roomMin.z, roomMax.z));
        b.force.add(tmp.limit(1).scl(b.maxForce * WALL_WEIGHT));
    }

    /** Reynolds steering: turns desired (a direction) into a force towards it at max speed, limited. */
    private static Vector3 steer(Boid b, Vector3 desired) {
        if (desired.isZero(1e-6f)) {
            return desired.setZero();
        }
        return desired.nor().scl(b.maxSpeed).sub(b.vel).limit(b.maxForce);
    }

    /** How deep (0..1) p is into the margin of [lo, hi], signed to point back inside. */
    private static float wallPush(float p, float lo, float hi) {
        float margin = Math.min(WALL_MARGIN, (hi - lo) / 4);
        if (p < lo + margin) {
            return Math.min(1, (lo + margin - p) / margin);
        }
        if (p > hi - margin) {
            return -Math.min(1, (p - hi + margin) / margin);
        }
        return 0;
    }

    private void clampToRoom(Vector3 p, Vector3 v) {
        if (p.x < roomMin.x) { p.x = roomMin.x; v.x = Math.abs(v.x); }
        if (p.x > roomMax.x) { p.x = roomMax.x; v.x = -Math.abs(v.x); }
        if (p.y < roomMin.y) { p.y = roomMin.y; v.y = Math.abs(v.y); }
        if (p.y > roomMax.y) { p.y = roomMax.y; v.y = -Math.abs(v.y); }
        if (p.z < roomMin.z) { p.z = roomMin.z; v.z = Math.abs(v.z); }
        if (p.z > roomMax.z) { p.z = roomMax.z; v.z = -Math.abs(v.z); }
    }

    /** translate * rotate * scale, column-major: local +z follows the heading, local +y stays up. */
    private void writeTransform(Boid b, float[] m) {
        Vector3 f = b.heading;
        right.set(Vector3.Y).crs(f);
        if (right.isZero(1e-6f)) {
            right.set(Vector3.X);
        }
        right.nor();
        up.set(f).crs(right).nor();
        float s = b.scale;
        m[0] = right.x * s; m[1] = right.y * s; m[2] = right.z * s; m[3] = 0;
        m[4] = up.x * s; m[5] = up.y * s; m[6] = up.z * s; m[7] = 0;
        m[8] = f.x * s; m[9] = f.y * s; m[10] = f.z * s; m[11] = 0;
        m[12] = b.pos.x; m[13] = b.pos.y; m[14] = b.pos.z; m[15] = 1;
    }
}
