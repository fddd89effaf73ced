/*
 * Computes a maximum-weight matching in an undirected bipartite graph whose edge weights are
 * integers, using a scaling method on per-vertex potentials held as BigDecimal. The constructor
 * makes partition1 the side that is not larger. It also derives a starting step delta_0 and a
 * number of scales from the maximum edge weight. getMatching resets the matching and sets initial
 * potentials, then runs a first phase of augmentations with potential shifts. For each later scale
 * it halves delta and runs sub-phases that toggle cycles, alternating paths and bucket-based
 * shortest paths, shifting potentials between them. After the scales it toggles cycles and paths
 * found in eligibility subgraphs through strongly connected components, then returns the matched
 * edges with the sum of their original weights. matching, matchedEdge, potentials and delta are
 * shared state read by every eligibility and weight helper, so those helpers give different
 * answers after each augmentation or halving.
 */
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jgrapht.Graph;
import org.jgrapht.GraphTests;
import org.jgrapht.GraphType;
import org.jgrapht.Graphs;
import org.jgrapht.alg.connectivity.GabowStrongConnectivityInspector;
import org.jgrapht.alg.interfaces.MatchingAlgorithm;
import org.jgrapht.alg.shortestpath.DijkstraShortestPath;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.GraphDelegator;
import org.jgrapht.graph.MaskSubgraph;
import org.jgrapht.graph.SimpleDirectedGraph;
import org.jheaps.AddressableHeap;
import org.jheaps.tree.FibonacciHeap;

/**
 * Instances keep matching, matchedEdge, potentials, delta and currentScale between calls and
 * getMatching overwrites them, so two calls running at once on one instance would share and
 * overwrite the same maps.
 */
public class MaximumIntegerWeightBipartiteMatching<V, E> implements MatchingAlgorithm<V, E> {
    private final Graph<V, E> graph;
    private final Set<V> partition1;
    private final Set<V> partition2;
    /**
     * Current matched edges; a LinkedHashSet, so iteration follows insertion order, and
     * getMatching hands this set to the returned result.
     */
    private Set<E> matching;
    private final BigInteger maxPartitionSize;
    private final BigDecimal maxEdgeWeight;
    /**
     * Used only as the weight of the result when the graph has no edges; nothing here changes it,
     * so that weight is zero.
     */
    private BigInteger matchingWeight = BigInteger.ZERO;
    /**
     * Upper multiplier d passed to the eligibility checks during the scale loop: a matched edge
     * then qualifies up to three steps of delta above its scaled weight.
     */
    private final BigDecimal THREE = new BigDecimal(3);
    /**
     * Step of the first scale, a power of two derived from the maximum edge weight; getMatching
     * restores delta to it at the start of each call.
     */
    private final BigDecimal delta_0;
    /**
     * Current step, halved by incrementScale. Scaled weights, eligibility and every potential
     * shift read it, so their results change whenever it changes.
     */
    private BigDecimal delta;
    /**
     * Ceiling of log2 of the maximum edge weight; the scale loop in getMatching stops once
     * currentScale reaches it.
     */
    private final Integer numberOfScales;
    /**
     * Index of the current scale, zero during phase 1; incrementScale raises it by one, up to
     * numberOfScales.
     */
    private Integer currentScale = 0;
    /**
     * Dual value per vertex; an edge's potential is the sum of its two ends' values. getMatching
     * writes an entry for every vertex of both partitions before reading any.
     */
    private Map<V, BigDecimal> potentials = new HashMap<>();
    /**
     * Maps each matched vertex to its matched edge, so both ends of a matched edge are keys.
     * augmentMatching updates it together with matching; a vertex missing here counts as free.
     */
    private Map<V, E> matchedEdge;
    private final Comparator<BigDecimal> decimalComparator;
    private final Comparator<BigInteger> integerComparator;
    private final Function<Comparator<BigDecimal>, AddressableHeap<BigDecimal, V>> heapSupplier;
    private AddressableHeap<BigDecimal, V> heap;
    private Map<V, AddressableHeap.Handle<BigDecimal, V>> nodeInHeap;
    private Map<V, E> predecessor;
    private Map<V, BigDecimal> distance;

    /**
     * Delegates with a Fibonacci heap supplier and the largest edge weight found in the graph.
     */
    public MaximumIntegerWeightBipartiteMatching(Graph<V, E> graph, Set<V> partition1, Set<V> partition2){
        // BigDecimal.valueOf takes the short decimal form of the double. An empty edge set makes
        // getAsDouble throw NoSuchElementException.
        this(graph, partition1, partition2, BigDecimal.valueOf(graph.edgeSet().stream()
                .mapToDouble(graph::getEdgeWeight).max().getAsDouble()), FibonacciHeap::new);
    }

    /**
     * The peek converts every weight to a BigInteger exactly, and max passes every element through
     * it. A weight such as 2.5 therefore makes this constructor throw ArithmeticException before
     * any other check runs; 7.0 passes. An empty edge set throws NoSuchElementException from
     * getAsDouble.
     */
    public MaximumIntegerWeightBipartiteMatching(Graph<V, E> graph, Set<V> partition1, Set<V> partition2,
                                          Function<Comparator<BigDecimal>, AddressableHeap<BigDecimal, V>> heapSupplier){
        this(graph, partition1, partition2, BigDecimal.valueOf(graph.edgeSet().stream()
                .mapToDouble(graph::getEdgeWeight)
                .peek(w -> BigDecimal.valueOf(w).toBigIntegerExact())
                .max().getAsDouble()), heapSupplier);
    }

    /**
     * The given maxEdgeWeight is used as is: delta_0 and the scale count come from it rather than
     * from the edges, and no edge weight is compared with it.
     */
    public MaximumIntegerWeightBipartiteMatching(Graph<V, E> graph, Set<V> partition1, Set<V> partition2,
                                                 BigDecimal maxEdgeWeight){
        this(graph, partition1, partition2, maxEdgeWeight, FibonacciHeap::new);
    }

