/*
 * Implements 16.16 fixed-point arithmetic on plain ints. fromInt and toInt shift by 16, divide and
 * multiply work on magnitudes and reapply the sign, and sin and cos read whole degrees from a
 * 91-entry table. sinf and cosf interpolate between whole degrees, and sqrt iterates with divide.
 * The static initializer fills the table once; after that it is only read, and the test methods
 * print results through DEBUG.
 */
package danger.util;

public class Fixed
{

    public static final int FIXED_ONE = (1 << 16);
    public static final int FIXED_TWO = (1 << 17);
    public static final int FIXED_PI = 205887;
    public static final int FIXED_ONE_HALF = (1 << 15);

  /**
   * Values fall from FIXED_ONE at index 0 to 1144 at index 89; index 90 is never assigned and
   * stays 0, which is what sin(0), sin(180) and cos(270) read.
   */
  private static final int[] kCosSinTable90;

  static
  {
    kCosSinTable90 = new int[91];
    kCosSinTable90[0] = +65536;
    kCosSinTable90[1] = +65526;
    kCosSinTable90[2] = +65496;
    kCosSinTable90[3] = +65446;
    kCosSinTable90[4] = +65376;
    kCosSinTable90[5] = +65287;
    kCosSinTable90[6] = +65177;
    kCosSinTable90[7] = +65048;
    kCosSinTable90[8] = +64898;
    kCosSinTable90[9] = +64729;
    kCosSinTable90[10] = +64540;
    kCosSinTable90[11] = +64332;
    kCosSinTable90[12] = +64104;
    kCosSinTable90[13] = +63856;
    kCosSinTable90[14] = +63589;
    kCosSinTable90[15] = +63303;
    kCosSinTable90[16] = +62997;
    kCosSinTable90[17] = +62672;
    kCosSinTable90[18] = +62328;
    kCosSinTable90[19] = +61966;
    kCosSinTable90[20] = +61584;
    kCosSinTable90[21] = +61183;
    kCosSinTable90[22] = +60764;
    kCosSinTable90[23] = +60326;
    kCosSinTable90[24] = +59870;
    kCosSinTable90[25] = +59396;
    kCosSinTable90[26] = +58903;
    kCosSinTable90[27] = +58393;
    kCosSinTable90[28] = +57865;
    kCosSinTable90[29] = +57319;
    kCosSinTable90[30] = +56756;
    kCosSinTable90[31] = +56175;
    kCosSinTable90[32] = +55578;
    kCosSinTable90[33] = +54963;
    kCosSinTable90[34] = +54332;
    kCosSinTable90[35] = +53684;
    kCosSinTable90[36] = +53020;
    kCosSinTable90[37] = +52339;
    kCosSinTable90[38] = +51643;
    kCosSinTable90[39] = +50931;
    kCosSinTable90[40] = +50203;
    kCosSinTable90[41] = +49461;
    kCosSinTable90[42] = +48703;
    kCosSinTable90[43] = +47930;
    kCosSinTable90[44] = +47143;
    kCosSinTable90[45] = +46341;
    kCosSinTable90[46] = +45525;
    kCosSinTable90[47] = +44695;
    kCosSinTable90[48] = +43852;
    kCosSinTable90[49] = +42995;
    kCosSinTable90[50] = +42126;
    kCosSinTable90[51] = +41243;
    kCosSinTable90[52] = +40348;
    kCosSinTable90[53] = +39441;
    kCosSinTable90[54] = +38521;
    kCosSinTable90[55] = +37590;
    kCosSinTable90[56] = +36647;
    kCosSinTable90[57] = +35693;
    kCosSinTable90[58] = +34729;
    kCosSinTable90[59] = +33754;
    kCosSinTable90[60] = +32768;
    kCosSinTable90[61] = +31772;
    kCosSinTable90[62] = +30767;
    kCosSinTable90[63] = +29753;
    kCosSinTable90[64] = +28729;
    kCosSinTable90[65] = +27697;
    kCosSinTable90[66] = +26656;
    kCosSinTable90[67] = +25607;
    kCosSinTable90[68] = +24550;
    kCosSinTable90[69] = +23486;
    kCosSinTable90[70] = +22415;
    kCosSinTable90[71] = +21336;
    kCosSinTable90[72] = +20252;
    kCosSinTable90[73] = +19161;
    kCosSinTable90[74] = +18064;
    kCosSinTable90[75] = +16962;
    kCosSinTable90[76] = +15855;
    kCosSinTable90[77] = +14742;
    kCosSinTable90[78] = +13626;
    kCosSinTable90[79] = +12505;
    kCosSinTable90[80] = +11380;
    kCosSinTable90[81] = +10252;
    kCosSinTable90[82] = +9121;
    kCosSinTable90[83] = +7987;
    kCosSinTable90[84] = +6850;
    kCosSinTable90[85] = +5712;
    kCosSinTable90[86] = +4572;
    kCosSinTable90[87] = +3430;
    kCosSinTable90[88] = +2287;
    kCosSinTable90[89] = +1144;
  }

