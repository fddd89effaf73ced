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
 * Maximum weight bipartite matching algorithm in a given bipartite graph
 * {@code G = (V1, V2, E, w)}. It is assumed that the weight of each edge is a
 * nonnegative integer. Edges with weight zero are ignored.
 *
 * @param <V> the graph vertex type
 * @param <E> the graph edge type
 * 
 */
public class MaximumIntegerWeightBipartiteAuctionMatching<V, E> implements MatchingAlgorithm<V, E> {

	private final Graph<V, E> graph;
	private final Set<V> partition1;
	private final Set<V> partition2;
	private final BigDecimal epsilon;
	private Set<E> matching;
	private BigDecimal matchingWeight;
	private boolean swappedPartitions = false;

	/**
	 * Construct a new instance of the matching algorithm.
	 *
	 * @param graph a bipartite graph.
	 * @param partition1 a partition of the graph.
	 * @param partition2 the other partition of the graph.
	 */
	public MaximumIntegerWeightBipartiteAuctionMatching(Graph<V, E> graph, Set<V> partition1, Set<V> partition2) {
		this.graph = GraphTests.requireUndirected(graph);
		this.partition1 = Objects.requireNonNull(partition1, "Partition 1 cannot be null");
		this.partition2 = Objects.requireNonNull(partition2, "Partition 2 cannot be null");
		int n = Math.max(partition1.size(), partition2.size());
		// With integer weights, an increment below 1/n keeps the auction result optimal. For
		// example, n = 3 gives 0.25. valueOf goes through the double's decimal string, so n = 2
		// gives 0.3333333333333333.
		epsilon = BigDecimal.valueOf(1.0 / (n + 1.0));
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
		// The larger side becomes the items; when sizes are equal, partition1 bids.
		if (partition2.size() >= partition1.size()) {
			bidders = partition1;
			items = partition2;
		} else {
			bidders = partition2;
			items = partition1;
			swappedPartitions = true;
		}
		// Initialize
		// In this implementation we assume that the highest bidder buys the item
		// (if there is any)
		// We use the term "bid" to mean the new price that the bidder is willing to pay
		// to acquire the item
		Map<V, V> owners = new HashMap<>(); // This maps the items to their current owners 
		Map<V, BigDecimal> prices = new HashMap<>(); // This maps the items to their current prices
 
		for (V item : items) {
			owners.put(item, null); // Initially, all items have no owner
			prices.put(item, BigDecimal.ZERO); // Initially, the item is free (given away)
		}
		Queue<V> unmatchedBidders = new ArrayDeque<>();
		for (V bidder : bidders) {
			unmatchedBidders.offer(bidder); // Initially all bidders are unmatched
		}	
		// while there is still an unmatched bidder
		while (unmatchedBidders.size() > 0) {
			V bidder = unmatchedBidders.poll();
			V item = null;
			// We search for the item with the largest value (and second largest value).
			// Note we assume edges with zero weight are not considered as real options.
			BigDecimal bestValue = BigDecimal.valueOf(-1.0);
			// Starting at -1 lets a zero-value item still win. The bid counts the runner-up as at
			// least 0, the value of leaving the item, so weight 5 at price 0 alone bids 5 plus epsilon.
			BigDecimal runnerUpValue = BigDecimal.valueOf(-1.0);
			for (E edge : graph.edgesOf(bidder)) {
				double weight = graph.getEdgeWeight(edge);
				if (weight == 0.0) {
					continue;
				}
				V candidate = getItem(edge);
				// value = valuation - current price
				BigDecimal value = BigDecimal.valueOf(weight).subtract(prices.get(candidate));
				// Using >= makes a later edge of equal value the best and pushes the earlier one
				// to runner-up; the bid is then just price plus epsilon.
				if (value.compareTo(bestValue) >= 0) {
					runnerUpValue = bestValue;
					bestValue = value;
					item = candidate;
				} else if (value.compareTo(runnerUpValue) >= 0) {
					runnerUpValue = value;
				}
			}

			// A bidder with no nonzero edge, or only negative values, is not re-queued and stays
			// unmatched.
			if (bestValue.compareTo(BigDecimal.ZERO) >= 0) { // We need the best value to be at least 0, as we
																// allow not using the resource at all which
																// corresponds to a value of 0 (a missed
																// opportunity)
				V formerOwner = owners.get(item); // This is the formerOwner of this resource
				BigDecimal price = prices.get(item); // This is the current price of this resource

				// The bid exceeds the current price by at least epsilon, so each item's price
				// strictly rises with every change of owner.
				BigDecimal bid = price.add(bestValue).subtract(runnerUpValue.max(BigDecimal.ZERO)).add(epsilon); // This is the bid of the
																							// bidder for this resource
				if (formerOwner != null) {
					// leave room for the new bidder
					// the former bidder is again unmatched
					unmatchedBidders.offer(formerOwner);
				}
				// Assign the bidder to be the new owner of the resource
				owners.put(item, bidder);
				// Raise the pricing
				prices.put(item, bid);
			}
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
	private V getItem(E edge) {
		// Items are in partition2 unless the partitions were swapped
		V target = graph.getEdgeTarget(edge);
		if (swappedPartitions) {
			return partition1.contains(target) ? target : graph.getEdgeSource(edge);
		} else {
			return partition2.contains(target) ? target : graph.getEdgeSource(edge);
		}
	}

	public BigDecimal getMatchingWeight() {
		return matchingWeight;
	}
	
}
