/**
 * Enumerates the matching algorithms a user can select for a run.
 */
public enum AlgorithmType {
    HUNGARIAN,
    AUCTION,
    INTEGER_WEIGHT_SCALING
}
