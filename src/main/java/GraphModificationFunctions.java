import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;

/**
 * Static helpers that prune a graph's edges in place. The removed edges can be returned so they
 * can be restored later.
 */
public interface GraphModificationFunctions {

    /**
     * Remove each edge whose weight exceeds high or is less than low.
     *
     * @param graph     The graph being modified.
     * @param low       The minimum weight.
     * @param high      The maximum weight.
     * @param saveEdges If true, saves removed edges.
     * @return A filled map of removed edges, or an empty one if saveEdges was false.
     */
    public static Map<DefaultWeightedEdge, Vertex[]> filterByOverlapThresholds(
            SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph,
            int low, int high, boolean saveEdges) {
        Map<DefaultWeightedEdge, Vertex[]> removedEdges = new HashMap<>();
        // Edges are collected here and removed only after the loop, because edgeSet() is backed by
        // the graph and must not change while it is being iterated.
        Set<DefaultWeightedEdge> edgesToRemove = new HashSet<>();
        // Both bounds keep their edges. With low 2 and high 10, weights 2 and 10 stay, while
        // weights 1 and 11 are removed.
        for (DefaultWeightedEdge e : graph.edgeSet()) {
            // Remove all edges whose weight is greater than high or less than low.
            // If saveEdges is true, save edges as we go so that we may recreate them all later.
            if (graph.getEdgeWeight(e) > high || graph.getEdgeWeight(e) < low) {
                if (saveEdges) {
                    Vertex[] vertices = {graph.getEdgeSource(e), graph.getEdgeTarget(e)};
                    removedEdges.put(e, vertices);
                }
                edgesToRemove.add(e);
            }
        }
        edgesToRemove.forEach(graph::removeEdge);
        return removedEdges;
    }

    /**
     * Remove each edge whose vertices' occupancies differ by more than maxOccupancyDifference.
     *
     * @param graph                 The graph being modified.
     * @param maxOccupancyDifference The largest occupancy difference at which an edge is kept.
     * @param saveEdges             If true, saves removed edges.
     * @return A filled map of removed edges, or an empty one if saveEdges was false.
     */
    public static Map<DefaultWeightedEdge, Vertex[]> filterByRelativeOccupancy(
            SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph,
            Integer maxOccupancyDifference, boolean saveEdges) {
        Map<DefaultWeightedEdge, Vertex[]> removedEdges = new HashMap<>();
        Set<DefaultWeightedEdge> edgesToRemove = new HashSet<>();
        for (DefaultWeightedEdge e : graph.edgeSet()) {
            // Remove all edges whose vertices' occupancies differ by more than maxOccupancyDifference.
            // If saveEdges is true, save edges as we go so that we may recreate them all later.
            Integer alphaOcc = graph.getEdgeSource(e).getOccupancy();
            Integer betaOcc = graph.getEdgeTarget(e).getOccupancy();
            // A difference equal to the threshold keeps the edge. Occupancies 10 and 4 differ by
            // 6, so the edge stays when maxOccupancyDifference is 6 but goes when it is 5.
            if (Math.abs(alphaOcc - betaOcc) > maxOccupancyDifference) {
                if (saveEdges) {
                    Vertex[] vertices = {graph.getEdgeSource(e), graph.getEdgeTarget(e)};
                    removedEdges.put(e, vertices);
                }
                edgesToRemove.add(e);
            }
        }
        edgesToRemove.forEach(graph::removeEdge);
        return removedEdges;
    }

    /**
     * Remove each edge whose weight divided by either of its vertices' occupancies is less than minOverlapPercent/100.
     *
     * @param graph             The graph being modified.
     * @param minOverlapPercent The minimum overlap percentage. An edge whose weight is less than this percent of either
     *                          of its vertices' occupancies will be removed.
     * @param saveEdges         If true, saves removed edges.
     * @return A filled map of removed edges, or an empty one if saveEdges was false.
     */
    public static Map<DefaultWeightedEdge, Vertex[]> filterByOverlapPercent(
            SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph,
            Integer minOverlapPercent, boolean saveEdges) {
        Map<DefaultWeightedEdge, Vertex[]> removedEdges = new HashMap<>();
        Set<DefaultWeightedEdge> edgesToRemove = new HashSet<>();
        for (DefaultWeightedEdge e : graph.edgeSet()) {
            // Remove all edges whose relative weight is less than minOverlapPercent.
            // If saveEdges is true, save edges as we go so that we may recreate them all later.
            Integer alphaOcc = graph.getEdgeSource(e).getOccupancy();
            Integer betaOcc = graph.getEdgeTarget(e).getOccupancy();
            double weight = graph.getEdgeWeight(e);
            // Example: an edge of weight 6 between occupancies 8 and 10, with minOverlapPercent
            // 70, gives ratios 0.75 and 0.6. Since 0.6 < 0.7, the edge is removed.
            double min = minOverlapPercent / 100.0; // We're working with a percent, so get the decimal value.
            // The division is done in double, so a zero occupancy yields Infinity or NaN instead
            // of throwing. Both compare false, so the edge is kept.
            if (weight / alphaOcc < min || weight / betaOcc < min) {
                if (saveEdges) {
                    Vertex[] vertices = {graph.getEdgeSource(e), graph.getEdgeTarget(e)};
                    removedEdges.put(e, vertices);
                }
                edgesToRemove.add(e);
            }
        }
        edgesToRemove.forEach(graph::removeEdge);
        return removedEdges;
    }

