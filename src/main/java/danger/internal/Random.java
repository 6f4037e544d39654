/*
 * Produces pseudo-random ints from a multiplicative congruential step with a 128-entry shuffle
 * table. The seed state mSeed, the table iv and the last output iy carry over between calls.
 */
package danger.internal;

import danger.system.Hardware;

/* This class implements a simple random-number generator
 * (a multiplicative congruential generator with a shuffle table).
 * Currently provides only the ability to generate a pseudo-random sequence of integers.
 */
public class Random
{
    public void setSeed(int seed)
    {
        seedGenerator(seed);
    }

    public int next()
    {
        return next(Integer.MAX_VALUE);
    }


    public int next(int maxPlusOne)
    {
        int k;
        k = mSeed / IQ;
        // Splitting mSeed by IQ keeps the product within int range, since IM = IA*IQ + IR.
        mSeed = IA * (mSeed - k * IQ) - IR * k;
        if (mSeed < 0) mSeed += IM;
        // '-' binds tighter than '&', so this is iy & 127, an index into iv.
        int j = iy & NTAB -1;
        iy = iv[j];
        iv[j] = mSeed;
        return iy % maxPlusOne;
    }

    public int next(int maxPlusOne, int minBounds)
    {
        if (maxPlusOne > minBounds)
        {
            // The bounds are taken in either order, and both ends are reachable: next(10, 3)
            // returns next(8) + 3, which lies in 3 through 10.
            return next(maxPlusOne + 1 -minBounds) + minBounds;
        }
        return next(minBounds + 1 -maxPlusOne) + maxPlusOne;
    }

    int[] iv = new int[NTAB];
    int mSeed, iy;

    final static int IA = 16807;
    final static int IM = 2147483647;
    final static int IQ = 127773;
    final static int IR=2836;

    final static int NTAB = 128;

    final static int MASK = 123459876;

    int randomSeed()
    {
        mSeed += Hardware.getDate();
        mSeed <<= 16;
        mSeed += Hardware.getDate();
        mSeed &= 0x7ffffff;

        return mSeed;
    }

    void seedGenerator(int seed)
    {
        mSeed = (-seed);
        if (-mSeed < 1)
        {
            mSeed = 1;
        }
        else
        {
            mSeed = -mSeed;
        }

        // These 136 steps discard the first 8 values, then fill iv from index 127 down to 0.
        for (int i = NTAB + 7; i >= 0; i--)
        {
            int k = mSeed/IQ;
            mSeed = IA * (mSeed - k * IQ) - IR * k;
            if (mSeed < 0)
            {
                mSeed += IM;
            }
            if (i < NTAB) iv[i] = mSeed;
        }

        iy = iv[0];
    }


    public Random()
    {
        seedGenerator(randomSeed());
    }

    public Random(int seed)
    {
        seedGenerator(seed);
    }

}
