/*
 * Checks FixedPointTrig's 16.16 fixed-point math, where 65536 is 1.0 and PI is 205887 (π × 65536):
 * sine and cosine fold each quadrant into the first, and multiply, divide, conversions and degrees
 * to radians keep 16 fraction bits.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.FixedPointTrig.*;

import org.junit.Test;

public class FixedPointTrigTest {
    private static final int PI = 205887;
    private static final int TWO_PI = 411774;

    @Test
    public void sineAndCosineFoldEveryQuadrantIntoTheFirst() {
        int x = 40000;
        assertEquals(fixedSin(x), fixedSin(PI - x));
        assertEquals(-fixedSin(x), fixedSin(PI + x));
        assertEquals(-fixedSin(x), fixedSin(TWO_PI - x));
        assertEquals(65536, fixedCos(0));
        assertEquals(-fixedCos(x), fixedCos(PI - x));
        assertEquals(-fixedCos(x), fixedCos(PI + x));
        assertEquals(fixedCos(x), fixedCos(TWO_PI - x));
        // 102943 is half of PI rounded down; the sine there is 65526, just under 1.0.
        assertEquals(65526, fixedSin(102943));
    }

    @Test
    public void fixedPointArithmeticKeepsSixteenFractionBits() {
        // 1.5 × 2.0 = 3.0 (196608), and 1.0 / 2.0 = 0.5 (32768).
        assertEquals(196608, fixedMultiply(98304, 131072));
        assertEquals(32768, fixedDivide(65536, 131072));
        // −1.5 gives −2, rounding toward negative infinity rather than toward zero.
        assertEquals(-2, fixedToInt(-98304));
        assertEquals(5898240, intToFixed(90));
        // 90 degrees gives 102870 radians, slightly below the 102943 of half PI.
        assertEquals(102870, toRadians(intToFixed(90)));
    }
}