    public MaximumIntegerWeightBipartiteMatching(Graph<V, E> graph, Set<V> partition1, Set<V> partition2,
                                          BigDecimal maxEdgeWeight,
                                          Function<Comparator<BigDecimal>, AddressableHeap<BigDecimal, V>> heapSupplier){
        // requireUndirected rejects a directed graph with an exception; the partition is then
        // checked against that same graph.
        this.graph = GraphTests.requireUndirected(graph);

        if (!GraphTests.isBipartitePartition(graph, partition1, partition2)) {
            throw new IllegalArgumentException("Graph partition is not bipartite");
        }

        // intValueExact throws when the value has a nonzero fractional part or lies outside int
        // range: 7 and 7.0 pass, while 7.5 and 3000000000 become IllegalArgumentException here.
        try{ maxEdgeWeight.intValueExact(); }
        catch (ArithmeticException error) {
            throw new IllegalArgumentException(
                    "Maximum edge weight must be an integer value small enough to fit in an int");
        }

        // Keeps partition1 as the side that is not larger; on equal sizes the given order stands.
        // Example: sides of 5 and 3 vertices are swapped, so partition1 holds the 3.
        if (partition1.size() <= partition2.size()){
            this.partition1 = Objects.requireNonNull(partition1, "Partition 1 cannot be null");
            this.partition2 = Objects.requireNonNull(partition2, "Partition 2 cannot be null");
        }
        else{
            this.partition1 = Objects.requireNonNull(partition2, "Partition 2 cannot be null");
            this.partition2 = Objects.requireNonNull(partition1, "Partition 1 cannot be null");
        }

        decimalComparator = Comparator.naturalOrder();
        integerComparator = Comparator.naturalOrder();
        this.heapSupplier = Objects.requireNonNull(heapSupplier, "Heap supplier cannot be null");
        // Size of the smaller side; it feeds only the delta_0 formula below.
        Integer n = Math.min(partition1.size(), partition2.size());
        maxPartitionSize = BigInteger.valueOf(Math.max(partition1.size(), partition2.size()));
        this.maxEdgeWeight = maxEdgeWeight;
        matching = new LinkedHashSet<>();
        matchedEdge = new HashMap<>();

        // delta_0 = 2 ^ floor(log2(maxEdgeWeight / sqrt(n)))
        Double exponent = maxEdgeWeight.doubleValue() / Math.sqrt(n);
        // Example: maxEdgeWeight 100 with n 4 gives 100 / 2 = 50, log2 50 ≈ 5.64, floor 5, so
        // delta_0 is 32. With n 0 the quotient is infinite and the BigDecimal constructor below
        // throws NumberFormatException. With maxEdgeWeight 0 the exponent is negative infinity and
        // delta_0 is zero.
        exponent = Math.log(exponent) / Math.log(2);
        exponent = Math.floor(exponent);
        // A negative exponent gives a fractional power of two, which a double holds exactly.
        delta_0 = new BigDecimal(Math.pow(2, exponent));
        delta = delta_0;

        // Example: maxEdgeWeight 100 gives log2 ≈ 6.64, rounded up to 7 scales after phase 1.
        // maxEdgeWeight 1 gives 0, so the scale loop runs its sub-phases once at delta_0.
        Double numberOfScales = Math.log(maxEdgeWeight.doubleValue()) / Math.log(2);
        numberOfScales = Math.ceil(numberOfScales);
        this.numberOfScales = numberOfScales.intValue();
    }

    /**
     * Returns a read-only view of the live potential map, not a copy. It shows the values the last
     * getMatching call left and changes if getMatching runs again; before any call it is empty.
     */
    public Map<V, BigDecimal> getPotentials(){
        if(potentials == null){
            return Collections.emptyMap();
        }

        return Collections.unmodifiableMap(potentials);
    }

