import java.math.BigDecimal;

/**
 * Moore-style shortest path computation using BigDecimal distances and bucket queues.
 * Note: Input D array (distances) should be treated as scaled integers
 * to be compatible with the 'MOD maxd' bucket behavior if D values are large.
 */
public class LLMtest {

    // INDEX: int[n+1], J and D: one entry per edge. ROOT: int[m] (indexed 0 to m-1)
    // maxd: number of buckets, n: number of nodes, m: number of roots, maxdist: BigDecimal
    // Output arrays I1, DIST, NEXT, LAST are indexed 1 to n.
    public static void mooreBigDecimalIntegerWeights(
            int[] INDEX, int[] J, BigDecimal[] D, int maxd, int n,
            BigDecimal[] DIST, // Use BigDecimal[] for output DIST
            int[] I1, int[] NEXT, int[] LAST, // I1 output, indices are int
            BigDecimal maxdist, // BigDecimal to match D input type
            int[] ROOT, int m) {

        int h; // Calculated queue index

        // HEAD and TAIL arrays store node indices (int) or 0 (as a flag)
        int[] HEAD = new int[maxd];
        int[] TAIL = new int[maxd];

        // Initialize HEAD and TAIL arrays (using 0 as flag/null)
        for (int k = 0; k < maxd; ++k) { // k from 0 to maxd-1
             HEAD[k] = 0;
             TAIL[k] = 0;
        }

        // Initialize DIST, I1 for Nodes 1 to n to maxdist (BigDecimal) and 0 (int)
        for (int i = 1; i <= n; ++i) { // i from 1 to n
            // maxdist marks an unreached node. A node whose DIST equals maxdist is treated as
            // being in no bucket, so maxdist must exceed every real distance. Nodes never reached
            // keep maxdist and predecessor 0.
            DIST[i] = maxdist; // Initialize DIST with BigDecimal maxdist
            I1[i] = 0; // Reset predecessor (int)
        }

        // Process multiple source nodes (ROOT indices 0 to m-1)
        // Distances for m starting points are 0. Set for ROOT[1..m-1].
        // ROOT[0] is handled below.
         for (int i = 1; i < m; ++i) { // i from 1 to m-1
             // All roots share distance 0 and are chained into bucket 0. m must be at least 1,
             // since ROOT[0] and ROOT[m-1] are read unconditionally.
             NEXT[ROOT[i-1]] = ROOT[i]; // Link root nodes in an internal list for easier traversal (indices int)
             LAST[ROOT[i]] = ROOT[i-1]; // Link back (indices int)
             DIST[ROOT[i]] = BigDecimal.ZERO; // Distance of starting root points is 0
         }
        LAST[ROOT[0]] = 0; // 0 flag means start (index int)
        NEXT[ROOT[m-1]] = 0; // 0 flag means end (index int)
        DIST[ROOT[0]] = BigDecimal.ZERO; // The first root's distance is also 0 BigDecimal

        // Start search from the first ROOT node
        int q_idx = 0; // HEAD/TAIL index for the starting nodes (distance 0)
        int i = HEAD[q_idx] = ROOT[0]; // Start processing from the first root node (index int)
        TAIL[q_idx] = ROOT[m - 1]; // The last root is the TAIL for queue 0 (index int)

        while (true) {
            // Iterate through neighbors j of the current node i
            // Edges of node i are at 1-based positions INDEX[i-1] up to INDEX[i] (exclusive)
            for (int k = INDEX[i-1]; k < INDEX[i]; ++k) { // k from INDEX[i-1] to INDEX[i]-1 (1-based edge positions)
                // Edge positions are 1-based, so J and D are read at k-1. In the example, node 1
                // has INDEX[0]=1 and INDEX[1]=3, giving k=1 and 2: edges to nodes 2 and 3 with
                // weights 5.0 and 3.0.
                BigDecimal v = DIST[i].add(D[k - 1]);
                int j = J[k - 1]; // Neighbor node (1-indexed)

                // The strict comparison keeps the first predecessor found when distances tie.
                if (v.compareTo(DIST[j]) < 0) {
                    // Remove node j from its old position in the linked list/queue, if present
                    if (DIST[j].compareTo(maxdist) != 0) { // Check if DIST[j] is not BigDecimal maxdist
                        // Calculate old bucket index using modBigDecimal
                        int q_old = modBigDecimal(DIST[j], maxd);

                        // j is unlinked from the bucket of its old distance as head, tail or
                        // middle node before being appended elsewhere. The middle case relies on
                        // both LAST[j] and NEXT[j] being nonzero.
                        if (HEAD[q_old] == j) {
                            HEAD[q_old] = NEXT[j];
                        } else if (TAIL[q_old] == j) {
                            TAIL[q_old] = LAST[j];
                             if(LAST[j] > 0) {
                                NEXT[LAST[j]] = 0; // Mark the new tail's next as the end of the queue
                             }
                        } else {
                            NEXT[LAST[j]] = NEXT[j]; // Connect the node before j to the node after j
                            LAST[NEXT[j]] = LAST[j]; // Connect the node after j to the node before j
                        }
                    }

                    // Add node j to the new position in the queue corresponding to the new distance v
                    h = modBigDecimal(v, maxd);
                    // Append j at the tail of bucket v mod maxd. For example, v = 11 with maxd 8
                    // goes to bucket 3. A fractional v such as 5.5 is truncated to bucket 5, and a
                    // negative v gives a negative index.
                    if (HEAD[h] == 0) { // Queue index h is empty (use 0 as flag)
                        HEAD[h] = j;
                        LAST[j] = 0; // j is the first node in this queue slot
                    } else {
                        LAST[j] = TAIL[h];
                        NEXT[TAIL[h]] = j;
                    }
                    I1[j] = i; // Update predecessor to i (int)
                    DIST[j] = v; // Update distance (BigDecimal)
                    TAIL[h] = j; // j is now the tail for this queue slot
                    NEXT[j] = 0; // j is currently the last node in this queue slot
                }
            }

            // Move to the next node in the current queue
            if (NEXT[i] != 0) { // Check if there is a next node in the current queue (index int)
                // Nodes appended to the current bucket during this scan are reached here in the
                // same pass.
                i = NEXT[i]; // Move to the next node (index int)
            } else {
                // Current queue (for the current node's distance modulo maxd) is exhausted.
                // Find the next non-empty queue in cyclic order.
                HEAD[q_idx] = 0; // Mark the current queue slot as processed/empty for this phase (use 0)

                boolean foundNext = false;
                // At most maxd-1 other buckets are checked, in cyclic order; from bucket 7 with
                // maxd 8 the next is 0.
                int bucketsChecked = 1; // Counter for maxd checks, start from 1 for 1..maxd-1 checks

                // Check at most maxd-1 other queues for the next node
                while (bucketsChecked < maxd) {
                    q_idx = (q_idx + 1) % maxd;

                    if (HEAD[q_idx] == 0) { // Check if the queue is empty (use 0 as flag)
                        bucketsChecked++;
                        continue;
                    }

                    // Found the next queue, link it into the overall processing order
                    LAST[HEAD[q_idx]] = i; // Link the end of the previous queue to the head of this new queue (indices int)
                    // The new bucket's head is spliced after i, so NEXT and LAST chain every
                    // scanned node in scan order across buckets.
                    NEXT[i] = HEAD[q_idx]; // Link the node at the end of the previous processing sequence to the node at the head of the new queue (indices int)

                    i = HEAD[q_idx]; // The head of the new queue is the next i (index int)
                    foundNext = true;
                    break;
                }

                // If loop finishes without finding a non-empty queue (bucketsChecked reached maxd)
                if (!foundNext) {
                    // Every bucket is empty, so the search ends. The chain is closed into a cycle
                    // through ROOT[0], which is what the walks in main stop on.
                    LAST[ROOT[0]] = i; // ROOT[0] is used as a list entry point
                    NEXT[i] = ROOT[0]; // Close the internal sorted list loop

                    return;
                }
            }
        } // end while(true)
    }

