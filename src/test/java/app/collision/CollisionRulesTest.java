package app.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.log.VectorUtil.Vec3;
import app.render.drawer.StatefulColorDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollisionRulesTest {
    /** A ray from the origin along the direction that records what it hit. */
    private static final class Pointer implements RayHandler {
        final Ray ray = new Ray();
        CollisionResult result;
        Collidable hit;

        Pointer(float dx, float dy, float dz) {
            ray.setDirection(new Vec3(dx, dy, dz));
        }

        @Override
        public Ray get() {
            return ray;
        }

        @Override
        public void onHit(CollisionResult collisionResult, Collidable collidable) {
            result = collisionResult;
            hit = collidable;
        }
    }

    /** A square two units wide facing the origin from z. */
    private static StatefulColorDrawer square(String tag, float z, List<String> collided) {
        // The corners are given top-left, top-right, bottom-left, bottom-right.
        StatefulColorDrawer drawer = new StatefulColorDrawer(tag, new RectInfo(new Vec3(-1, 1, z),
                new Vec3(1, 1, z), new Vec3(-1, -1, z), new Vec3(1, -1, z)), null);
        // Each collision adds the tag, so the list shows which squares were collided and in what
        // order.
        drawer.setCollideCallback((result, provider) -> collided.add(tag));
        return drawer;
    }

    @Test
    public void theNearestVisibleHitIsCollidedAndHandedToThePointer() {
        List<String> collided = new ArrayList<>();
        CollisionManager manager = new CollisionManager();
        StatefulColorDrawer far = square("far", -4, collided);
        StatefulColorDrawer near = square("near", -2, collided);
        manager.addCollidable(far);
        manager.addCollidable(near);

        // Direction (0.25, 0, -1) reaches z = -2 at x = 0.5, inside the half-width of 1; at z = -4
        // it is at x = 1.0.
        Pointer pointer = new Pointer(0.25f, 0, -1);
        manager.computeRayCollide(pointer);
        assertSame(near, pointer.hit);
        // Only the nearest hit is collided; far, also on the ray, gets no callback.
        assertEquals(List.of("near"), collided);
        assertEquals(0.5f, pointer.result.getPoint().getX(), 1e-4);
        assertEquals(-2f, pointer.result.getPoint().getZ(), 1e-4);

        // A hidden collidable is skipped, so the same ray now reaches far.
        near.setVisible(false);
        manager.computeRayCollide(pointer);
        assertSame(far, pointer.hit);
    }

    @Test
    public void aRayPastTheEdgeOrOntoTheBackHitsNothing() {
        CollisionManager manager = new CollisionManager();
        manager.addCollidable(square("panel", -2, new ArrayList<>()));

        // (1, 0, -1) reaches z = -2 at x = 2, past the edge at 1.
        Pointer beside = new Pointer(1, 0, -1);
        manager.computeRayCollide(beside);
        assertNull(beside.hit);
        // With no hit the result stays null too.
        assertNull(beside.result);

        // From z = -3 toward +z the ray meets the square's back at z = -2.
        Pointer behind = new Pointer(0, 0, 1);
        behind.ray.setOrigin(new Vec3(0, 0, -3));
        manager.computeRayCollide(behind);
        assertNull(behind.hit);

        // a ray that starts past the panel's front does not hit it behind its origin
        Pointer past = new Pointer(0, 0, -1);
        past.ray.setOrigin(new Vec3(0, 0, -3));
        manager.computeRayCollide(past);
        assertNull(past.hit);
    }
}
