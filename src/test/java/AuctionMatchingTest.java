import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import org.jgrapht.alg.matching.MaximumWeightBipartiteMatching;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;
import org.junit.jupiter.api.Test;

class AuctionMatchingTest {
    private final SimpleWeightedGraph<String, DefaultWeightedEdge> graph = new SimpleWeightedGraph<>(DefaultWeightedEdge.class);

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
        edge("a1", "b0", 5);
        assertEquals(5.0, new MaximumIntegerWeightBipartiteAuctionMatching<>(graph, alphas, betas).getMatching().getWeight());
    }

    @Test
    void auctionsReachTheMaximumOnRandomIntegerGraphs() {
        Random rand = new Random(7);
        for (int trial = 0; trial < 300; trial++) {
            graph.removeAllVertices(Set.copyOf(graph.vertexSet()));
            Set<String> alphas = side("a", 1 + rand.nextInt(5));
            Set<String> betas = side("b", 1 + rand.nextInt(5));
            for (String a : alphas) {
                for (String b : betas) {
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
}