    /**
     * Runs the whole algorithm on the stored graph and partitions. Phase 1 sets potentials and
     * repeats eligible augmentations with potential shifts at delta_0. Each scale then raises
     * partition 1 potentials, augments, toggles cycles of matched vertices and augments
     * alternating paths from zero-potential starts. It also shifts potentials around violated
     * edges and augments along bucket shortest paths, halving delta between scales. Steps 3 and 4
     * toggle cycles and paths in eligibility subgraphs and condense strongly connected components.
     * The result carries the summed original weights of the final matched edges.
     */
    @Override
    public Matching<V, E> getMatching() {
        // Checked on every call against the graph as it is now, so a multigraph or a graph with
        // loops is rejected here rather than in the constructor.
        if (!GraphTests.isSimple(graph)) {
            throw new IllegalArgumentException("Only simple graphs supported");
        }
        if (!GraphTests.isBipartitePartition(graph, partition1, partition2)) {
            throw new IllegalArgumentException("Graph partition is not bipartite");
        }
        // Each call starts again from the first scale with nothing matched
        matching = new LinkedHashSet<>();
        matchedEdge = new HashMap<>();
        delta = delta_0;
        currentScale = 0;

        // The reset above has already emptied matching, and potentials keep whatever an earlier
        // call left in them.
        if (graph.edgeSet().isEmpty()) { // take care of case |E| = 0
            return new MatchingImpl<>(graph, matching, matchingWeight.doubleValue());
        }

        // initial potentials
        for (V v: partition1){
            // Each partition 1 vertex starts at the largest multiple of delta not above
            // maxEdgeWeight: 100 with delta 32 gives floor(3.125) = 3, so 96. BigDecimal.divide
            // without a MathContext needs a terminating quotient, which a power-of-two divisor
            // gives; a zero delta makes it throw ArithmeticException.
            potentials.put(v, delta.multiply(bigDecimalFloor(maxEdgeWeight.divide(delta))));
        }

        // Partition 2 starts at zero, so every edge potential starts at the partition 1 value, for
        // example 96.
        for (V v: partition2){
            potentials.put(v, BigDecimal.ZERO);
        }

        // phase 1
        while(numberOfFreeVertices(partition1) != 0 && !isZeroPotentialForFreeVertices(partition1)){
            phase1AugmentationAndDualAdjustment(BigDecimal.ONE, BigDecimal.ONE);
        }
        // Moves to scale 1 by halving delta, for example 32 to 16. When numberOfScales is zero
        // this does nothing and the loop below runs at delta_0.
        incrementScale();

        // phase 2, main loop
        while(currentScale <= numberOfScales){

            // phase 2a
            partition1.forEach(v -> potentials.put(v, potentials.get(v).add(delta)));

            // phase 2a
            phase1AugmentationAndDualAdjustment(BigDecimal.ONE, THREE);

            // phase 2b
            // get every vertex matched, find cycles in it, augment.
            // to find cycles, note that every vertex has exactly one eligible outgoing edge in the matching.
            // we ignore the direction of the edge to find cycles in an efficient way.
            // get a list of vertices with only matched edges on them, then perform DFS over this stopping at cycles
            // once both ends of those edges have been reached DFS takes linear time
            Set<V> matchedVertices = matchedEdge.keySet();
            Set<V> visitedVertices = new HashSet<>();
            List<List<E>> cycles = new ArrayList<>();

            // Each unvisited matched vertex roots a depth-first walk. The walk goes from a vertex
            // to its mate by the matched edge, then along the mate's unmatched edges to new
            // vertices. An unmatched edge that reaches an already visited vertex closes a cycle.
            for (V vertex : matchedVertices) { // DFS
                if (visitedVertices.contains(vertex)) {
                    continue;
                }

                Stack<V> stack = new Stack<>();
                // Local map from a mate to the matched edge that led to it, fresh for each root
                // and shadowing the field of the same name.
                Map<V, E> predecessor = new HashMap<>();
                stack.push(vertex);

                while (!stack.empty()) {
                    V v = stack.pop();

                    // Vertices reached by an unmatched edge may be free; with no matched edge to
                    // follow, they are dropped here.
                    if (!matchedVertices.contains(v)) {
                        continue;
                    }

                    visitedVertices.add(v);

                    E edge = matchedEdge.get(v);
                    V v_mate = Graphs.getOppositeVertex(graph, edge, v);

                    // The mate is marked visited before its neighbours are scanned, so a later
                    // unmatched edge into v or its mate counts as closing a cycle.
                    visitedVertices.add(v_mate);
                    predecessor.put(v_mate, edge);

                    for (E e : graph.edgesOf(v_mate)) {
                        if (matching.contains(e)) {
                            continue;
                        }

                        V nextVertex = Graphs.getOppositeVertex(graph, e, v_mate);
                        if (!visitedVertices.contains(nextVertex)) {
                            stack.push(nextVertex);
                            continue;
                        }

                        // found cycle
                        V testVertex = v;
                        List<E> cycle = new ArrayList<>();

                        cycle.add(0, e);
                        cycle.add(0, edge);

                        while (predecessor.containsKey(testVertex)) {
                            E nextEdge = predecessor.get(testVertex);
                            cycle.add(0, nextEdge);
                            testVertex = Graphs.getOppositeVertex(graph, nextEdge, testVertex);

                            if (testVertex.equals(nextVertex)) {
                                cycles.add(cycle);

                                // Parent is the vertex whose matched edge led to nextVertex, or v
                                // when nextVertex has none recorded; the walk resumes from it.
                                V parent;
                                if (predecessor.containsKey(nextVertex)) {
                                    parent = Graphs.getOppositeVertex(graph, predecessor.get(nextVertex), nextVertex);
                                } else {
                                    parent = v;
                                }

                                // pop the stack down to the parent, simulating continuation of DFS up the tree
                                while (!stack.empty() && !stack.peek().equals(parent)) {
                                    stack.pop();
                                }
                            }
                        }

                    }
                }
            }

            // Toggles every edge of every recorded cycle: matched edges leave the matching and
            // unmatched ones join it. An edge that lies on two recorded cycles is toggled twice.
            augmentMatching(cycles);

            // phase 2c
            // we need a list of free vertices that are in partition 1 and have zero potential or
            // vertices in partition 2 that are matched but have zero potential

            Set<V> startingVertices = partition1.stream()
                    .filter(v -> !matchedEdge.containsKey(v))
                    .filter(v -> potentials.get(v).compareTo(BigDecimal.ZERO) == 0)
                    .collect(Collectors.toCollection(HashSet::new));
            // The partitions are disjoint, so the two sets add no duplicates; HashSet order leaves
            // the order of roots unspecified.
            startingVertices.addAll(partition2.stream()
                    .filter(v -> matchedEdge.containsKey(v))
                    .filter(v -> potentials.get(v).compareTo(BigDecimal.ZERO) == 0)
                    .collect(Collectors.toCollection(HashSet::new)));
            List<List<E>> maximalAugmentingPaths = new ArrayList<>();

            // DFS
            System.out.println("Starting vertex count: " + startingVertices.size());
            // Shared across roots, so a root already visited from an earlier root is skipped.
            visitedVertices = new HashSet<>();

            // Directed view in which unmatched edges run from partition 1 to partition 2 and
            // matched edges run back. The mask keeps every vertex and only the edges accepted by
            // isEligibleEdge with c = 1 and d = 3. It checks them against the current matching,
            // potentials and delta each time it is read.
            Graph<V, E> directedGraph = new asDirectedGraph<V, E>(this.graph);
            Graph<V, E> subgraphG13 = new MaskSubgraph<>(
                    directedGraph,
                    v -> true,
                    e -> isEligibleEdge(e, BigDecimal.ONE, THREE)
            ); // arg list: graph object, mask vertex, mask edge

            for(V vertex: startingVertices){
                if(visitedVertices.contains(vertex)){
                    continue;
                }

                Stack<V> stack = new Stack<>();
                Map<V, E> predecessor = new HashMap<>();
                // A matched start, which is a partition 2 vertex here, is replaced by its mate, so
                // the walk begins on the partition 1 side.
                if (!matchedEdge.containsKey(vertex)) {
                    stack.push(vertex);
                } else {
                    stack.push(Graphs.getOppositeVertex(graph, matchedEdge.get(vertex), vertex));
                }
                // Cleared as soon as one path is recorded, which ends the walk: at most one path
                // per root.
                boolean stillSearching = true;

                while(!stack.empty() && stillSearching){
                    V v = stack.pop();
                    // edge direction kept in mind
                    if(!subgraphG13.vertexSet().contains(v)){
                        continue;
                    }

                    visitedVertices.add(v);

                    // Unmatched eligible edges extend the walk. A free neighbour ends it with the
                    // path traced back through predecessor edges, and a matched neighbour sends
                    // the walk on to its mate, so steps alternate between unmatched and matched.
                    for(E e: subgraphG13.edgesOf(v)){
                        if(matching.contains(e)){
                            continue;
                        }

                        V nextVertex = Graphs.getOppositeVertex(graph, e, v); // not a matched edge

                        // Overwrites any earlier predecessor of nextVertex, so a traced path
                        // follows the most recent edge recorded into each vertex.
                        predecessor.put(nextVertex, e);

                        if(!matchedEdge.containsKey(nextVertex)){
                            // terminate and augment
                            List<E> path = new ArrayList<>();
                            V testVertex = nextVertex;
                            while(predecessor.containsKey(testVertex)){
                                E edge = predecessor.get(testVertex);
                                path.add(0, edge);

                                testVertex = Graphs.getOppositeVertex(graph, edge, testVertex);
                            }

                            maximalAugmentingPaths.add(path);

                            stillSearching = false;
                        }
                        else{ // matchedEdge
                            E edge = matchedEdge.get(nextVertex);
                            V otherVertex = Graphs.getOppositeVertex(graph, edge, nextVertex);
                            stack.push(otherVertex);
                        }
                    }

                    // check for vertices with zero potential
                    if(stillSearching && potentials.get(v).compareTo(BigDecimal.ZERO) == 0){
                        List<E> path = new ArrayList<>();
                        V testVertex = v;
                        while(predecessor.containsKey(testVertex)){
                            E edge = predecessor.get(testVertex);
                            path.add(0, edge);

                            testVertex = Graphs.getOppositeVertex(graph, edge, testVertex);
                        }

                        maximalAugmentingPaths.add(path);

                        stillSearching = false;
                    }

                }

            }

            augmentMatching(maximalAugmentingPaths);

            // phase 2d

            Set<E> violatedEdges = phase2GetViolatedEdges();

            // Free vertices, plus matched vertices whose mate has zero potential. The odd-level
            // vertices reached from them over eligible edges are excluded from adjustment below.
            Set<V> intermediateVertices = new HashSet<>();
            for(V v: graph.vertexSet()){
                if(!matchedEdge.containsKey(v)){
                    intermediateVertices.add(v);
                    continue;
                }
                // Reads the mate's potential, not the vertex's own.
                if(potentials.get(Graphs
                        .getOppositeVertex(graph, matchedEdge.get(v), v))
                        .compareTo(BigDecimal.ZERO) == 0){
                    intermediateVertices.add(v);
                }
            }
            Set<V> nonAdjustableVertices = getEvenOddVertices(intermediateVertices, BigDecimal.ONE, THREE)
                    .get(1);

            Set<V> adjustableVertices = graph.vertexSet().stream()
                    .filter(v -> !nonAdjustableVertices.contains(v))
                    .collect(Collectors.toCollection(HashSet::new));

            // optimization step
            Set<V> intermediateAdjustableSubsetLeft = adjustableVertices.stream()
                    .filter(partition1::contains)
                    .collect(Collectors.toCollection(HashSet::new));
            Set<V> adjustableSubsetLeft = new HashSet<>();
            for(V v: intermediateAdjustableSubsetLeft){
                if(graph.edgesOf(v).stream()
                    .anyMatch(violatedEdges::contains)){
                    adjustableSubsetLeft.add(v);
                }
            }
            Set<V> intermediateAdjustableSubsetRight = adjustableVertices.stream()
                    .filter(partition2::contains)
                    .collect(Collectors.toCollection(HashSet::new));
            Set<V> adjustableSubsetRight = new HashSet<>();
            for(V v: intermediateAdjustableSubsetRight){
                if(graph.edgesOf(v).stream()
                    .anyMatch(violatedEdges::contains)){
                    adjustableSubsetRight.add(v);
                }
            }
            Set<V> adjustableSubset = adjustableSubsetRight.size() > adjustableSubsetLeft.size() ?
                    adjustableSubsetRight :
                    adjustableSubsetLeft;

            // Even-level vertices of the search from the chosen side lose delta and odd-level ones
            // gain it. An edge between an even and an odd vertex keeps its potential, while an
            // edge from an even vertex to an unreached one drops by delta.
            List<Set<V>> evenOddVertices = getEvenOddVertices(adjustableSubset, BigDecimal.ONE, THREE);
            for(V v: evenOddVertices.get(0)){
                potentials.put(v, potentials.get(v).subtract(delta));
            }

            for(V v: evenOddVertices.get(1)){
                potentials.put(v, potentials.get(v).add(delta));
            }

            // phase 2e
            Set<V> freeVertices = graph.vertexSet().stream()
                    .filter(v -> !matchedEdge.containsKey(v))
                    .collect(Collectors.toCollection(HashSet::new));

            // Declared once for all roots, so the skip check below can see a value set while an
            // earlier root was searched.
            int maxIndex = 0;
            // One bucket per whole distance below ceil(delta): delta 16 gives buckets 0 to 15, and
            // delta 0.5 gives a single bucket.
            int numberOfBuckets = bigDecimalCeil(delta).intValueExact();

            List<List<E>> shortestPaths = new ArrayList<>();

            for(V v: freeVertices){
                // bucket-based shortest paths from v

                List<List<V>> buckets = new ArrayList<>(numberOfBuckets);


                // Fills the list with empty buckets; the capacity argument alone leaves it empty.
                while(buckets.size() < numberOfBuckets){
                    buckets.add(new ArrayList<>());
                }

                Map<V, V> previousVertex = new HashMap<>();
                Map<V, BigDecimal> distances = new HashMap<>();

                // The root sits in bucket 0 at distance zero with no previous vertex, which is
                // where the path rebuild below stops.
                buckets.get(0).add(v);
                distances.put(v, BigDecimal.ZERO);

                System.out.println("Actual number of buckets: " + buckets.size());
                // Buckets are scanned in increasing index. The i-- together with the loop's i++
                // keeps the index on one bucket until it is empty, so a vertex added at the
                // current distance is handled before moving on.
                for(int i = 0; i < buckets.size(); i++){
                    List<V> vertices = buckets.get(i);

                    if(vertices.size() == 0){
                        continue;
                    }

                    maxIndex = i; // used for debugging and in dual adjustment calculations

                    // stay on this bucket until it is empty
                    i--;

                    // Takes vertices in the order they were added to the bucket.
                    V vertex = vertices.remove(0);

                    // Edge orientation depends on the root's side. A partition 2 root uses matched
                    // edges out of partition 2 and unmatched edges out of partition 1; a partition
                    // 1 root uses the reverse.
                    Set<E> outgoingEdges = phase2GetOutgoingEdges(v, vertex);

                    for(E e: outgoingEdges){
                        if(!isEligibleEdge(e, BigDecimal.ZERO, THREE)){
                            continue;
                        }

                        // Matched edges cost nothing and unmatched ones cost their slack, as
                        // computed by phase2GetEdgeWeight.
                        BigDecimal edgeWeight = phase2GetEdgeWeight(e);
                        V nextVertex = Graphs.getOppositeVertex(graph, e, vertex) ;
                        BigDecimal distance = distances.get(vertex).add(edgeWeight);

                        // The bucket index is the distance's intValue, which drops any fraction. A
                        // distance whose whole part is numberOfBuckets or more, or negative, has
                        // no bucket, and get throws IndexOutOfBoundsException.
                        if(!distances.containsKey(nextVertex)){
                            distances.put(nextVertex, distance);

                            buckets.get(distance.intValue()).add(nextVertex);
                            previousVertex.put(nextVertex, vertex);
                        } else{
                            BigDecimal prevDistance = distances.get(nextVertex);

                            // A shorter distance moves the vertex between buckets; remove(Object)
                            // takes its first occurrence and does nothing if the vertex has
                            // already left its bucket.
                            if(distance.compareTo(prevDistance) < 0){
                                distances.put(nextVertex, distance);
                                buckets.get(prevDistance.intValue()).remove(nextVertex);
                                buckets.get(distance.intValue()).add(nextVertex);

                                previousVertex.put(nextVertex, vertex);
                            }
                        }

                    }
                }

                // Skips the potential shift and path for this root when the recorded last nonempty
                // bucket index is zero.
                if(maxIndex == 0){
                    continue;
                }

                boolean vInPartition1 = partition1.contains(v);
                // Starting amount numberOfBuckets + 1 is an upper bound: with delta 16 it is 17,
                // and only smaller candidates replace it.
                BigDecimal dualAdjustAmount = new BigDecimal(numberOfBuckets + 1);
                V endVertex = v;

                for(Map.Entry<V, BigDecimal> entry: distances.entrySet()) {
                    if(entry.getKey().equals(v)){
                        continue;
                    }

                    BigDecimal newAmount;

                    // A free vertex on the other side from the root costs its distance, and a
                    // vertex on the root's side costs distance plus potential. A matched vertex on
                    // the other side costs the bound. Example: a free opposite vertex at distance
                    // 5 beats a same-side vertex at distance 2 with potential 4 (total 6).
                    if(partition1.contains(entry.getKey()) != vInPartition1
                        && !matchedEdge.containsKey(entry.getKey())){
                        newAmount = entry.getValue();
                    }
                    else if(partition1.contains(entry.getKey()) == vInPartition1){
                        newAmount = entry.getValue().add(potentials.get(entry.getKey()));
                    }
                    else{
                        newAmount = new BigDecimal(numberOfBuckets + 1);
                    }

                    if(newAmount.compareTo(dualAdjustAmount) < 0){
                        dualAdjustAmount = newAmount;
                        endVertex = entry.getKey();
                    }
                }

                // Subtracting the chosen vertex's distance leaves zero for a free opposite vertex
                // and that vertex's potential for a same-side one. When nothing beat the bound,
                // the root stays chosen and the amount stays numberOfBuckets + 1.
                dualAdjustAmount = dualAdjustAmount.subtract(distances.get(endVertex));

                // compareTo(...) < 1 means not above zero, so a negative or zero amount becomes
                // zero.
                if(dualAdjustAmount.compareTo(BigDecimal.ZERO) < 1){
                    dualAdjustAmount = BigDecimal.ZERO;
                }

                // A chosen vertex on the root's side loses the amount, and one on the other side
                // gains it.
                if(partition1.contains(endVertex) == vInPartition1){
                    potentials.put(endVertex, potentials.get(endVertex).subtract(dualAdjustAmount));
                } else{
                    potentials.put(endVertex, potentials.get(endVertex).add(dualAdjustAmount));
                }

                // Rebuilds the path from the chosen vertex back to the root through
                // previousVertex. graph.getEdge on the undirected graph finds the edge whichever
                // way it is stored; when the root itself was chosen, the path is empty.
                List<E> path = new ArrayList<>();
                V testVertex = endVertex;

                while(previousVertex.containsKey(testVertex)){
                    E edge = graph.getEdge(testVertex, previousVertex.get(testVertex));
                    path.add(0, edge);
                    testVertex = previousVertex.get(testVertex);
                }

                shortestPaths.add(path);
            }

            // All roots' paths are toggled together after every root has been searched, so each
            // root's search saw the matching from before this sub-phase.
            augmentMatching(shortestPaths);
            // phase 2f
            System.out.println("max distance reached: " + maxIndex);

            // At the last scale the loop ends here without halving delta, so steps 3 and 4 run at
            // the final delta.
            if(currentScale == numberOfScales){
                break;
            }

            incrementScale();
        }

        // step 3
        Graph<V, E> directedGraph = new asDirectedGraph<V, E>(this.graph);
        Graph<V, E> subgraphG01 = new MaskSubgraph<>(
                directedGraph,
                v -> true,
                e -> isEligibleEdge(e, BigDecimal.ZERO, BigDecimal.ONE)
        ); // arg list: graph object, mask vertex, mask edge

        // cycles and paths are augmented one at a time

        // cycles
        GabowStrongConnectivityInspector<V, E> sscInspectorCycles = new GabowStrongConnectivityInspector<>(subgraphG01);
        List<Set<V>> stronglyConnectedComponents01 = sscInspectorCycles.stronglyConnectedSets();

        // Matched eligible edges whose potential is above their scaled weight; eligibility with c
        // = 0 already rules out potentials below it.
        Set<E> nonTightEdges = new HashSet<>();
        for(E e: subgraphG01.edgeSet()){
            if(!matching.contains(e)){
                continue;
            }

            if(getEdgePotential(e).compareTo(getScaledWeight(e)) != 0){
                nonTightEdges.add(e);
            }
        }

        Set<E> nonTightEdgesInCycles = new HashSet<>();

        for(E e: nonTightEdges){
            // Source and target come from the directed view, so a matched edge runs from its
            // partition 2 end to its partition 1 end.
            V source = subgraphG01.getEdgeSource(e);
            V target = subgraphG01.getEdgeTarget(e);

            for(Set<V> vertices: stronglyConnectedComponents01){
                if(vertices.contains(source) && vertices.contains(target)){
                    nonTightEdgesInCycles.add(e);
                }
            }
        }

        List<List<E>> cycles = new ArrayList<>();

        // Each cycle is a Dijkstra shortest path in the subgraph from the edge's target back to
        // its source, closed by the edge itself; both ends share a component, so such a path
        // exists.
        for(E e: nonTightEdgesInCycles){
            List<E> edgeList = DijkstraShortestPath
                    .findPathBetween(subgraphG01, subgraphG01.getEdgeTarget(e), subgraphG01.getEdgeSource(e))
                    .getEdgeList();
            edgeList.add(e);

            cycles.add(edgeList);
        }

        // Toggles each cycle in turn; an edge that lies on two cycles is toggled twice.
        augmentMatching(cycles);

        // vertices that are free, or whose mate has zero potential
        Set<V> nonAdjustableVertices = graph.vertexSet().stream()
            .filter(v -> !(matchedEdge.containsKey(v)) ||
                    (matchedEdge.containsKey(v) &&
                            potentials.get(Graphs.getOppositeVertex(
                                    graph, matchedEdge.get(v), v))
                                    .compareTo(BigDecimal.ZERO) == 0
                    )
            ).collect(Collectors.toSet());

        Set<E> nonTightMatchedEdges = matching.stream()
                .filter(e -> getScaledWeight(e).compareTo(getEdgePotential(e)) != 0)
                .collect(Collectors.toSet());

        // Set when some non-tight matched edge, found before the cycle toggling, has both ends
        // non-adjustable; only then does the path search below run.
        boolean augmentingPathsExist = false;
        for(E e: nonTightEdges){
            if( nonAdjustableVertices.contains(graph.getEdgeSource(e)) &&
                    nonAdjustableVertices.contains(graph.getEdgeTarget(e))
            ){
                augmentingPathsExist = true;
                break;
            }
        }

        if(augmentingPathsExist) {
            // Same roots and depth-first path search as phase 2c, here over the step 3 subgraph.
            Set<V> startingVertices = partition1.stream()
                    .filter(v -> !matchedEdge.containsKey(v))
                    .filter(v -> potentials.get(v).compareTo(BigDecimal.ZERO) == 0)
                    .collect(Collectors.toCollection(HashSet::new));
            startingVertices.addAll(partition2.stream()
                    .filter(v -> matchedEdge.containsKey(v))
                    .filter(v -> potentials.get(v).compareTo(BigDecimal.ZERO) == 0)
                    .collect(Collectors.toCollection(HashSet::new)));
            List<List<E>> maximalAugmentingPaths = new ArrayList<>();

            // DFS
            System.out.println("Starting vertex count: " + startingVertices.size());
            Set<V> visitedVertices = new HashSet<>();

            for (V vertex : startingVertices) {
                if (visitedVertices.contains(vertex)) {
                    continue;
                }

                Stack<V> stack = new Stack<>();
                Map<V, E> predecessor = new HashMap<>();
                if (!matchedEdge.containsKey(vertex)) {
                    stack.push(vertex);
                } else {
                    stack.push(Graphs.getOppositeVertex(graph, matchedEdge.get(vertex), vertex));
                }
                boolean stillSearching = true;

                while (!stack.empty() && stillSearching) {
                    V v = stack.pop();
                    // edge direction kept in mind
                    if (!subgraphG01.vertexSet().contains(v)) {
                        continue;
                    }

                    visitedVertices.add(v);

                    for (E e : subgraphG01.edgesOf(v)) {
                        if (matching.contains(e)) {
                            continue;
                        }

                        V nextVertex = Graphs.getOppositeVertex(graph, e, v); // not a matched edge

                        predecessor.put(nextVertex, e);

                        if (!matchedEdge.containsKey(nextVertex)) {
                            // terminate and augment
                            List<E> path = new ArrayList<>();
                            V testVertex = nextVertex;
                            while (predecessor.containsKey(testVertex)) {
                                E edge = predecessor.get(testVertex);
                                path.add(0, edge);

                                testVertex = Graphs.getOppositeVertex(graph, edge, testVertex);
                            }

                            maximalAugmentingPaths.add(path);

                            stillSearching = false;
                        } else { // matchedEdge
                            E edge = matchedEdge.get(nextVertex);
                            V otherVertex = Graphs.getOppositeVertex(graph, edge, nextVertex);
                            stack.push(otherVertex);
                        }
                    }

                    // check for vertices with zero potential
                    if (stillSearching && potentials.get(v).compareTo(BigDecimal.ZERO) == 0) {
                        List<E> path = new ArrayList<>();
                        V testVertex = v;
                        while (predecessor.containsKey(testVertex)) {
                            E edge = predecessor.get(testVertex);
                            path.add(0, edge);

                            testVertex = Graphs.getOppositeVertex(graph, edge, testVertex);
                        }

                        maximalAugmentingPaths.add(path);

                        stillSearching = false;
                    }

                }

            }

            augmentMatching(maximalAugmentingPaths);
        }


        // step 4
        Graph<V, E> subgraphG00 = new MaskSubgraph<>(
                directedGraph,
                v -> true,
                e -> isEligibleEdge(e, BigDecimal.ZERO, BigDecimal.ZERO)
        );

        // paths
        GabowStrongConnectivityInspector<V, E> sscInspectorPaths = new GabowStrongConnectivityInspector<>(subgraphG00);
        List<Set<V>> stronglyConnectedComponents00 = sscInspectorPaths.stronglyConnectedSets();

        // Each component is represented by the first vertex its iterator yields, and
        // representatives maps every member to that vertex.
        Map<Integer, V> dummyVertices = new HashMap<>();
        Map<V, V> representatives = new HashMap<>();
        for(int i = 0; i < stronglyConnectedComponents00.size(); i++){
            dummyVertices.put(i, stronglyConnectedComponents00.get(i).iterator().next());
            for(V v: stronglyConnectedComponents00.get(i)){
                representatives.put(v, dummyVertices.get(i));
            }
        }

        // Condensed copy of the step 3 subgraph. Each step 4 component becomes its representative,
        // edges inside one component are dropped, and the rest point between representatives.
        // SimpleDirectedGraph adds no second edge between the same ordered pair.
        Graph<V, DefaultEdge> condensedG01 = new SimpleDirectedGraph<>(DefaultEdge.class);

        // Vertices in no step 4 component are added as themselves; the inner loop makes one
        // containment test per component for each vertex.
        for(V v: subgraphG01.vertexSet()){
            boolean condenseThis = false;
            for(int i = 0; i < stronglyConnectedComponents00.size(); i++){
                if(stronglyConnectedComponents00.get(i).contains(v)){
                    condenseThis = true;
                    condensedG01.addVertex(dummyVertices.get(i));
                    break;
                }
            }

            if(!condenseThis){
                condensedG01.addVertex(v);
            }
        }

        // The first component containing either end decides how the edge is mapped; the other end
        // goes through representatives, or stays itself when it has no entry there.
        for(E e: subgraphG01.edgeSet()){
            boolean replaceThis = false;
            V source = subgraphG01.getEdgeSource(e);
            V target = subgraphG01.getEdgeTarget(e);

            for(int i = 0; i < stronglyConnectedComponents00.size(); i++){
                if(stronglyConnectedComponents00.get(i).contains(source) &&
                        stronglyConnectedComponents00.get(i).contains(target)){
                    replaceThis = true;
                    break;
                }

                if(stronglyConnectedComponents00.get(i).contains(source)){
                    replaceThis = true;
                    condensedG01.addEdge(dummyVertices.get(i), representatives.getOrDefault(target, target));
                    break;
                }

                if(stronglyConnectedComponents00.get(i).contains(target)){
                    replaceThis = true;
                    condensedG01.addEdge(representatives.getOrDefault(source, source), dummyVertices.get(i));
                    break;
                }
            }

            if(!replaceThis){
                condensedG01.addEdge(source, target);
            }

        }

        Set<V> zeroInDegreeVertices = condensedG01.vertexSet().stream()
                .filter(v -> condensedG01.inDegreeOf(v) == 0)
                .collect(Collectors.toSet());

        // Counts matched edges whose potential is exactly one delta above their scaled weight; the
        // count is only printed.
        long badEdges = matching.stream()
                .filter(e -> getEdgePotential(e).subtract(getScaledWeight(e)).compareTo(delta) == 0)
                .count();
        System.out.println("Bad edge count: " + badEdges);

        // The reported weight sums the original double weights of the final matched edges, not
        // their scaled weights.
        return new MatchingImpl<>(
                graph,
                matching,
                matching.stream()
                        .map(graph::getEdgeWeight)
                        .reduce(0.0, (a, b) -> a + b)
        );
    }