    public static int fromInt (int b)
    { return b << 16; }

    /**
     * This is an arithmetic shift, so negative values round toward minus infinity: toInt(-32768)
     * is -1.
     */
    public static int toInt (int f)
    { return f >> 16; }

    public static int getFraction (int f)
    { return ( f & 0xffff ); }
    
    /**
     * Example: fromReal(2, 1, 2) is 131072 + 32768 = 163840, which is 2.5.
     */
    public static int fromReal (int whole, int numer, int denom)
    {
      return (fromInt(whole) + divide (numer, denom));
    }


    public static int abs (int num)
    {
      if (num < 0) return -num;
      else return num;
    }

    /**
     * Does long division on the magnitudes: z is the weight of the current quotient bit, starting
     * at 1.0 (65536) and halving over 17 rounds, so two plain ints or two 16.16 values both give a
     * 16.16 quotient. Example divide(1, 2): round 0 shifts a to 2, and round 1 subtracts once and
     * adds 32768, giving 0.5. A zero numerator or divisor returns 0.
     */
    public static int divide (int a, int b)
    {
      int c = 0;
      int d = 0;
      int z = 65536;
      if (a < 0)
      {
        d ^= 1;
        a = -a;
      }

      if (b < 0)
      {
        d ^= 1;
        b = -b;
      }

      if (b == 0 || a == 0)
      { return 0; }

      for (int i = 0; i < 17; i++)
      {
        // The a < 0 test catches a remainder whose left shift overflowed into the sign bit; such a
        // remainder is still larger than b, so subtraction continues.
        while ((a >= b || a < 0) && z != 0 && a != 0)
        { // Calculate: a - b
          a = a - b;
          c = c + z;
        }

        a = (a << 1);
        z = (z >> 1);
      }

      // d is 0 or 1, so -d*c just negates the magnitude.
      if (d==0) return c;
      else return -d*c;
    }

    public static int add (int a, int b)
    { return a + b; }

    public static int subtract (int a, int b)
    { return a - b; }

    /**
     * Splits each magnitude into a 16-bit integer half and a 16-bit fraction half, then sums the
     * four partial products, with the integer product shifted up and the fraction product shifted
     * down. Example: 0.5 * 2.0 leaves only the cross term 32768 * 2 = 65536, which is 1.0.
     */
    public static int multiply (int a, int b)
    {
      int x = 0;

      if (a < 0)
      {
        x ^= 1;
        a = -a;
      }

      if (b < 0)
      {
        x ^= 1;
        b = -b;
      }

      int c = (a >> 16) & 0xffff;
      int d =  a        & 0xffff;
      int e = (b >> 16) & 0xffff;
      int f =  b        & 0xffff;

      int ac = c * e;
      int bd = d * f;
      int ad = c * f;
      int bc = d * e;

      // The mask after bd >> 16 keeps the high bits correct even when d*f exceeds
      // Integer.MAX_VALUE and wraps negative.
      int result =  ( (ac << 16) & 0xffff0000) +
                    ad +
                    bc +
                    ( bd >> 16 & 0x0000ffff);

      if (x==0) return result;
      else return -x*result;

    }

