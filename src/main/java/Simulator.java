import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.jgrapht.alg.interfaces.MatchingAlgorithm;
import org.jgrapht.alg.matching.MaximumWeightBipartiteMatching;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;
import org.jheaps.AddressableHeap;
import org.jheaps.tree.FibonacciHeap;
import org.jheaps.tree.PairingHeap;

/**
 * The two simulation steps: reading a sample plate into the alpha/beta well-overlap graph, and
 * matching alphas to betas on that graph, scoring each pair against the cell sample.
 */
public class Simulator {

    /**
     * Read every alpha and beta CDR3 left in each well readDepth times and build the bipartite
     * graph: a vertex per distinct sequence read, and an edge from each alpha to each beta read in
     * a common well, weighted by the number of wells they share.
     *
     * @param readErrorRate             probability that a read is a misread
     * @param errorCollisionRate        probability that a misread repeats an earlier misread of the same sequence
     * @param realSequenceCollisionRate probability that a new misread is another real sequence of the same chain
     */
    public static GraphWithMapData makeCDR3Graph(CellSample cells, Plate plate, int readDepth, double readErrorRate,
                                                 double errorCollisionRate, double realSequenceCollisionRate,
                                                 boolean verbose) {
        Instant start = Instant.now();
        List<String[]> distinctCells = cells.getCells();
        Map<String, String> distCellsMapAlphaKey = new HashMap<>();
        for (String[] cell : distinctCells) {
            distCellsMapAlphaKey.put(cell[0], cell[1]);
        }

        // Index 0 is the alpha chain and 1 the beta chain, as in a cell [cdr3a, cdr3b, cdr1a, cdr1b].
        // For each chain: sequence read -> (well -> read count), and real sequence -> its misreads so far.
        List<Map<String, Map<Integer, Integer>>> wellReads = List.of(new LinkedHashMap<>(), new LinkedHashMap<>());
        List<Map<String, List<String>>> misreads = List.of(new HashMap<>(), new HashMap<>());
        if (verbose) {
            System.out.println("Simulating sequence reads of the sample plate");
        }
        List<List<String[]>> wells = plate.getWells();
        for (int w = 0; w < wells.size(); w++) {
            for (String[] cell : wells.get(w)) {
                for (int chain = 0; chain < 2; chain++) {
                    if (cell[chain].isEmpty()) { // lost to dropout
                        continue;
                    }
                    for (int r = 0; r < readDepth; r++) {
                        String read = readSequence(cell[chain], chain, distinctCells, misreads.get(chain),
                                readErrorRate, errorCollisionRate, realSequenceCollisionRate);
                        wellReads.get(chain).computeIfAbsent(read, k -> new TreeMap<>()).merge(w, 1, Integer::sum);
                    }
                }
            }
        }

        if (verbose) {
            System.out.println("Building alpha/beta overlap graph");
        }
        SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph = new SimpleWeightedGraph<>(DefaultWeightedEdge.class);
        // wellVertices.get(chain).get(w) holds the vertices of that chain read in well w
        List<List<List<Vertex>>> wellVertices = List.of(new ArrayList<>(), new ArrayList<>());
        int label = 0;
        for (int chain = 0; chain < 2; chain++) {
            for (int w = 0; w < wells.size(); w++) {
                wellVertices.get(chain).add(new ArrayList<>());
            }
            SequenceType type = chain == 0 ? SequenceType.CDR3_ALPHA : SequenceType.CDR3_BETA;
            for (Map.Entry<String, Map<Integer, Integer>> entry : wellReads.get(chain).entrySet()) {
                Vertex v = new Vertex(type, entry.getKey(), label++, entry.getValue());
                graph.addVertex(v);
                for (Integer w : entry.getValue().keySet()) {
                    wellVertices.get(chain).get(w).add(v);
                }
            }
        }
        // Edges go from alpha (source) to beta (target); the filters and matchers rely on it.
        for (int w = 0; w < wells.size(); w++) {
            for (Vertex alpha : wellVertices.get(0).get(w)) {
                for (Vertex beta : wellVertices.get(1).get(w)) {
                    DefaultWeightedEdge e = graph.getEdge(alpha, beta);
                    if (e == null) {
                        graph.setEdgeWeight(graph.addEdge(alpha, beta), 1.0);
                    } else {
                        graph.setEdgeWeight(e, graph.getEdgeWeight(e) + 1.0);
                    }
                }
            }
        }

        Duration time = Duration.between(start, Instant.now());
        GraphWithMapData data = new GraphWithMapData(graph, plate.getNumWells(), plate.getPopulations(),
                distCellsMapAlphaKey, wellReads.get(0).size(), wellReads.get(1).size(), plate.getDropoutRate(),
                readDepth, readErrorRate, errorCollisionRate, realSequenceCollisionRate, time);
        data.setCellFilename(cells.getFilename());
        data.setCellSampleSize(cells.getCellCount());
        data.setPlateFilename(plate.getFilename());
        if (verbose) {
            System.out.println("Graph built: " + data.getAlphaCount() + " alphas, " + data.getBetaCount()
                    + " betas, " + graph.edgeSet().size() + " edges");
        }
        return data;
    }

