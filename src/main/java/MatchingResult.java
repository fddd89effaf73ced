import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The pairs found by a matching, with a summary of how they were found and how many are correct.
 */
public class MatchingResult {
    private final Map<String, String> metadata;
    private final List<String> headers;
    private final List<List<String>> allResults;
    private final int correctCount;
    private final int incorrectCount;
    private final int alphaCount;
    private final int betaCount;
    private final Duration time;

    /**
     * The counts, rates and time are added to the end of the given metadata.
     *
     * @param metadata   ordered settings of the graph and the matching
     * @param headers    column names of the result rows
     * @param allResults one row per matched pair
     */
    public MatchingResult(Map<String, String> metadata, List<String> headers, List<List<String>> allResults,
                          int correctCount, int incorrectCount, int alphaCount, int betaCount, Duration time) {
        this.metadata = metadata;
        this.headers = headers;
        this.allResults = allResults;
        this.correctCount = correctCount;
        this.incorrectCount = incorrectCount;
        this.alphaCount = alphaCount;
        this.betaCount = betaCount;
        this.time = time;
        metadata.put("total alphas found", String.valueOf(alphaCount));
        metadata.put("total betas found", String.valueOf(betaCount));
        metadata.put("pairs attempted", String.valueOf(correctCount + incorrectCount));
        metadata.put("correct pairings", String.valueOf(correctCount));
        metadata.put("incorrect pairings", String.valueOf(incorrectCount));
        metadata.put("pairing attempt rate", String.valueOf(getPairingAttemptRate()));
        metadata.put("pairing error rate", String.valueOf(getPairingErrorRate()));
        metadata.put("simulation time (seconds)", String.valueOf(getSimulationTime()));
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<List<String>> getAllResults() {
        return allResults;
    }

    /**
     * @return incorrect pairs divided by attempted pairs
     */
    public Double getPairingErrorRate() {
        return (double) incorrectCount / (correctCount + incorrectCount);
    }

    /**
     * @return attempted pairs divided by the smaller of the alpha and beta counts
     */
    public Double getPairingAttemptRate() {
        return (double) (correctCount + incorrectCount) / Math.min(alphaCount, betaCount);
    }

    public Integer getCorrectPairingCount() {
        return correctCount;
    }

    public Integer getIncorrectPairingCount() {
        return incorrectCount;
    }

    public Integer getAlphaCount() {
        return alphaCount;
    }

    public Integer getBetaCount() {
        return betaCount;
    }

    /**
     * @return time taken to make the graph and match it, in seconds
     */
    public Double getSimulationTime() {
        return time.toMillis() / 1000.0;
    }
}
