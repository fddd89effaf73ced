/*
 * Drives Simulator.makeCDR3Graph on a fixed three-cell sample and a four-well plate, where every
 * overlap and read count can be worked out by hand, then round-trips the graph file. It also runs
 * Simulator.matchCDR3s on a hand-built graph whose maximum matching differs from the greedy one.
 * bySequence and weight look vertices up by sequence, and a missing edge counts as weight 0. The
 * matching tests choose the algorithm through static BiGpairSEQ setters, so each call sees
 * whatever setting was left before it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimulatorTest {
    private static final String[] CELL1 = {"a1", "b1", "c1", "d1"};
    private static final String[] CELL2 = {"a2", "b2", "c2", "d1"};
    private static final String[] CELL3 = {"a3", "b3", "c1", "d2"};
    /**
     * Column 0 is the alpha CDR3 and column 1 the beta; cells 1 and 2 share d1, and cells 1 and 3
     * share c1.
     */
    private final CellSample cells = new CellSample(new ArrayList<>(List.of(CELL1, CELL2, CELL3)), 2);
    // well 2 lost the alpha of cell 1; well 3 holds cell 3 twice
    private final Plate plate = new Plate("cells", 4, new Integer[]{2}, 0.1, DistributionType.POISSON, 1.0, List.of(
            List.of(CELL1, CELL2), List.of(CELL1, CELL3), List.of(new String[]{"", "b1", "c1", "d1"}, CELL2),
            List.of(CELL3, CELL3)));

    private static Map<String, Vertex> bySequence(GraphWithMapData data) {
        Set<Vertex> vertices = ((SimpleWeightedGraph<Vertex, DefaultWeightedEdge>) data.getGraph()).vertexSet();
        return vertices.stream().collect(Collectors.toMap(Vertex::getSequence, v -> v));
    }

    private static double weight(GraphWithMapData data, String alpha, String beta) {
        SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph = data.getGraph();
        Map<String, Vertex> v = bySequence(data);
        DefaultWeightedEdge e = graph.getEdge(v.get(alpha), v.get(beta));
        return e == null ? 0 : graph.getEdgeWeight(e);
    }

    @Test
    void edgeWeightsAreTheWellsEachAlphaAndBetaShare() {
        GraphWithMapData data = Simulator.makeCDR3Graph(cells, plate, 1, 0.0, 0.0, 0.0, false);
        // a1 is in wells 0 and 1, having been lost from well 2, and b1 in wells 0, 1 and 2, so
        // they share 2. a3 and b3 share wells 1 and 3, and the doubled cell 3 in well 3 still
        // counts that well once.
        double[][] shared = {{2, 1, 1}, {2, 2, 0}, {1, 0, 2}};
        for (int a = 0; a < 3; a++) {
            for (int b = 0; b < 3; b++) {
                assertEquals(shared[a][b], weight(data, "a" + (a + 1), "b" + (b + 1)), "a" + (a + 1) + "-b" + (b + 1));
            }
        }
        SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph = data.getGraph();
        for (DefaultWeightedEdge e : graph.edgeSet()) {
            // Every edge starts at its alpha, so callers can take the source as the alpha.
            assertEquals(SequenceType.CDR3_ALPHA, graph.getEdgeSource(e).getType());
        }
        assertEquals("b1", data.getDistCellsMapAlphaKey().get("a1"));
        assertEquals(4, data.getNumWells());
    }

    @Test
    void readDepthWithoutErrorsReadsExactlyTheSequencesInTheWells() {
        Map<String, Vertex> depth1 = bySequence(Simulator.makeCDR3Graph(cells, plate, 1, 0.0, 0.0, 0.0, false));
        assertEquals(Set.of("a1", "a2", "a3", "b1", "b2", "b3"), depth1.keySet());
        assertEquals(Map.of(0, 1, 1, 1), depth1.get("a1").getWellOccupancies());

        Map<String, Vertex> depth3 = bySequence(Simulator.makeCDR3Graph(cells, plate, 3, 0.0, 0.0, 0.0, false));
        // Well 3 holds cell 3 twice, so at depth 3 a3 is read 6 times there and 3 times in well 1,
        // 9 in all.
        assertEquals(Map.of(1, 3, 3, 6), depth3.get("a3").getWellOccupancies());
        assertEquals(9, depth3.get("a3").getReadCount());
        assertEquals(3, depth3.get("b1").getOccupancy());
    }

    @Test
    void misreadsFollowTheCollisionRates() {
        // every read a misread, none repeated or real: each read is a new spurious sequence
        Map<String, Vertex> spurious = bySequence(Simulator.makeCDR3Graph(cells, plate, 2, 1.0, 0.0, 0.0, false));
        // The wells hold 4, 4, 3 and 4 non-empty CDR3s, 15 in all; at depth 2 that is 30 reads,
        // each one a distinct misread.
        assertEquals(30, spurious.size());
        assertTrue(spurious.keySet().stream().noneMatch(s -> s.matches("[ab][123]")));
        // every misread after the first repeats it: one spurious sequence per real one
        Map<String, Vertex> repeated = bySequence(Simulator.makeCDR3Graph(cells, plate, 2, 1.0, 1.0, 0.0, false));
        assertEquals(6, repeated.size());
        // a3 occurs three times on the plate and is read twice each time, and every one of those
        // reads became the misread a3*1.
        assertEquals(6, repeated.get("a3*1").getReadCount());
        // every misread another real sequence of its chain
        GraphWithMapData real = Simulator.makeCDR3Graph(cells, plate, 2, 1.0, 0.0, 1.0, false);
        assertTrue(Set.of("a1", "a2", "a3", "b1", "b2", "b3").containsAll(bySequence(real).keySet()));
        assertNotEquals(0, real.getAlphaCount());
    }

    @Test
    void graphDataFileReadsBackTheSameGraphAndData(@TempDir Path dir) throws IOException {
        GraphWithMapData data = Simulator.makeCDR3Graph(cells, plate, 2, 0.0, 0.0, 0.0, false);
        String file = dir.resolve("graph").toString();
        new GraphDataObjectWriter(file, data, false).writeDataToFile();
        GraphWithMapData read = new GraphDataObjectReader(file, false).getData();
        assertEquals(data.getGraph().edgeSet().size(), read.getGraph().edgeSet().size());
        // At depth 2 the a3-b3 overlap stays at 2 wells, while a1's read counts double to 2 per
        // well.
        assertEquals(2.0, weight(read, "a3", "b3"));
        assertEquals(Map.of(0, 2, 1, 2), bySequence(read).get("a1").getWellOccupancies());
        assertEquals(data.getDistCellsMapAlphaKey(), read.getDistCellsMapAlphaKey());
        assertEquals(2, read.getReadDepth());
        assertEquals(0.1, read.getDropoutRate());
    }

    /**
     * Alphas A1 (4 wells) and A2 (5 wells), betas B1 (4), B2 (4), B3 (10). Edges A1-B1 5, A1-B2 4,
     * A2-B1 4, A2-B3 1: the maximum weight 8 takes A1-B2 and A2-B1; greedy would take A1-B1. The
     * sample pairs A1 with B2 and A2 with B3.
     */
    static GraphWithMapData handBuiltGraph() {
        SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph = new SimpleWeightedGraph<>(DefaultWeightedEdge.class);
        int[] occupancies = {4, 5, 4, 4, 10};
        String[] names = {"A1", "A2", "B1", "B2", "B3"};
        Vertex[] v = new Vertex[5];
        for (int i = 0; i < 5; i++) {
            Map<Integer, Integer> wells = new HashMap<>();
            for (int w = 0; w < occupancies[i]; w++) {
                wells.put(w, 1);
            }
            v[i] = new Vertex(i < 2 ? SequenceType.CDR3_ALPHA : SequenceType.CDR3_BETA, names[i], i, wells);
            graph.addVertex(v[i]);
        }
        int[][] edges = {{0, 2, 5}, {0, 3, 4}, {1, 2, 4}, {1, 4, 1}};
        for (int[] e : edges) {
            graph.setEdgeWeight(graph.addEdge(v[e[0]], v[e[1]]), e[2]);
        }
        return new GraphWithMapData(graph, 24, new Integer[]{5}, Map.of("A1", "B2", "A2", "B3"), 2, 3, 0.0, 1, 0.0,
                0.0, 0.0, Duration.ZERO);
    }

    @Test
    void matchingScoresPairsAgainstTheSampleAndPutsFilteredEdgesBack() {
        GraphWithMapData data = handBuiltGraph();
        BiGpairSEQ.setHungarianAlgorithm();
        // Thresholds of 1 to 24 with no occupancy or percent limit keep every edge. The final true
        // adds a seventh column, the p-value, which the six-column rows of the later call lack.
        MatchingResult result = Simulator.matchCDR3s(data, "graph", 1, 24, Integer.MAX_VALUE, 0, false, true);
        assertEquals(1, result.getCorrectPairingCount());
        // A1-B2 matches the sample and A2-B1 does not, since the sample pairs A2 with B3.
        assertEquals(1, result.getIncorrectPairingCount());
        assertEquals(0.5, result.getPairingErrorRate());
        assertEquals(1.0, result.getPairingAttemptRate());
        assertEquals("8.0", result.getMetadata().get("matching weight"));
        // A1-B2 share all 4 of their wells out of 24: 1 / C(24, 4)
        List<String> a1 = result.getAllResults().stream().filter(r -> r.get(0).equals("A1")).findFirst().get();
        // The columns are the alpha, its occupancy, the beta, its occupancy, the shared wells, and
        // whether the sample pairs the two; C(24, 4) = 24·23·22·21 / 24 = 10626.
        assertEquals(List.of("A1", "4", "B2", "4", "4", "true"), a1.subList(0, 6));
        assertEquals(1.0 / 10626, Double.parseDouble(a1.get(6)), 1e-12);

        // thresholds 5..5 leave only A1-B1; the other three edges come back afterwards
        result = Simulator.matchCDR3s(data, "graph", 5, 5, Integer.MAX_VALUE, 0, false, false);
        // A1-B1 is scored false because the sample pairs A1 with B2.
        assertEquals(List.of(List.of("A1", "4", "B1", "4", "5", "false")), result.getAllResults());
        assertEquals(4, data.getGraph().edgeSet().size());
    }

    @Test
    void eachAlgorithmReachesTheMaximumWeight() {
        GraphWithMapData data = handBuiltGraph();
        // The steps run in list order. The pairing-heap step does not call setHungarianAlgorithm
        // itself, so it runs after the step that did.
        List<Runnable> settings = List.of(() -> {
            BiGpairSEQ.setHungarianAlgorithm();
            BiGpairSEQ.setFibonacciHeap();
        }, BiGpairSEQ::setPairingHeap, BiGpairSEQ::setAuctionAlgorithm);
        for (Runnable setting : settings) {
            setting.run();
            MatchingResult result = Simulator.matchCDR3s(data, "graph", 1, 24, Integer.MAX_VALUE, 0, false, false);
            // The algorithm metadata labels a failing run.
            assertEquals("8.0", result.getMetadata().get("matching weight"), result.getMetadata().get("algorithm"));
        }
    }
}