    /**
     * Filter each edge whose vertices have read counts that differ by at least a given threshold.
     * If saveEdges is true, such edges are removed; otherwise their weight is set to zero.
     *
     * @param graph     The graph being modified.
     * @param threshold The read count difference at which an edge is filtered.
     * @param saveEdges If true, removes the filtered edges and returns them.
     * @return The removed edges with their weights, or an empty map if saveEdges was false.
     */
    public static Map<Vertex[], Integer> filterByRelativeReadCount(
            SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph, Integer threshold, boolean saveEdges) {
        // Keys are new arrays, which hash by identity, so each filtered edge gets its own entry.
        // This map's type differs from what addRemovedEdges accepts.
        Map<Vertex[], Integer> removedEdges = new HashMap<>();
        for (DefaultWeightedEdge e : graph.edgeSet()) {
            // Filter all edges whose total read counts differ by at least threshold.
            Integer alphaReadCount = graph.getEdgeSource(e).getReadCount();
            Integer betaReadCount = graph.getEdgeTarget(e).getReadCount();
            // true means the edge is kept unchanged.
            Boolean passes = RelativeReadCountFilterFunction(threshold, alphaReadCount, betaReadCount);
            if (!passes) {
                if (saveEdges) {
                    // If saveEdges is true, save edges as we go so that we may recreate them later.
                    Vertex source = graph.getEdgeSource(e);
                    Vertex target = graph.getEdgeTarget(e);
                    // The weight is truncated, so 3.7 is stored as 3.
                    Integer intWeight = (int) graph.getEdgeWeight(e);
                    Vertex[] edge = {source, target};
                    removedEdges.put(edge, intWeight);
                } else {
                    // If saveEdges is false, just set weight to zero.
                    graph.setEdgeWeight(e, 0.0);
                }
            }
        }
        // Without saveEdges, filtered edges stay in the graph with weight 0. Changing a weight
        // does not alter edgeSet(), so it is allowed inside the loop, whereas removals must wait
        // until the loop ends.
        if (saveEdges) {
            // If we want to return the removed edges.
            for (Vertex[] edge : removedEdges.keySet()) {
                graph.removeEdge(edge[0], edge[1]);
            }
        }
        return removedEdges;
    }

    /**
     * Logical predicate to determine whether the absolute value of alphaReadCount - betaReadCount is less than threshold.
     *
     * @param threshold      The bound on the difference of alphaReadCount and betaReadCount.
     * @param alphaReadCount Read count of an edge's source vertex.
     * @param betaReadCount  Read count of an edge's target vertex.
     * @return True if |alphaReadCount - betaReadCount| < threshold, false otherwise.
     */
    static Boolean RelativeReadCountFilterFunction(Integer threshold, Integer alphaReadCount,
                                                   Integer betaReadCount) {
        // Example with threshold 5: read counts 12 and 8 differ by 4 and pass, while 12 and 7
        // differ by 5 and fail.
        return Math.abs(alphaReadCount - betaReadCount) < threshold;
    }

    /**
     * Add a Map of edges to a graph. Useful if edges were removed and now being added back in.
     *
     * @param graph        The graph being added to.
     * @param removedEdges The edges to be added.
     */
    public static void addRemovedEdges(SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph,
                                       Map<DefaultWeightedEdge, Vertex[]> removedEdges) {
        for (DefaultWeightedEdge edge : removedEdges.keySet()) {
            Vertex[] vertices = removedEdges.get(edge);
            // This re-adds the same edge objects, so both vertices must still be in the graph.
            graph.addEdge(vertices[0], vertices[1], edge);
        }
    }

}
