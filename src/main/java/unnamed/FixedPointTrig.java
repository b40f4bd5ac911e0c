package unnamed;

/**
 * All values are 16.16 fixed point: an int whose low 16 bits are the fraction, so 1.0 is 65536.
 * Angles are in radians, with pi at 205887 and 2pi at 411774.
 */
public final class FixedPointTrig {


    // variables for converting degrees to radians
    private static final int			degToRadFactor = fixedDivide(205887, 11796480);

    // these tables are built but never read
    static
    {
        int[] mLogFractionalDelta = {26573, 14624, 7719, 3973, 2017, 1016, 510, 256, 128, 64, 32, 16, 8, 4, 2, 1, 0, 0, 0};
        int[] mExpFractionalDelta = {0, 45426, 90852, 136278, 181704, 227130, 272557, 317983, 363409, 408835, 454261, 499687, 545113, 590539, 635965, 681391, 726817};
    }

    // convert a fixed point value to an integer
    public static int fixedToInt(int fixedPointInt)
    {
        // An arithmetic shift rounds toward negative infinity: 98304 (1.5) gives 1, but -98304
        // (-1.5) gives -2.
        return fixedPointInt >> 16;
    }
    // convert an integer to a fixed point value
    public static int intToFixed(int integer)
    {
        // Only integers from -32768 to 32767 fit; 32768 << 16 wraps to Integer.MIN_VALUE.
        return integer << 16;
    }
    // fixed point multiplication method
    public static int fixedMultiply(int a, int b)
    {
        // The product of two 16.16 values carries 32 fraction bits and can need up to 62 bits, so
        // it is formed in a long. For example, 98304 * 131072 = 12884901888, which shifts down to
        // 196608 (1.5 * 2.0 = 3.0).
        final long productHighRes = ((long) a) * ((long) b);
        // The shift rounds toward negative infinity, and the cast keeps only the low 32 bits if
        // the result is outside the int range.
        final int productFixedPoint = (int) (productHighRes >> 16);
        return productFixedPoint;
    }
    // fixed point divide method
    public static int fixedDivide(int a, int b)
    {
        // Shifting up by 32 and back down by 16 keeps 16 extra fraction bits through the division.
        // Any int shifted by 32 still fits in a long. For example, 65536 / 131072 gives 2^48 /
        // 2^17 = 2^31, which shifts down to 32768 (0.5).
        final long aHighRes = ((long) a) << 32;
        // A b of 0 throws ArithmeticException. Long division truncates toward zero before the
        // shift.
        final long divHighRes = aHighRes / ((long) b);
        final int divFixedPoint = (int) (divHighRes >> 16);
        return divFixedPoint;
    }
    // convert degrees to radians in fixed point format (equivalent to Math.toRadians())
    public static int toRadians(int fixedPointDegrees)
    {
        // The factor is 205887 / (180 << 16), or pi/180, computed as 1143 in fixed point; the
        // exact value is about 1143.8 and is truncated. Because of this, 90 degrees (5898240) maps
        // to 102870, just under the 102943 that the sine and cosine code treat as pi/2.
        return fixedMultiply(fixedPointDegrees, degToRadFactor);
    }

    // returns fixed point sine value of "angle", which is in fixed point radians
    public static int fixedSin(int angle)
    {
        // Only angles from 0 to 411774 are folded into [0, pi/2]; nothing reduces modulo 2pi.
        // Angles up to 102943, negatives included, go straight to the polynomial. Since it has
        // only odd powers, sin(-x) = -sin(x) holds for them.
        int sign = 1;
        if ((angle > 102943) && (angle <= 205887)) // in (pi/2, pi]
        {
            angle = 205887 - angle;
        }
        else if ((angle > 205887) && (angle <= 308830)) // in (pi, 3pi/2]
        {
            angle = angle - 205887;
            sign = -1;
        }
        else if (angle > 308830) // in (3pi/2, 2pi]
        {
            angle = 411774 - angle;
            sign = -1;
        }

        // Horner form of x(1 + x²(c1 + c2·x²)), with c1 = -10882/65536 ≈ -0.1660 and c2 =
        // 498/65536 ≈ 0.0076. Worked for 102943: angleSquared is 161701, then acc goes 1228,
        // -9654, -23820, 41716, and the result is 65526, about 0.99985.
        final int angleSquared = fixedMultiply(angle, angle);
        int acc = fixedMultiply(498, angleSquared);
        acc = acc - 10882;
        acc = fixedMultiply(acc, angleSquared);
        acc = acc + 65536;
        acc = fixedMultiply(acc, angle);
        // Applies the sign found while folding: sin(x) = -sin(x - pi) and sin(x) = -sin(2pi - x).
        acc = sign * acc;

        return acc;
    }
    // returns fixed point cosine value of "angle", which is in fixed point radians
    public static int fixedCos(int angle)
    {
        int sign = 1;
        // The first branch takes (pi/2, pi] using cos(x) = -cos(pi - x). The next branch therefore
        // only sees (205887, 308830], and the last needs no sign change because cos(x) = cos(2pi -
        // x).
        if ((angle > 102943) && (angle <= 205887)) // in (pi/2, pi]
        {
            angle = 205887 - angle;
            sign = -1;
        }
        else if ((angle > 102943) && (angle <= 308830)) // in (pi/2, 3pi/2]
        {
            angle = angle - 205887;
            sign = -1;
        }
        else if (angle > 308830) // in (3pi/2, 2pi]
        {
            angle = 411774 - angle;
        }

        // 1 + x²(c1 + c2·x²), with c1 = -32551/65536 ≈ -0.4967 and c2 = 2328/65536 ≈ 0.0355. It
        // has only even powers, so negative angles need no folding, and an angle of 0 gives
        // exactly 65536.
        final int angleSquared = fixedMultiply(angle, angle);
        int acc = fixedMultiply(2328, angleSquared);
        acc = acc - 32551;
        acc = fixedMultiply(acc, angleSquared);
        acc = acc + 65536;
        acc = sign * acc;

        return acc;
    }
}