    /**
     * Examines matched edges only; an unmatched edge is never reported here, whatever its
     * potential.
     */
    private Set<E> phase2GetViolatedEdges() {
        Set<E> violatedEdges = new HashSet<>();

        for(E e: matching){
            BigDecimal edgePotential = getEdgePotential(e);
            BigDecimal scaledWeight = getScaledWeight(e);

            BigDecimal difference = edgePotential.subtract(scaledWeight);

            if (difference.compareTo(delta) > 0){
                violatedEdges.add(e);
            }
        }

        return violatedEdges;
    }

    /**
     * Slack of an unmatched edge: potentials 60 and 40 against scaled weight 96 give 4. Matched
     * edges cost zero, so crossing them adds no distance.
     */
    private BigDecimal phase2GetEdgeWeight(E e){
        if (matching.contains(e)){
            return BigDecimal.ZERO;
        }
        else{
            return getEdgePotential(e).subtract(getScaledWeight(e));
        }
    }

    /**
     * Picks the orientation from the root's side only; v is the vertex being expanded.
     */
    private Set<E> phase2GetOutgoingEdges(V startingVertex, V v){
        if(partition2.contains(startingVertex)){
            return getOutgoingEdges(v);
        }
        else{
            return getOutgoingEdgesTranspose(v);
        }
    }

