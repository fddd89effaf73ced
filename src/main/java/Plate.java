import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.math3.distribution.ZipfDistribution;
import org.apache.commons.math3.random.RandomGeneratorFactory;

public class Plate {
    private String cellFilename;
    private String filename;
    private Integer numWells;
    private Integer[] populations;
    private Double dropoutRate;
    private DistributionType distribution;
    private Double parameter;
    private List<List<String[]>> wells;

    /**
     * Fill a sample plate with cells drawn from a cell sample, using the distribution type set in BiGpairSEQ
     *
     * @param cells        the cell sample to draw from
     * @param cellFilename name of the cell sample file
     * @param numWells     number of wells on the plate
     * @param populations  cells per well of each section; the wells are split evenly into as many sections, in order
     * @param dropoutRate  probability that each sequence of a cell is lost in its well
     * @param parameter    standard deviation (Poisson, Gaussian), lambda (exponential) or exponent (Zipf)
     */
    public Plate(CellSample cells, String cellFilename, Integer numWells, Integer[] populations, Double dropoutRate,
                 Double parameter) {
        this(cellFilename, numWells, populations, dropoutRate, BiGpairSEQ.getDistributionType(), parameter,
                new ArrayList<>());
        Random rand = BiGpairSEQ.getRand();
        List<String[]> distinctCells = cells.getCells();
        ZipfDistribution zipf = null;
        if (distribution == DistributionType.ZIPF) {
            zipf = new ZipfDistribution(RandomGeneratorFactory.createRandomGenerator(rand), distinctCells.size(), parameter);
        }
        for (int w = 0; w < numWells; w++) {
            // Well w lies in section w * sections / numWells, so each section gets an even share of wells.
            Integer population = populations[w * populations.length / numWells];
            List<String[]> well = new ArrayList<>();
            for (int c = 0; c < population; c++) {
                String[] cell = distinctCells.get(drawIndex(rand, zipf, distinctCells.size())).clone();
                // each sequence is lost independently; a lost sequence is an empty string
                for (int s = 0; s < cell.length; s++) {
                    if (rand.nextDouble() < dropoutRate) {
                        cell[s] = "";
                    }
                }
                well.add(cell);
            }
            wells.add(well);
        }
    }

    /**
     * Initialised by PlateFileReader class
     */
    public Plate(String cellFilename, Integer numWells, Integer[] populations, Double dropoutRate,
                 DistributionType distribution, Double parameter, List<List<String[]>> wells) {
        this.cellFilename = cellFilename;
        this.numWells = numWells;
        this.populations = populations;
        this.dropoutRate = dropoutRate;
        this.distribution = distribution;
        this.parameter = parameter;
        this.wells = wells;
    }

    /**
     * Draw the index of a cell in the sample, the most frequent cell being index 0. An index past the sample is
     * drawn again.
     */
    private int drawIndex(Random rand, ZipfDistribution zipf, int cellCount) {
        int i;
        do {
            switch (distribution) {
                case POISSON:
                case GAUSSIAN:
                    i = (int) Math.floor(Math.abs(rand.nextGaussian()) * parameter);
                    break;
                case EXPONENTIAL:
                    i = (int) Math.floor(rand.nextExponential() / parameter);
                    break;
                default:
                    i = zipf.sample() - 1;
            }
        } while (i >= cellCount);
        return i;
    }

    /**
     * Get the wells, each a list of cells [cdr3a, cdr3b, cdr1a, cdr1b].
     *
     * @return the wells of this plate
     */
    public List<List<String[]>> getWells() {
        return wells;
    }

    public Integer[] getPopulations() {
        return populations;
    }

    public Integer getNumWells() {
        return numWells;
    }

    public Double getDropoutRate() {
        return dropoutRate;
    }

    public DistributionType getDistribution() {
        return distribution;
    }

    public Double getParameter() {
        return parameter;
    }

    public String getCellFilename() {
        return cellFilename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
