/*
 * Tests the edge filters of GraphModificationFunctions on graphs made of isolated alpha–beta
 * edges. Every edge gets its own new pair of vertices. It is therefore identified by the string
 * alpha occupancy/beta occupancy:weight, which edge returns and kept rebuilds from whatever edges
 * survive.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;
import org.junit.jupiter.api.Test;

class GraphModificationFunctionsTest {
    private final SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph = new SimpleWeightedGraph<>(DefaultWeightedEdge.class);
    private int labels = 0;

    /**
     * Puts the sequence in wells 0 to occupancy - 1, one read each; the counter keeps labels and
     * sequences distinct.
     */
    private Vertex vertex(SequenceType type, int occupancy) {
        Map<Integer, Integer> wells = new HashMap<>();
        for (int w = 0; w < occupancy; w++) {
            wells.put(w, 1);
        }
        Vertex v = new Vertex(type, type.name() + labels, labels++, wells);
        graph.addVertex(v);
        return v;
    }

    /** An edge of the given weight between a new alpha and a new beta of the given occupancies. */
    private String edge(int alphaOccupancy, int betaOccupancy, int weight) {
        Vertex alpha = vertex(SequenceType.CDR3_ALPHA, alphaOccupancy);
        graph.setEdgeWeight(graph.addEdge(alpha, vertex(SequenceType.CDR3_BETA, betaOccupancy)), weight);
        return alphaOccupancy + "/" + betaOccupancy + ":" + weight;
    }

    private Set<String> kept() {
        return graph.edgeSet().stream().map(e -> graph.getEdgeSource(e).getOccupancy() + "/"
                + graph.getEdgeTarget(e).getOccupancy() + ":" + (int) graph.getEdgeWeight(e)).collect(Collectors.toSet());
    }

    @Test
    void overlapThresholdsKeepBothBounds() {
        List<String> edges = List.of(edge(20, 20, 1), edge(20, 20, 2), edge(20, 20, 10), edge(20, 20, 11));
        // Both bounds are inclusive: weights 2 and 10 stay while 1 and 11 go, and the returned map
        // lets addRemovedEdges put all four back.
        Map<DefaultWeightedEdge, Vertex[]> removed = GraphModificationFunctions.filterByOverlapThresholds(graph, 2, 10, true);
        assertEquals(Set.of(edges.get(1), edges.get(2)), kept());
        GraphModificationFunctions.addRemovedEdges(graph, removed);
        assertEquals(Set.copyOf(edges), kept());
    }

    @Test
    void occupancyDifferenceUpToTheMaximumIsKept() {
        String equal = edge(7, 7, 3);
        String sixApart = edge(10, 4, 3);
        GraphModificationFunctions.filterByRelativeOccupancy(graph, 6, false);
        assertEquals(Set.of(equal, sixApart), kept());
        // The 10/4 edge differs by 6, so it is kept at a maximum of 6 and dropped at 0; the 7/7
        // edge differs by 0.
        GraphModificationFunctions.filterByRelativeOccupancy(graph, 0, false);
        assertEquals(Set.of(equal), kept());
    }

    @Test
    void overlapPercentIsMetByBothSequences() {
        String exactly = edge(8, 10, 6);  // 75% and 60%
        edge(10, 8, 5);                   // 50% of the alpha's wells
        // At 60 the second edge fails on its alpha's 50%, even though its beta sees 5/8 = 62.5%.
        // At 61 the first edge fails on its beta's 60%.
        GraphModificationFunctions.filterByOverlapPercent(graph, 60, false);
        assertEquals(Set.of(exactly), kept());
        GraphModificationFunctions.filterByOverlapPercent(graph, 61, false);
        assertEquals(Set.of(), kept());
    }
}
