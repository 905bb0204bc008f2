/*
 * Adds up bytes as unsigned values into a running long, and callers keep only the low 8 bits; for
 * example, FF and 02 sum to 0x101, giving 0x01.
 */
package com.draratro.evc.app.launcher.service;

import java.util.zip.Checksum;

public class SumChecksum implements Checksum
{
    private long sum;

    @Override
    public long getValue()
    {
        return sum;
    }

    @Override
    public void reset()
    {
        sum = 0L;
    }

    @Override
    public void update(int b)
    {
        // Masking makes a byte of -1 add 255, not -1.
        sum += (b & 0xFFl);
    }

    @Override
    public void update(byte[] b, int off, int len)
    {
        for(int i=0; i < len; ++i)
        {
            update((int)b[i + off]);
        }
    }

}
