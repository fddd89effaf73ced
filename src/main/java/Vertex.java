import java.io.Serializable;
import java.util.Map;

/**
 * One distinct sequence read from the sample plate, with the wells it was read in and how many
 * times it was read in each.
 */
public class Vertex implements Serializable {
    private final SequenceType type;
    private final String sequence;
    private final Integer vertexLabel;
    private final Map<Integer, Integer> wellOccupancies;

    /**
     * @param type            the chain of the sequence
     * @param sequence        the sequence as read
     * @param vertexLabel     a number unique in the graph, used as the GraphML node id
     * @param wellOccupancies map of well number to the read count of the sequence in that well
     */
    public Vertex(SequenceType type, String sequence, Integer vertexLabel, Map<Integer, Integer> wellOccupancies) {
        this.type = type;
        this.sequence = sequence;
        this.vertexLabel = vertexLabel;
        this.wellOccupancies = wellOccupancies;
    }

    public SequenceType getType() {
        return type;
    }

    public String getSequence() {
        return sequence;
    }

    public Integer getVertexLabel() {
        return vertexLabel;
    }

    /**
     * Return the number of wells in which the sequence was read
     *
     * @return occupancy of the sequence
     */
    public Integer getOccupancy() {
        return wellOccupancies.size();
    }

    /**
     * Return the number of times the sequence was read across all wells
     *
     * @return total read count
     */
    public Integer getReadCount() {
        return wellOccupancies.values().stream().mapToInt(Integer::intValue).sum();
    }

    public Map<Integer, Integer> getWellOccupancies() {
        return wellOccupancies;
    }
}
