/*
 * Checks two auction matchers and an integer-scaling matcher against JGraphT's
 * MaximumWeightBipartiteMatching on small bipartite graphs. Each test builds its graph in the
 * shared field through side and edge, hands the two vertex sets to each matcher and compares the
 * weight of getMatching; one test also compares its edges across repeated calls.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.jgrapht.alg.interfaces.MatchingAlgorithm;
import org.jgrapht.alg.matching.MaximumWeightBipartiteMatching;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;
import org.junit.jupiter.api.Test;

class AuctionMatchingTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty graph; the
     * random test also clears it between trials.
     */
    private final SimpleWeightedGraph<String, DefaultWeightedEdge> graph = new SimpleWeightedGraph<>(DefaultWeightedEdge.class);

    /**
     * Adds size vertices named prefix0, prefix1 and so on, and returns them in insertion order;
     * the "a" and "b" prefixes keep the two sides apart.
     */
    private Set<String> side(String prefix, int size) {
        Set<String> side = new LinkedHashSet<>();
        for (int i = 0; i < size; i++) {
            graph.addVertex(prefix + i);
            side.add(prefix + i);
        }
        return side;
    }

    private void edge(String alpha, String beta, double weight) {
        graph.setEdgeWeight(graph.addEdge(alpha, beta), weight);
    }

    @Test
    void aBidderWithOneEdgeDoesNotPriceOutABetterOne() {
        Set<String> alphas = side("a", 2);
        Set<String> betas = side("b", 2);
        edge("a0", "b0", 4);
        // Both alphas want only b0, so one goes unmatched; the maximum keeps the weight-5 edge and
        // drops a0's 4.
        edge("a1", "b0", 5);
        assertEquals(5.0, new MaximumIntegerWeightBipartiteAuctionMatching<>(graph, alphas, betas).getMatching().getWeight());
    }

    @Test
    void auctionsReachTheMaximumOnRandomIntegerGraphs() {
        Random rand = new Random(7);
        for (int trial = 0; trial < 300; trial++) {
            // Copies the vertex set first so the removal does not walk the live set it is
            // emptying.
            graph.removeAllVertices(Set.copyOf(graph.vertexSet()));
            Set<String> alphas = side("a", 1 + rand.nextInt(5));
            Set<String> betas = side("b", 1 + rand.nextInt(5));
            for (String a : alphas) {
                for (String b : betas) {
                    // Draws of 1 and 2 out of 0..2 add the edge, so each pair is joined with
                    // chance 2/3, with weights from 1 to 6.
                    if (rand.nextInt(3) > 0) {
                        edge(a, b, 1 + rand.nextInt(6));
                    }
                }
            }
            double maximum = new MaximumWeightBipartiteMatching<>(graph, alphas, betas).getMatching().getWeight();
            assertEquals(maximum, new MaximumIntegerWeightBipartiteAuctionMatching<>(graph, alphas, betas).getMatching().getWeight());
            assertEquals(maximum, new MaximumWeightBipartiteLookBackAuctionMatching<>(graph, alphas, betas).getMatching().getWeight());
        }
    }

    @Test
    void auctionsFindTheItemWhicheverWayAnEdgeWasAdded() {
        Set<String> alphas = side("a", 3);
        Set<String> betas = side("b", 2);
        edge("b0", "a0", 3);
        edge("a1", "b1", 2);
        // The maximum of 7 takes b0-a0 (3) and b1-a2 (4), which leaves a1's weight-2 edge out.
        edge("b1", "a2", 4);
        // the smaller side bids, whichever partition it is given as
        for (List<Set<String>> sides : List.of(List.of(alphas, betas), List.of(betas, alphas))) {
            assertEquals(7.0, new MaximumIntegerWeightBipartiteAuctionMatching<>(graph, sides.get(0), sides.get(1)).getMatching().getWeight());
            assertEquals(7.0, new MaximumWeightBipartiteLookBackAuctionMatching<>(graph, sides.get(0), sides.get(1)).getMatching().getWeight());
        }
    }

    @Test
    void aSecondCallGivesTheSameMatchingAgain() {
        Set<String> alphas = side("a", 3);
        Set<String> betas = side("b", 3);
        edge("a0", "b1", 6);
        edge("a1", "b1", 5);
        edge("a1", "b2", 2);
        edge("a2", "b0", 2);
        edge("a2", "b1", 6);
        // Two matchings tie at weight 10: a0-b1, a1-b2 and a2-b0, or a0-b1 and a2-b2. Equal edge
        // sets across calls therefore need the tie broken the same way each time.
        edge("a2", "b2", 4);
        List<MatchingAlgorithm<String, DefaultWeightedEdge>> algorithms = List.of(
                new MaximumIntegerWeightBipartiteAuctionMatching<>(graph, alphas, betas),
                new MaximumWeightBipartiteLookBackAuctionMatching<>(graph, alphas, betas),
                new MaximumIntegerWeightBipartiteMatching<>(graph, alphas, betas));
        for (MatchingAlgorithm<String, DefaultWeightedEdge> algorithm : algorithms) {
            MatchingAlgorithm.Matching<String, DefaultWeightedEdge> first = algorithm.getMatching();
            // Copied before the second call, so the last checks also catch a second call that
            // alters the first result's edges.
            Set<DefaultWeightedEdge> edges = Set.copyOf(first.getEdges());
            MatchingAlgorithm.Matching<String, DefaultWeightedEdge> second = algorithm.getMatching();
            assertEquals(first.getWeight(), second.getWeight(), algorithm.getClass().getName());
            assertEquals(edges, first.getEdges());
            assertEquals(edges, second.getEdges());
        }
    }

    @Test
    void integerScalingTakesWeightsBelowTheSquareRootOfTheSideSize() {
        Set<String> alphas = side("a", 2);
        Set<String> betas = side("b", 2);
        edge("a0", "b0", 1);
        // A side size of 2 has a square root of about 1.41, above both weights of 1; the two
        // disjoint edges must still give weight 2.
        edge("a1", "b1", 1);
        assertEquals(2.0, new MaximumIntegerWeightBipartiteMatching<>(graph, alphas, betas).getMatching().getWeight());
    }
}