    /**
     * Read a sequence once. A misread repeats one of the sequence's earlier misreads, or else is
     * another real sequence of the same chain or a new spurious sequence, which joins its misreads.
     */
    private static String readSequence(String sequence, int chain, List<String[]> distinctCells,
                                       Map<String, List<String>> misreads, double readErrorRate,
                                       double errorCollisionRate, double realSequenceCollisionRate) {
        Random rand = BiGpairSEQ.getRand();
        if (rand.nextDouble() >= readErrorRate) {
            return sequence;
        }
        List<String> earlier = misreads.computeIfAbsent(sequence, k -> new ArrayList<>());
        if (!earlier.isEmpty() && rand.nextDouble() < errorCollisionRate) {
            return earlier.get(rand.nextInt(earlier.size()));
        }
        String misread;
        if (distinctCells.size() > 1 && rand.nextDouble() < realSequenceCollisionRate) {
            do {
                misread = distinctCells.get(rand.nextInt(distinctCells.size()))[chain];
            } while (misread.equals(sequence));
        } else {
            misread = sequence + "*" + (earlier.size() + 1);
        }
        earlier.add(misread);
        return misread;
    }

    /**
     * Filter the graph, find a maximum weight matching of alphas to betas with the algorithm set in
     * BiGpairSEQ, and score each pair against the cell sample. The filtered edges are put back
     * afterwards, so a cached graph can be matched again.
     */
    public static MatchingResult matchCDR3s(GraphWithMapData data, String graphFilename, int lowThreshold,
                                            int highThreshold, int maxOccupancyDiff, int minOverlapPercent,
                                            boolean verbose, boolean calculatePValue) {
        Instant start = Instant.now();
        SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph = data.getGraph();
        if (verbose) {
            System.out.println("Filtering graph edges");
        }
        Map<DefaultWeightedEdge, Vertex[]> removedEdges =
                GraphModificationFunctions.filterByOverlapThresholds(graph, lowThreshold, highThreshold, true);
        removedEdges.putAll(GraphModificationFunctions.filterByRelativeOccupancy(graph, maxOccupancyDiff, true));
        removedEdges.putAll(GraphModificationFunctions.filterByOverlapPercent(graph, minOverlapPercent, true));

        Set<Vertex> alphas = new HashSet<>();
        Set<Vertex> betas = new HashSet<>();
        for (Vertex v : graph.vertexSet()) {
            (v.getType() == SequenceType.CDR3_ALPHA ? alphas : betas).add(v);
        }

        String algorithmName = BiGpairSEQ.getMatchingAlgorithmType().name();
        MatchingAlgorithm<Vertex, DefaultWeightedEdge> algorithm;
        switch (BiGpairSEQ.getMatchingAlgorithmType()) {
            case AUCTION:
                algorithm = new MaximumIntegerWeightBipartiteAuctionMatching<>(graph, alphas, betas);
                break;
            case INTEGER_WEIGHT_SCALING:
                algorithm = new MaximumIntegerWeightBipartiteMatching<>(graph, alphas, betas);
                break;
            default:
                Function<Comparator<BigDecimal>, AddressableHeap<BigDecimal, Vertex>> heap = PairingHeap::new;
                if (BiGpairSEQ.getPriorityQueueHeapType() == HeapType.FIBONACCI) {
                    heap = FibonacciHeap::new;
                }
                algorithmName += " with " + BiGpairSEQ.getPriorityQueueHeapType() + " heap";
                algorithm = new MaximumWeightBipartiteMatching<>(graph, alphas, betas, heap);
        }
        if (verbose) {
            System.out.println("Finding maximum weight matching: " + algorithmName);
        }
        MatchingAlgorithm.Matching<Vertex, DefaultWeightedEdge> matching = algorithm.getMatching();

        List<String> headers = new ArrayList<>(List.of("Alpha CDR3", "Alpha well count", "Beta CDR3",
                "Beta well count", "Overlap well count", "Matched correctly?"));
        if (calculatePValue) {
            headers.add("P-value");
        }
        List<List<String>> allResults = new ArrayList<>();
        int correctCount = 0;
        int incorrectCount = 0;
        for (DefaultWeightedEdge e : matching.getEdges()) {
            Vertex alpha = graph.getEdgeSource(e);
            Vertex beta = graph.getEdgeTarget(e);
            int overlap = (int) graph.getEdgeWeight(e);
            boolean correct = beta.getSequence().equals(data.getDistCellsMapAlphaKey().get(alpha.getSequence()));
            if (correct) {
                correctCount++;
            } else {
                incorrectCount++;
            }
            List<String> row = new ArrayList<>(List.of(alpha.getSequence(), alpha.getOccupancy().toString(),
                    beta.getSequence(), beta.getOccupancy().toString(), String.valueOf(overlap),
                    String.valueOf(correct)));
            if (calculatePValue) {
                // probability that wells drawn at random share at least this many
                HypergeometricDistribution chance = new HypergeometricDistribution(data.getNumWells(),
                        alpha.getOccupancy(), beta.getOccupancy());
                row.add(String.valueOf(chance.upperCumulativeProbability(overlap)));
            }
            allResults.add(row);
        }
        GraphModificationFunctions.addRemovedEdges(graph, removedEdges);

        Map<String, String> metadata = new LinkedHashMap<>();
        metadata.put("cell sample filename", data.getCellFilename());
        metadata.put("cell sample size", String.valueOf(data.getCellSampleSize()));
        metadata.put("sample plate filename", data.getPlateFilename());
        metadata.put("sample plate well count", String.valueOf(data.getNumWells()));
        metadata.put("sample plate well populations", Arrays.toString(data.getWellPopulations()));
        metadata.put("sequence dropout rate", String.valueOf(data.getDropoutRate()));
        metadata.put("graph filename", graphFilename);
        metadata.put("read depth", String.valueOf(data.getReadDepth()));
        metadata.put("read error rate", String.valueOf(data.getReadErrorRate()));
        metadata.put("error collision rate", String.valueOf(data.getErrorCollisionRate()));
        metadata.put("real sequence collision rate", String.valueOf(data.getRealSequenceCollisionRate()));
        metadata.put("algorithm", algorithmName);
        metadata.put("min overlap wells", String.valueOf(lowThreshold));
        metadata.put("max overlap wells", String.valueOf(highThreshold));
        metadata.put("min overlap percent", String.valueOf(minOverlapPercent));
        metadata.put("max occupancy difference", String.valueOf(maxOccupancyDiff));
        metadata.put("matching weight", String.valueOf(matching.getWeight()));
        metadata.put("p-values calculated", String.valueOf(calculatePValue));
        Duration time = data.getTime().plus(Duration.between(start, Instant.now()));
        MatchingResult result = new MatchingResult(metadata, headers, allResults, correctCount, incorrectCount,
                data.getAlphaCount(), data.getBetaCount(), time);
        if (verbose) {
            System.out.println("Matching complete: " + correctCount + " correct and " + incorrectCount
                    + " incorrect pairs");
        }
        return result;
    }
}