    /**
     * Finds augmenting paths from the free partition 1 vertices first, sharing usedVertices so
     * that the paths are vertex-disjoint, then toggles them all together. It then searches from
     * the partition 1 vertices still free and shifts potentials: even levels lose delta and odd
     * levels gain it.
     */
    private void phase1AugmentationAndDualAdjustment(BigDecimal c, BigDecimal d){
        List<List<E>> augmentingPaths = new ArrayList<>();
        Set<V> usedVertices = new HashSet<>();
        // Free vertices are collected before any search; the matching changes only when
        // augmentMatching runs, so every search here sees the same matching.
        for(V v : partition1.stream()
                .filter(this::isFreeVertex)
                .collect(Collectors.toCollection(HashSet::new))){
            // A root with no path adds an empty list, which toggles nothing.
            augmentingPaths.add(getAugmentingPathPhase1(v, usedVertices, c, d));
        }
        augmentMatching(augmentingPaths);

        Set<V> leftFreeVertices = partition1.stream()
                .filter(this::isFreeVertex)
                .collect(Collectors.toCollection(HashSet::new));

        List<Set<V>> evenOddVertices = getEvenOddVertices(leftFreeVertices, c, d);
        Set<V> evenVertices = evenOddVertices.get(0);
        Set<V> oddVertices = evenOddVertices.get(1);

        // adjust potentials
        for (V v: evenVertices){
            potentials.put(v, potentials.get(v).subtract(delta));
        }
        for (V v: oddVertices){
            potentials.put(v, potentials.get(v).add(delta));
        }
    }

