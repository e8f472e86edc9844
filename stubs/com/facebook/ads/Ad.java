/*
 * A plain stand-in for the Audience Network ad SDK, which loads its code from a dex at run time
 * and cannot run on the JVM. It holds only what PhotoShareActivity calls and shows no real ad.
 */
package com.facebook.ads;

public interface Ad {
}
