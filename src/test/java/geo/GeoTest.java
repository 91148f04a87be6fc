/*
 * Checks the geo package: UTM and Swiss grid conversions each way, text output for the chosen
 * coordinate system, the share of one range inside another, ranges in a neighbouring zone, and
 * uniting and enlarging ranges with GeoCalc. GeoPos is built from (lat, lon), from (x, y, zone)
 * with doubles, and from (system, x, y) with an int first.
 */
package geo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class GeoTest {

    @Test
    void utmConversionMatchesKnownPositionAndBack() {
        // lat 0, lon 9 is the centre of zone 32: false easting, northing 0
        GeoPos gp = new GeoPos(0.0, 9.0);
        assertEquals(32, gp.getZone());
        assertEquals(500000, gp.getX(), 1.0);
        assertEquals(0, gp.getY(), 1.0);
        GeoPos back = new GeoPos(500000.0, 0.0, 32);
        assertEquals(0.0, back.getLat(), 1e-6);
        assertEquals(9.0, back.getLon(), 1e-6);
        // a position given in another zone keeps that zone
        GeoPos west = new GeoPos(new GeoPos(47.5, 5.5).getUtm(32)[0], new GeoPos(47.5, 5.5).getUtm(32)[1], 32);
        assertEquals(32, west.getZone());
        assertEquals(5.5, west.getLon(), 1e-6);
    }

    @Test
    void swissGridMatchesSwisstopoExampleAndBack() throws Exception {
        // swisstopo's worked example: 46 2' 38.87" N, 8 43' 49.79" E is 700000 / 100000
        GeoPos gp = new GeoPos(46 + 2 / 60.0 + 38.87 / 3600, 8 + 43 / 60.0 + 49.79 / 3600);
        assertEquals(700000, gp.getXSwissGrid(), 1.0);
        assertEquals(100000, gp.getYSwissGrid(), 1.0);
        // System 3 reads Swiss grid values, and system 4 is refused with an exception.
        GeoPos back = new GeoPos(3, 700000.0, 100000.0);
        assertEquals(gp.getLat(), back.getLat(), 1e-5);
        assertEquals(gp.getLon(), back.getLon(), 1e-5);
        assertThrows(Exception.class, () -> new GeoPos(4, 700000.0, 100000.0));
    }

    @Test
    void outputFollowsCoordinateSystem() {
        GeoPos gp = new GeoPos(0.0, 9.0);
        try {
            // System 2 prints lat / lon with six decimals, system 1 easting / northing with the
            // zone; the finally puts back system 1 even when an assertion fails, since the setting
            // is static.
            GeoPos.setOutputCoordSys(2);
            assertEquals("0.000000 / 9.000000", gp.toString());
            GeoPos.setOutputCoordSys(1);
            assertEquals("500000 / 0 (zone 32)", gp.toString());
            assertTrue(gp.toString('v').contains("zone: 32"));
        } finally {
            GeoPos.setOutputCoordSys(1);
        }
    }

    @Test
    void coveredByRangeGivesShareInside() {
        GeoRange gr = new GeoRange(0, 0, 100, 100, 32);
        assertEquals(1.0, new GeoRange(10, 10, 20, 20, 32).coveredByRange(gr));
        assertEquals(0.0, new GeoRange(200, 200, 300, 300, 32).coveredByRange(gr));
        // 50..150 overlaps 0..100 by 50 of 100 on each axis, so 0.5 · 0.5 = 0.25.
        assertEquals(0.25, new GeoRange(50, 50, 150, 150, 32).coveredByRange(gr), 1e-9);
        // ranges without area: a point, a line along an axis
        assertEquals(1.0, new GeoRange(100, 50, 100, 50, 32).coveredByRange(gr));
        // A point's share compares its value inclusively with the other interval: x 100 lies in
        // 0..100, x 101 does not.
        assertEquals(0.0, new GeoRange(101, 50, 101, 50, 32).coveredByRange(gr));
        assertEquals(1.0, new GeoRange(10, 50, 90, 50, 32).coveredByRange(gr));
        // empty ranges
        assertEquals(0.0, new GeoRange().coveredByRange(gr));
        assertEquals(0.0, gr.coveredByRange(new GeoRange()));
        // a position on the border lies in the range
        assertTrue(new GeoPos(100.0, 50.0, 32).inRange(gr));
        // 100.5 is past xMax 100.
        assertFalse(new GeoPos(100.5, 50.0, 32).inRange(gr));
    }

    @Test
    void rangeInAnotherZoneIsConverted() {
        GeoPos gp = new GeoPos(47.5, 5.5); // zone 32 is its neighbour zone
        GeoRange aroundInZone32 = new GeoRange(gp.getUtm(32)[0] - 10, gp.getUtm(32)[1] - 10,
                gp.getUtm(32)[0] + 10, gp.getUtm(32)[1] + 10, 32);
        // The point is in zone 31 and the range in zone 32; coveredByRange converts the other
        // range into zone 31 as the bounding box of its four corners, so the point still lies
        // fully inside.
        assertEquals(31, gp.getZone());
        assertTrue(gp.inRange(aroundInZone32));
        GeoRange point = new GeoRange(gp.getX(), gp.getY(), gp.getX(), gp.getY(), 31);
        assertEquals(1.0, point.coveredByRange(aroundInZone32));
    }

    @Test
    void unifyAndEnlargeRanges() {
        GeoRange a = new GeoRange(0, 0, 10, 10, 32);
        GeoRange b = new GeoRange(20, -5, 30, 5, 32);
        // unifyGeoRanges returns the other argument itself when one is null or empty, and an empty
        // range when neither holds a position.
        assertSame(a, GeoCalc.unifyGeoRanges(null, a));
        assertSame(a, GeoCalc.unifyGeoRanges(new GeoRange(), a));
        assertSame(a, GeoCalc.unifyGeoRanges(a, null));
        assertSame(a, GeoCalc.unifyGeoRanges(a, new GeoRange()));
        assertTrue(GeoCalc.unifyGeoRanges(new GeoRange(), null).isEmpty());
        // a spans x 0..10 and y 0..10, b spans x 20..30 and y -5..5, so the union is 30 wide and
        // runs from northing -5 to 10.
        GeoRange u = GeoCalc.unifyGeoRanges(a, b);
        assertEquals(30, u.getXExpansion(), 1e-9);
        assertEquals(10, u.getUpperLeftCorner().getY(), 1e-6);
        assertEquals(-5, u.getLowerRightCorner().getY(), 1e-6);
        // Factor 2 around the centre 5,5 turns width 10 into 20, so x runs -5..15 and y goes up to
        // 15.
        GeoRange e = GeoCalc.enlargeGeoRange(a, 2);
        assertEquals(20, e.getXExpansion(), 1e-9);
        assertEquals(-5, e.getUpperLeftCorner().getX(), 1e-6);
        assertEquals(15, e.getUpperLeftCorner().getY(), 1e-6);
    }
}
