import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

public class CellSample {
    private List<String[]> cells;
    private Integer cdr1Freq;
    private String filename;

    /**
     * Create artificial cells, given number of distinct cells
     *
     * @param numDistinctCells how many cells to create
     * @param cdr1Freq         how many times each CDR1 sequence may occur
     */
    public CellSample(Integer numDistinctCells, Integer cdr1Freq) {
        this.cdr1Freq = cdr1Freq;

        List<Integer> numbersCDR3 = new ArrayList<>();
        List<Integer> numbersCDR1 = new ArrayList<>();
        // This makes 2n+1 CDR3 numbers for n cells. The loop below pairs them two at a time, so
        // exactly n cells are built and one number stays unused.
        Integer numDistCDR3s = numDistinctCells * 2 + 1;

        // numbers that represent CDR3 amino acid sequences
        IntStream.range(1, numDistCDR3s + 1).forEach(number -> numbersCDR3.add(number));

        // numbers that represent CDR1 amino acid sequences
        IntStream.range(numDistCDR3s + 1, numDistCDR3s + 1 + numDistCDR3s / cdr1Freq + 1).forEach(number -> numbersCDR1.add(number));

        // randomise lists
        Collections.shuffle(numbersCDR3);
        Collections.shuffle(numbersCDR1);

        List<String[]> distinctCells = new ArrayList<>();

        for (int i = 0; i < numbersCDR3.size() - 1; i += 2) {
            // get strings that represent amino acid sequences of the cdr3a, cdr3b, cdr1a and cdr1b
            String tmpCDR3a = numbersCDR3.get(i).toString();
            String tmpCDR3b = numbersCDR3.get(i + 1).toString();
            // The modulo wraps around the shuffled CDR1 list, so each CDR1 value is reused across
            // several cells.
            String tmpCDR1a = numbersCDR1.get(i % numbersCDR1.size()).toString();
            String tmpCDR1b = numbersCDR1.get((i + 1) % numbersCDR1.size()).toString();

            // append into cell list
            String[] tmp = {tmpCDR3a, tmpCDR3b, tmpCDR1a, tmpCDR1b};
            distinctCells.add(tmp);
        }

        cells = distinctCells;
    }

    /**
     * Initialised by CellFileReader class
     *
     * @param distinctCells taken from a specified cell file
     * @param cdr1Freq      metaclone cdr1 frequency with which to filter duplicate cdr1 amino acid sequences
     */
    public CellSample(List<String[]> distinctCells, Integer cdr1Freq) {
        // The list is kept by reference, so changes made through getCells() are seen by the reader
        // that supplied it.
        this.cells = distinctCells;
        this.cdr1Freq = cdr1Freq;
    }

    /**
     * Get CDR3/CDR1 amino acid sequences as list of [cdr3a, cdr3b, cdr1a, cdr1b].
     *
     * @return list of CDR3/CDR1 amino acid sequences [cdr3a, cdr3b, cdr1a, cdr1b]
     */
    public List<String[]> getCells() {
        return cells;
    }

    public Integer getCdr1Freq() {
        return cdr1Freq;
    }

    /**
     * Return number of cells in this sample
     *
     * @return sample size
     */
    public Integer getCellCount() {
        return cells.size();
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