    /**
     * Breadth-first search from v that alternates edges: an edge with the same matched state as
     * the edge used to enter the current vertex is skipped, while the root may leave by any edge.
     * It returns the first path found to a free vertex and marks every vertex on it used. Every
     * edge at a free vertex is unmatched and partition 1 vertices are entered only by matched
     * edges, so that free vertex lies in partition 2. An empty list means no path was found or v
     * was already used.
     */
    private List<E> getAugmentingPathPhase1(V v, Set<V> usedVertices, BigDecimal c, BigDecimal d){
        List<E> path = new ArrayList<>();
        Set<V> visited = new HashSet<>();

        Deque<V> queue = new ArrayDeque<>();
        Map<V, E> predecessor = new HashMap<>();

        if(!usedVertices.contains(v)){
            queue.add(v);
        }

        while(queue.size() > 0){
            V vertex = queue.removeFirst();

            for(E e: graph.edgesOf(vertex)){

                if(predecessor.containsKey(vertex) && isMatchedEdge(e) == isMatchedEdge(predecessor.get(vertex))){
                    continue;
                }

                if(!isEligibleEdge(e, c, d)) {
                    continue;
                }

                V nextVertex = Graphs.getOppositeVertex(graph, e, vertex);

                if(visited.contains(nextVertex) || usedVertices.contains(nextVertex)){
                    continue;
                }

                visited.add(nextVertex);
                predecessor.put(nextVertex, e);

                // Walks predecessor edges back to the root, prepending each and marking each
                // vertex used, so later searches in the same round avoid this path.
                if(isFreeVertex(nextVertex)) {
                    while(predecessor.containsKey(nextVertex)){
                        usedVertices.add(nextVertex);
                        E edge = predecessor.get(nextVertex);
                        path.add(0, edge);
                        nextVertex = Graphs.getOppositeVertex(graph, edge, nextVertex);
                    }
                    usedVertices.add(nextVertex);
                    return path;
                }

                queue.add(nextVertex);
            }
        }

        return path;
    }