  /**
   * theta is in 16.16 degrees, and its fraction blends the two neighbouring whole-degree values
   * linearly. Example at 30.5 degrees: sin(30) is 32768 and sin(31) is 33754; their difference of
   * 986 times 32768 gives 493, so the result is 33261.
   */
  public static int sinf (int theta)
  {
    return sin(toInt(theta)) +
      multiply(add(-sin(toInt(theta)),
                   sin(toInt((theta+fromInt(1))))),
               getFraction(theta));
  }

  public static int cosf (int theta)
  {
    return cos(toInt(theta)) +
      multiply(add(-cos(toInt(theta)),
                   cos(toInt((theta+fromInt(1))))),
               getFraction(theta));
  }

  /**
   * theta is in whole degrees; the table is read mirrored around 90 and negated past 180. A
   * negative theta keeps a negative remainder, matches no branch and returns 0.
   */
  public static int sin (int theta)
  {
    int retval = 0;
    theta %= 360;
    if (theta >= 0 && theta < 90)
    {
      retval = kCosSinTable90[90-theta];
    }
    else if (theta >= 90 && theta < 180)
    {
      retval = kCosSinTable90[theta-90];
    }
    else if (theta >= 180 && theta < 270)
    {
      retval = -kCosSinTable90[270-theta];
    }
    else if (theta >= 270 && theta <= 359)
    {
      retval = -kCosSinTable90[theta-270];
    }
    return retval;
  }

  /**
   * Reads the same table forward for 0 to 89 and mirrored or negated in the other quadrants; 360
   * and its multiples reduce to 0 and return FIXED_ONE.
   */
  public static int cos (int theta)
  {
    int retval = 0;
    theta %= 360;
    if (theta >= 0 && theta < 90)
    {
      retval = kCosSinTable90[theta];
    }
    else if (theta >= 90 && theta < 180)
    {
      retval = -kCosSinTable90[180-theta];
    }
    else if (theta >= 180 && theta < 270)
    {
      retval = -kCosSinTable90[theta-180];
    }
    else if (theta >= 270 && theta <= 359)
    {
      retval = kCosSinTable90[90-(theta-270)];
    }
    return retval;
  }

/**
 * Calculate the Square Root using fixed point arithmetic with the a
 * modified Newton's Square Root of A Function:
 *
 * f(x) = x^2 - 'a'
 * f'(x) = 2x
 *
 * x1 = x0 - (x0^2 - 'a') / 2x0
 *    = 0.5 * [ x0 + ('a' / x0 ) ]
 *
 * When to stop approximating is after seven successive approximations
 * or when two successive approximations are the same.
 */
  public static int sqrt (int a)
  {
    // Negative input is rejected with a NullPointerException.
    if (a < 0) throw new NullPointerException();

    int last_r;
    // The first guess is half the input; for zero it is 0, divide(0, 0) returns 0, and the loop
    // stops at once.
    int r = (a >> 1);

    int binary_search_guard = 0;

    while (binary_search_guard < 7)
    {
      last_r = r;
      // Example with 4.0 (262144): the guess 131072 makes divide return 131072, the average stays
      // 131072, and the loop ends with 2.0.
      r = (r + (divide(a, r))) >> 1;
      if (r == last_r) break;
      ++binary_search_guard;
    }     
    return r;
  }

  /**
   * Unlike testSqrt this is an instance method; it prints the degree, sin and cos for 0 to 359,
   * separated by tabs.
   */
  public void testCosSin()
  {
    for (int i = 0; i < 360; ++i)
    {
      DEBUG.p(new StringBuffer().append(i).append('\t').append(sin(i)).append('\t').append(cos(i)).toString());
    }
  } 

  public static void testSqrt()
  {
    for (int i=0; i<256; ++i)
    {
      int FixedI = Fixed.fromInt(i);
      int SquaredI = Fixed.sqrt(FixedI);
      
      DEBUG.p(new StringBuffer().append("Sqrt of ").append(i).append(" was ").append(SquaredI).append(" square is ").append(Fixed.multiply(SquaredI,SquaredI)).toString());
    }
  }
}
