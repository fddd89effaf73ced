/**
 * Priority queue heap choice for the Hungarian algorithm; BiGpairSEQ holds the active one,
 * defaulting to PAIRING.
 */
public enum HeapType {
    FIBONACCI,
    PAIRING
}
