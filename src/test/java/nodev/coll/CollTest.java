/*
 * Tests IndexSet, which merges touching integer ranges and finds neighbours, and HierLoop, which
 * walks a tree whose child levels are built with newLevel and concatNode and committed under the
 * current record. During the walk the shared Record reports movement, depth, slash-joined path and
 * each node's extra value.
 */
package nodev.coll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Comparator;

import nodev.cflow.coll.HierLoop;
import nodev.coll.data.IndexSet;

import org.junit.Test;

public class CollTest {

    static void assertStep(HierLoop.Record r, HierLoop.Movement movement, int depth, String path) {
        assertEquals(movement, r.getMovement());
        assertEquals(depth, r.getDepth());
        assertEquals(path, r.getPath().toString());
    }

    @Test
    public void indexSetJoinsTouchingRangesAndFindsNeighbours() {
        IndexSet set = new IndexSet();
        set.add(1, 3);
        set.add(7, 9);
        set.add(5);
        // 1..3, 7..9 and 5 are three ranges, because 5 touches neither 3 nor 7.
        assertEquals(3, set.size());
        set.add(4);
        // 4 bridges 1..3 and 5, leaving 1..5 and 7..9; adding 6 then leaves only 1..9.
        assertEquals(2, set.size());
        set.add(6);
        assertArrayEquals(new int[] { 1 }, set.fromIndexes());
        assertArrayEquals(new int[] { 9 }, set.toIndexes());
        assertTrue(set.contains(2, 9));
        // The upper bound is inclusive: 9..10 fails only because 10 is absent.
        assertFalse(set.contains(9, 10));
        assertFalse(set.contains(0));
        set.add(12, 14);
        // higher gives the next member strictly above, across gaps (9 to 12), or Integer.MAX_VALUE
        // if none exists; lower mirrors this with Integer.MIN_VALUE.
        assertEquals(12, set.higher(9));
        assertEquals(13, set.higher(12));
        assertEquals(Integer.MAX_VALUE, set.higher(14));
        assertEquals(9, set.lower(12));
        assertEquals(4, set.lower(5));
        assertEquals(Integer.MIN_VALUE, set.lower(1));
        // 0..20 covers both ranges, so one remains.
        set.add(0, 20);
        assertEquals(1, set.size());
    }

    @Test
    public void hierLoopWalksDownAndBackUp() {
        HierLoop loop = new HierLoop();
        // The root is at depth 0 with an empty path and Forward movement.
        HierLoop.Record r = loop.stepRoot(new HierLoop.Record(), "root");
        assertStep(r, HierLoop.Movement.Forward, 0, "");
        // A level must be committed under the record before stepDown can enter it; each node's
        // number becomes its extra.
        loop.newLevel().concatNode("a", 1).concatNode("b", 2).commit(r);
        r = loop.stepDown(r, false);
        assertStep(r, HierLoop.Movement.Downward, 1, "a");
        assertEquals(Integer.valueOf(1), r.getExtra(Integer.class));
        loop.newLevel().concatNode("x", 3).commit(r);
        assertStep(loop.stepDown(r, true), HierLoop.Movement.Downward, 2, "a/x");
        // x has no sibling, so the walk climbs back to a, moves on to b, and then ends at depth 0.
        assertStep(loop.stepFurtherOrUp(r), HierLoop.Movement.Upward, 1, "a");
        assertStep(loop.stepFurtherOrUp(r), HierLoop.Movement.Forward, 1, "b");
        assertStep(loop.stepFurtherOrUp(r), HierLoop.Movement.End, 0, "");

        r = loop.stepRoot(r, "again");
        loop.newLevel().concatNode("c", 4).commit(r);
        // The record is reused for a new root, and the expected path here has a leading slash.
        assertStep(loop.stepDown(r, true), HierLoop.Movement.Downward, 1, "/c");
    }

    @Test
    public void sortAndCommitOrdersTheChildren() {
        HierLoop loop = new HierLoop();
        HierLoop.Record r = loop.stepRoot(new HierLoop.Record(), null);
        loop.newLevel().concatNode("c", 3).concatNode("a", 1).concatNode("b", 2);
        // The pending level is sorted by name before commit, so c, a, b are visited as a, b, c,
        // each keeping its own extra.
        loop.sortAndCommit(r, Comparator.comparing(record -> record.getName().toString()));
        assertStep(loop.stepDown(r, false), HierLoop.Movement.Downward, 1, "a");
        assertEquals(Integer.valueOf(1), r.getExtra(Integer.class));
        assertStep(loop.stepFurtherOrUp(r), HierLoop.Movement.Forward, 1, "b");
        assertStep(loop.stepFurtherOrUp(r), HierLoop.Movement.Forward, 1, "c");
        assertEquals(Integer.valueOf(3), r.getExtra(Integer.class));
    }
}
