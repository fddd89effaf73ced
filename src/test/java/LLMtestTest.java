/*
 * Runs LLMtest.mooreBigDecimalIntegerWeights from root 1 on a five-node graph and checks every
 * distance and predecessor it writes.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class LLMtestTest {

    @Test
    void shortestPathsFromTheRootWithTheirPredecessors() {
        // 1->2 (4), 1->3 (1), 3->2 (2), 2->4 (3); node 5 is unreachable
        int[] index = {1, 3, 4, 5, 5, 5};
        int[] j = {2, 3, 4, 2};
        BigDecimal[] d = {new BigDecimal(4), new BigDecimal(1), new BigDecimal(3), new BigDecimal(2)};
        int n = 5;
        BigDecimal[] dist = new BigDecimal[n + 1];
        int[] pred = new int[n + 1];
        BigDecimal max = new BigDecimal(100);
        LLMtest.mooreBigDecimalIntegerWeights(index, j, d, 8, n, dist, pred, new int[n + 1], new int[n + 1], max,
                new int[]{1}, 1);
        // Slot 0 is never written. Node 2 is reached through 3 at 1 + 2 = 3, node 4 at 3 + 3 = 6,
        // and node 5 keeps the max bound.
        assertArrayEquals(new BigDecimal[]{null, BigDecimal.ZERO, new BigDecimal(3), BigDecimal.ONE,
                new BigDecimal(6), max}, dist);
        assertArrayEquals(new int[]{0, 0, 3, 1, 2, 0}, pred);
    }
}
