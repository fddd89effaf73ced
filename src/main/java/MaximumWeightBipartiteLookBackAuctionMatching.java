import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

import org.jgrapht.Graph;
import org.jgrapht.GraphTests;
import org.jgrapht.alg.interfaces.MatchingAlgorithm;

/**
 * Maximum weight bipartite matching algorithm for which the weights of the
 * items are integers.
 *
 *
 * @param <V>
 *            the graph vertex type
 * @param <E>
 *            the graph edge type
 */
 public class MaximumWeightBipartiteLookBackAuctionMatching<V, E> implements MatchingAlgorithm<V, E> {
    private final Graph<V, E> graph;
    private final Set<V> partition1;
    private final Set<V> partition2;
    private final BigDecimal delta;
    private Set<E> matching;
    private BigDecimal matchingWeight;
    private boolean swappedPartitions = false;

    /**
     * Construct a new instance of the matching algorithm.
     *
     * @param graph
     *            a bipartite graph.
     * @param partition1
     *            a partition of the graph.
     * @param partition2
     *            the other partition of the graph.
     */
    public MaximumWeightBipartiteLookBackAuctionMatching(Graph<V, E> graph, Set<V> partition1, Set<V> partition2) {
        this.graph = GraphTests.requireUndirected(graph);
        this.partition1 = Objects.requireNonNull(partition1, "Partition 1 cannot be null");
        this.partition2 = Objects.requireNonNull(partition2, "Partition 2 cannot be null");
        int n = Math.max(partition1.size(), partition2.size());
        // With integer weights, an increment below 1/n keeps the auction result optimal. For
        // example, n = 3 gives 0.25.
        delta = BigDecimal.valueOf(1.0 / (n + 1.0));
        matching = new LinkedHashSet<>();
        matchingWeight = BigDecimal.ZERO;
    }

    @Override
    public MatchingAlgorithm.Matching<V, E> getMatching() {
        if (!GraphTests.isSimple(graph)) {
            throw new IllegalArgumentException("Only simple graphs supported");
        }
        if (!GraphTests.isBipartitePartition(graph, partition1, partition2)) {
            throw new IllegalArgumentException("Graph partition is not bipartite");
        }
        // Each call starts from an empty matching
        matching = new LinkedHashSet<>();
        matchingWeight = BigDecimal.ZERO;
        Set<V> bidders;
        Set<V> items;
        if (partition2.size() >= partition1.size()) {
            bidders = partition1;
            items = partition2;
        } else {
            bidders = partition2;
            items = partition1;
            swappedPartitions = true;
        }
        // A null owner means the item is unsold; every price starts at zero.
        Map<V, V> owners = new HashMap<>();
        Map<V, BigDecimal> prices = new HashMap<>();

        for (V item : items) {
            owners.put(item, null);
            prices.put(item, BigDecimal.ZERO);
        }

        Map<V, V> mostValuableItems = new HashMap<>();
        Map<V, V> runnerUpItems = new HashMap<>();
        Map<V, BigDecimal> valueThresholds = new HashMap<>();

        Queue<V> unmatchedBidders = new ArrayDeque<>();
        for (V bidder : bidders) {
            unmatchedBidders.offer(bidder);
            valueThresholds.put(bidder, BigDecimal.ZERO);

            mostValuableItems.put(bidder, null);
            runnerUpItems.put(bidder, null);
        }

        while (unmatchedBidders.size() > 0) {
            V bidder = unmatchedBidders.poll(); // We remove the first one
            BigDecimal bestValue = BigDecimal.ZERO;
            // Values start at 0, so only items worth at least 0 can become best. With one usable
            // edge the runner-up stays 0, so weight 5 at price 0 bids 5 plus delta.
            BigDecimal runnerUpValue = BigDecimal.ZERO;

            for (E edge : graph.edgesOf(bidder)) {
                double weight = graph.getEdgeWeight(edge);
                if (weight == 0.0) {
                    // If it is zero we don't consider this edge at all
                    continue;
                }
                V candidate = getItem(bidder, edge);
                // value = valuation - current price
                BigDecimal value = BigDecimal.valueOf(weight).subtract(prices.get(candidate));
                // Using >= makes a later edge of equal value the best; the earlier item
                // becomes the runner-up, and the bid is then price plus delta.
                if (value.compareTo(bestValue) >= 0) {
                    runnerUpValue = bestValue;
                    bestValue = value;
                    // We will have to keep track of the best and second best options, for
                    // this we use the Maps initially.
                    runnerUpItems.put(bidder, mostValuableItems.get(bidder));
                    mostValuableItems.put(bidder, candidate);
                } else if (value.compareTo(runnerUpValue) >= 0) {
                    // The item is below the best, but at least equal to the second best
                    runnerUpValue = value;
                    runnerUpItems.put(bidder, candidate);
                }
            }
            valueThresholds.put(bidder, runnerUpValue); // We record the runner-up value as threshold
        // If no edge improved on the starting zero, bestValue is still BigDecimal.ZERO. The bidder
        // is then dropped without re-queueing and stays unmatched.
        if (BigDecimal.ZERO.equals(bestValue)) {
            // We should skip this iteration
            continue;
        }
            // We raise the price of the most valuable item
            V mostValuableItem = mostValuableItems.get(bidder);
            // The best item for this bidder was set by the scan above, in this same round.
            BigDecimal price = prices.get(mostValuableItem);

            // The bid exceeds the price by at least delta, so each item's price strictly rises
            // with every change of owner.
            BigDecimal bid = price.add(bestValue).subtract(runnerUpValue).add(delta);
            V formerOwner = owners.get(mostValuableItem);

            // The displaced owner goes to the back of the FIFO queue and bids again against the
            // raised prices.
            if (formerOwner != null) {
                // If there is a former owner we let him know that he is no longer owner
                unmatchedBidders.offer(formerOwner);
            }
            // Now we inform the new owner that it is his
            owners.put(mostValuableItem, bidder);
            prices.put(mostValuableItem, bid);
        }
        // Transmit matching.
        for (V item : owners.keySet()) {
            if (owners.get(item) != null) {
                matching.add(graph.getEdge(item, owners.get(item)));
            }
        }
        for (E edge : matching) {
            matchingWeight = matchingWeight.add(BigDecimal.valueOf(graph.getEdgeWeight(edge)));
        }
        return new MatchingAlgorithm.MatchingImpl<>(graph, matching, matchingWeight.doubleValue());
    }

    /**
     * Returns the end of the edge that lies in the items' partition, whichever way round the
     * edge was added.
     */
    private V getItem(V bidder, E edge) {
        // Items are in partition2 unless the partitions were swapped
        V target = graph.getEdgeTarget(edge);
        if (swappedPartitions) {
            return partition1.contains(target) ? target : graph.getEdgeSource(edge);
        } else {
            return partition2.contains(target) ? target : graph.getEdgeSource(edge);
        }
    }

    private V getBidder(V item, E edge) {
        // Bidders are in partition1 unless the partitions were swapped
        V source = graph.getEdgeSource(edge);
        if (swappedPartitions) {
            return partition2.contains(source) ? source : graph.getEdgeTarget(edge);
        } else {
            return partition1.contains(source) ? source : graph.getEdgeTarget(edge);
        }
    }

    public BigDecimal getMatchingWeight() {
        return matchingWeight;
    }
}