    /**
     * Calculates the remainder of a BigDecimal value divided by an integer modulus.
     * For non-negative values and a positive modulus the result lies between 0 and mod-1.
     * @param bd The BigDecimal value to calculate modulo for.
     * @param mod The integer modulus (should be positive).
     * @return The remainder as an integer.
     */
    private static int modBigDecimal(BigDecimal bd, int mod) {
        // For non-negative inputs bd and positive mod,
        // bd.remainder(BigDecimal.valueOf(mod)) gives the correct non-negative remainder.
        // This can be converted to int since maxd is a small integer.
        return bd.remainder(BigDecimal.valueOf(mod)).intValue();
    }

    // --- Example Usage ---
    public static void main(String[] args) {
        int n = 6; // Number of vertices (1-indexed 1 to 6)
        int maxd = 8; // Number of distance buckets
        // Must exceed every reachable distance, since DIST equal to maxdist means unreached.
        BigDecimal maxdist = new BigDecimal("100.0"); // A large BigDecimal value

        // Define CSR format (INDEX, J, D)
        int m = 1; // Number of source vertices in ROOT
        // Edges of 1-based vertex i occupy the 1-based range [INDEX[i-1], INDEX[i]) of J and D
        int[] INDEX = {1, 3, 5, 7, 9, 11, 12}; 
        // J: Target vertices (1-based) and D: Edge weights (BigDecimal)
        int[] J =     {2, 3, 2, 4, 5, 5, 4, 6, 6, 5, 6}; // Example J for sequential edges
        // Eleven weights, one per edge, matching INDEX[6]-1 = 11.
        BigDecimal[] D = {new BigDecimal("5.0"), new BigDecimal("3.0"), new BigDecimal("2.0"), new BigDecimal("6.0"), new BigDecimal("2.0"), new BigDecimal("4.0"), new BigDecimal("1.0"), new BigDecimal("7.0"), new BigDecimal("3.0"), new BigDecimal("3.0"), new BigDecimal("2.0")}; // Example D
        int[] ROOT = {1}; // Source vertex 1

        // Output arrays
        BigDecimal[] DIST = new BigDecimal[n + 1]; // Use BigDecimal for DIST output
        int[] I1 = new int[n + 1];
        int[] NEXT = new int[n + 1];
        int[] LAST = new int[n + 1];
        mooreBigDecimalIntegerWeights(INDEX, J, D, maxd, n, DIST, I1, NEXT, LAST, maxdist, ROOT, m);

        // --- Print Results ---
        System.out.println("Shortest Distance to each node from root " + ROOT[0] + " (BigDecimal):");
        for (int i = 1; i <= n; i++) {
            System.out.println("Node " + i + ": " + DIST[i]);
        }
        System.out.println("\nPredecessor of each node in the shortest path forest (BigDecimal):");
        for (int i = 1; i <= n; i++) {
            System.out.println("Node " + i + ": " + I1[i]);
        }

        System.out.println("\nForward Topological Order (NEXT array starting from ROOT[0]) (BigDecimal):");
        int current = ROOT[0];
        // Stops once the next link returns to ROOT[0], where the search closed the cycle.
        while(NEXT[current] != ROOT[0]) { // Loop detection uses ROOT[0] as end marker link target (index int)
             System.out.print(current + " -> ");
             current = NEXT[current]; // Current is index int, subscript with int
             if(current == 0) break; // Guard against an unlinked node
        }
        System.out.println(current); // Print the last node in the cycle

         System.out.println("\nBackward Topological Order (LAST array starting from ROOT[0]) (BigDecimal):");
         // LAST[ROOT[0]] is the last node scanned, so this walks the chain backwards.
         current = LAST[ROOT[0]]; // Start from the tail of the internal list (index int)
         while(current != ROOT[0]) { // Loop detection stops on ROOT[0] itself, the head of the chain (index int)
              System.out.print(current + " -> ");
              current = LAST[current]; // Current is index int, subscript with int
              if(current == 0) break; // Guard against an unlinked node
         }
         System.out.println(current); // Print ROOT[0], the last node walked back to

    }
}
