/**
 * The chain a graph vertex's sequence belongs to. Alphas and betas form the two sides of the
 * bipartite graph.
 */
public enum SequenceType {
    CDR3_ALPHA,
    CDR3_BETA
}
