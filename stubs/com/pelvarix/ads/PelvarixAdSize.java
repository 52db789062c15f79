// Stand-in for the Pelvarix SDK's banner sizes (not part of this tree).
package com.pelvarix.ads;

public enum PelvarixAdSize {
    SMART_BANNER
}