    private long numberOfFreeVertices(Set<V> vertices){
        return vertices
                .stream()
                .filter(this::isFreeVertex)
                .count();
    }

    /**
     * True when every free vertex in the set has zero potential, and also when the set holds no
     * free vertex. Example: free vertices with potentials 0 and 16 give false.
     */
    private boolean isZeroPotentialForFreeVertices(Set<V> vertices){
        for(V v: vertices){
            if(matchedEdge.containsKey(v) || potentials.get(v).compareTo(BigDecimal.ZERO) == 0){
                continue;
            }

            return false;
        }

        return true;
    }

    /**
     * Toggles each edge of each path in list order and updates matching and the matchedEdge
     * entries of both ends together. A matched edge loses both entries, and an unmatched one sets
     * both to itself.
     */
    private void augmentMatching(List<List<E>> augmentingPaths){
        for(List<E> path: augmentingPaths){
            for(E edge: path){
                // toggle edge
                V s = graph.getEdgeSource(edge);
                V t = graph.getEdgeTarget(edge);

                if(matching.contains(edge)){
                    matchedEdge.remove(s);
                    matchedEdge.remove(t);
                    matching.remove(edge);
                } else{
                    matchedEdge.put(s, edge);
                    matchedEdge.put(t, edge);
                    matching.add(edge);
                }
            }
        }
        System.out.println("matching size: " + matching.size());
    }

    private Graph<V, E> getEligibilitySubgraph(BigDecimal c, BigDecimal d){
        return new MaskSubgraph<>(
                graph,
                v -> true,
                e ->    (matching.contains(e) && getEdgePotential(e).compareTo(getScaledWeight(e)) == 0) ||
                        (!matching.contains(e) &&
                                getScaledWeight(e).add(delta.multiply(c)).compareTo(getEdgePotential(e)) < 1 &&
                                getEdgePotential(e).compareTo(getScaledWeight(e).add(delta.multiply(d))) < 1)
        ); // arg list: graph object, mask vertex, mask edge
    }

    private List<Set<V>> getEvenOddVertices(Set<V> startingVertices, Graph<V,E> graph){
        Set<V> visitedVertices = new HashSet<>();
        Set<V> oddVertices = new HashSet<>();
        Set<V> evenVertices = new HashSet<>();

        for(V vertex : startingVertices) {
            Stack<V> stack = new Stack<V>();
            Map<V, Integer> distance = new HashMap<>();

            if(!visitedVertices.contains(vertex)) {
                stack.push(vertex);
                distance.put(vertex, 0);
            }

            while (!stack.isEmpty()) {
                V v = stack.pop();

                if (visitedVertices.contains(v)) {
                    continue;
                }

                visitedVertices.add(v);

                if(distance.get(v) % 2 == 0){
                    evenVertices.add(v);
                } else{
                    oddVertices.add(v);
                }

                for (E edge : graph.edgesOf(v)) {
                    if (startingVertices.contains(v) && matching.contains(edge)) {
                        continue;
                    }

                    V nextVertex = Graphs.getOppositeVertex(graph, edge, v);

                    stack.push(nextVertex);
                    distance.put(nextVertex, distance.get(v) + 1);
                }
            }
        }
        List<Set<V>> evenOddVertices = new ArrayList<>(2);
        evenOddVertices.add(evenVertices);
        evenOddVertices.add(oddVertices);

        return evenOddVertices;
    }

    // DFS over eligible edges from the starting vertices, splitting the reached vertices by depth parity
    // starting vertices are root level i.e. even level
    private List<Set<V>> getEvenOddVertices(Set<V> startingVertices, BigDecimal c, BigDecimal d){
        // visitedVertices is shared across roots, so a vertex keeps the parity from the first root
        // that reaches it. Each push records depth parent + 1, overwriting an earlier push, so the
        // level is a depth on the depth-first walk, not a shortest distance. Example: root r at 0
        // is even, its eligible neighbour u at 1 is odd, and u's neighbour w at 2 is even.
        Set<V> visitedVertices = new HashSet<>();
        Set<V> oddVertices = new HashSet<>();
        Set<V> evenVertices = new HashSet<>();

        for(V vertex : startingVertices) {
            Stack<V> stack = new Stack<V>();
            Map<V, Integer> distance = new HashMap<>();

            if(!visitedVertices.contains(vertex)) {
                stack.push(vertex);
                distance.put(vertex, 0);
            }

            while (!stack.isEmpty()) {
                V v = stack.pop();

                if (visitedVertices.contains(v)) {
                    continue;
                }

                visitedVertices.add(v);

                if(distance.get(v) % 2 == 0){
                    evenVertices.add(v);
                } else{
                    oddVertices.add(v);
                }

                for (E edge : graph.edgesOf(v)) {
                    // Matched edges are skipped only when leaving a starting vertex; from any
                    // other vertex, both matched and unmatched eligible edges are followed.
                    if (startingVertices.contains(v) && matching.contains(edge)) {
                        continue;
                    }

                    if(!isEligibleEdge(edge, c, d)){
                        continue;
                    }

                    V nextVertex = Graphs.getOppositeVertex(graph, edge, v);

                    stack.push(nextVertex);
                    distance.put(nextVertex, distance.get(v) + 1);
                }
            }
        }
        List<Set<V>> evenOddVertices = new ArrayList<>(2);
        evenOddVertices.add(evenVertices);
        evenOddVertices.add(oddVertices);

        return evenOddVertices;
    }

    // directed view: unmatched edges go from partition 1 to partition 2, matched edges the other way
    class asDirectedGraph<V,E> extends GraphDelegator<V,E> implements Serializable, Graph<V,E> {
        private static final String NO_EDGE_ADD = "this graph does not support edge addition";

        public asDirectedGraph(Graph<V,E> g) {
            super(g);
        }

        @Override
        public Set<E> getAllEdges(V sourceVertex, V targetVertex){
            // Keeps unmatched edges when the source lies in partition 1 and matched edges
            // otherwise, so the result holds only edges running in the asked direction.
            Set<E> undirectedList = super.getAllEdges(sourceVertex, targetVertex);

            if(undirectedList.size() == 0){
                return undirectedList;
            }

            // picks a direction for the edge depending on the direction of travel
            boolean  leftSource = partition1.contains(sourceVertex);
            Set<E> directedList;

            if(leftSource){
                directedList = undirectedList.stream().filter(e -> !matching.contains(e))
                        .collect(Collectors.toCollection(HashSet::new));
            }
            else{
                directedList = undirectedList.stream().filter(matching::contains)
                        .collect(Collectors.toCollection(HashSet::new));
            }
            return directedList;
        }

        @Override
        public E getEdge(V sourceVertex, V targetVertex) {
            // Returns null when the asked direction runs against the edge's orientation: a matched
            // edge asked for from its partition 1 end, or an unmatched one from its partition 2
            // end.
            E edge = super.getEdge(sourceVertex, targetVertex);

            // picks a direction
            if(matching.contains(edge) && partition1.contains(sourceVertex)){
                return null;
            }

            if(!matching.contains(edge) && partition2.contains(sourceVertex)){
                return null;
            }

            return edge;
        }

        /**
         * Adding edges through the view is rejected with UnsupportedOperationException, in both
         * forms.
         */
        @Override
        public E addEdge(V sourceVertex, V targetVertex) {
            throw new UnsupportedOperationException(NO_EDGE_ADD);
        }

        @Override
        public boolean addEdge(V sourceVertex, V targetVertex, E e) {
            throw new UnsupportedOperationException(NO_EDGE_ADD);
        }

        /**
         * Unmatched edges leave their partition 1 end and matched edges their partition 2 end,
         * whichever way round the undirected graph stores them.
         */
        @Override
        public V getEdgeSource(E e) {
            V source = super.getEdgeSource(e);
            // Example: an unmatched edge stored as (u, w) with u in partition 2 gives false !=
            // false, so the source is w, its partition 1 end.
            return partition1.contains(source) != matching.contains(e) ? source : super.getEdgeTarget(e);
        }

        @Override
        public V getEdgeTarget(E e) {
            // Mirror of getEdgeSource: it returns whichever end getEdgeSource does not.
            V source = super.getEdgeSource(e);
            return partition1.contains(source) != matching.contains(e) ? super.getEdgeTarget(e) : source;
        }

        @Override
        public int degreeOf(V vertex) {
            return super.degreeOf(vertex);
        }

        @Override
        public Set<E> incomingEdgesOf(V vertex) {
            // Incoming means matched edges into a partition 1 vertex, and unmatched edges into any
            // other vertex.
            Set<E> incomingEdges = super.edgesOf(vertex);

            // outgoing and incoming are relative to partition 1 on the left
            // meaning a matched edge is outgoing from partition 2 but incoming to partition 1
            if(partition1.contains(vertex)){
                return incomingEdges.stream().filter(matching::contains)
                        .collect(Collectors.toCollection(HashSet::new));
            }
            else{
                return incomingEdges.stream().filter(a -> !matching.contains(a))
                        .collect(Collectors.toCollection(HashSet::new));
            }
        }

        @Override
        public int inDegreeOf(V vertex) {
            return incomingEdgesOf(vertex).size();
        }

        @Override
        public Set<E> outgoingEdgesOf(V vertex){
            // Outgoing means matched edges out of a partition 2 vertex, and unmatched edges out of
            // any other vertex. For a vertex in either partition this is the complement of
            // incomingEdgesOf.
            Set<E> outgoingEdges = super.edgesOf(vertex);

            if(partition2.contains(vertex)){
                return outgoingEdges.stream().filter(matching::contains)
                        .collect(Collectors.toCollection(HashSet::new));
            }
            else{
                return outgoingEdges.stream().filter(a -> !matching.contains(a))
                        .collect(Collectors.toCollection(HashSet::new));
            }
        }

        @Override
        public int outDegreeOf(V vertex) {
            return outgoingEdgesOf(vertex).size();
        }

        @Override
        public GraphType getType() {
            // Reports the wrapped graph's type switched to directed, so code that reads the type
            // treats this view as directed.
            return super.getType().asDirected();
        }
    }

    class asTransposeDirectedGraph extends asDirectedGraph{
        private final Set<V> partition1;
        private final Set<V> partition2;

        public asTransposeDirectedGraph(Graph<V,E> g, Set<V> partition1, Set<V> partition2){
            super(g);
            this.partition1 = partition2;
            this.partition2 = partition1;
        }
    }

    private Set<E> getOutgoingEdgesTranspose(V v){

            // Reverse of getOutgoingEdges: a partition 1 vertex leaves by matched edges and any
            // other vertex by unmatched ones. It is used for partition 1 roots in the bucket
            // search.
            if(partition1.contains(v)){
                return graph.edgesOf(v).stream()
                        .filter(matching::contains)
                        .collect(Collectors.toCollection(HashSet::new));
            }
            else{
                return graph.edgesOf(v).stream()
                        .filter(e -> !matching.contains(e))
                        .collect(Collectors.toCollection(HashSet::new));
            }

    }

    /**
     * A partition 2 vertex leaves by matched edges and any other vertex by unmatched ones, as in
     * the directed view's orientation; used for partition 2 roots in the bucket search.
     */
    private Set<E> getOutgoingEdges(V v){
        // partition2 is on the right hand side
        if(partition2.contains(v)){
            return graph.edgesOf(v).stream()
                    .filter(matching::contains)
                    .collect(Collectors.toCollection(HashSet::new));
        }
        else{
            return graph.edgesOf(v).stream()
                    .filter(e -> !matching.contains(e))
                    .collect(Collectors.toCollection(HashSet::new));
        }
    }

    private boolean isEligibleDirectedEdge(V v, E e, BigDecimal c, BigDecimal d) {
        // companion code to getOutgoingEdges
        if (partition1.contains(v) && matching.contains(e)) {
            return false;
        }
        if (partition2.contains(v) && !matching.contains(e)) {
            return false;
        }
        return isEligibleEdge(e, c, d);
    }

    /**
     * A matched edge qualifies when its potential lies from c to d steps of delta above its scaled
     * weight, ends included. An unmatched edge qualifies only when its potential equals its scaled
     * weight, whatever c and d are. Example with delta 16, scaled weight 96, c = 1 and d = 3: a
     * matched edge needs 112 to 144, an unmatched one needs 96.
     */
    private boolean isEligibleEdge(E e, BigDecimal c, BigDecimal d){
        BigDecimal scaledEdgeWeight = getScaledWeight(e);
        BigDecimal edgePotential = getEdgePotential(e);

        if(matching.contains(e)){
            boolean c_eligible = scaledEdgeWeight
                    .add((c.multiply(delta)))
                    .compareTo(edgePotential) <= 0;
            boolean d_eligible = edgePotential
                    .compareTo(scaledEdgeWeight.add(d.multiply(delta))) <= 0;
            return c_eligible && d_eligible;
        }
        else {
            return edgePotential.compareTo(scaledEdgeWeight) == 0;
        }
    }

    private boolean isMatchedEdge(E e){
        return matching.contains(e);
    }

    private boolean isFreeVertex(V v){
        return !matchedEdge.containsKey(v);
    }

    /**
     * Rounds the weight down to a multiple of delta: weight 100 with delta 16 gives floor(6.25) =
     * 6, so 96; with delta 0.5, weight 7 stays 7. delta is a power of two or zero, so the division
     * terminates or, for zero, throws ArithmeticException.
     */
    private BigDecimal getScaledWeight(E e){
        BigDecimal weight = BigDecimal.valueOf(graph.getEdgeWeight(e));
        return delta.multiply(bigDecimalFloor(weight.divide(delta))) ;
    }

    /**
     * Sum of both end potentials; the order of the ends does not matter, and a vertex with no
     * potential entry makes this throw NullPointerException.
     */
    private BigDecimal getEdgePotential(E e){
        return potentials.get(graph.getEdgeSource(e)).add(potentials.get(graph.getEdgeTarget(e)));
    }

    /**
     * Does nothing once numberOfScales is reached. Otherwise it halves delta exactly, for example
     * 16 to 8 or 1 to 0.5, since a power of two divided by 2 terminates.
     */
    private void incrementScale(){
        if(currentScale < numberOfScales){
            System.out.println("prev scale: " + currentScale);
            currentScale = currentScale + 1;
            System.out.println("new scale: " + currentScale);

            System.out.println("prev delta_i: " + delta);
            delta = delta.divide(new BigDecimal(2));
            System.out.println("new delta_i: " + delta);
        }
    }

    /**
     * Rounds up to a whole number: 6.25 gives 7, and -0.5 gives 0.
     */
    private BigDecimal bigDecimalCeil(BigDecimal num){
        return num.setScale(0, RoundingMode.CEILING);
    }
    /**
     * Rounds down to a whole number: 6.25 gives 6, and -0.5 gives -1.
     */
    private BigDecimal bigDecimalFloor(BigDecimal num){
        return num.setScale(0, RoundingMode.FLOOR);
    }
}
