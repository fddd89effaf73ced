/*
 * Bundles a weighted graph with the run parameters that produced it, such as well count, per-well
 * populations, read depth, error and collision rates and elapsed time, so they can be passed or
 * serialized together. Most values are fixed at construction. The cell filename, cell sample size
 * and plate filename stay mutable and are filled in afterwards through setters. GraphMLFileWriter
 * reads several of these values back to write them as graph attributes.
 */
import java.io.Serializable;
import java.time.Duration;
import java.util.Map;

import org.jgrapht.graph.SimpleWeightedGraph;

public class GraphWithMapData implements Serializable {

    /**
     * The constructor does not set these two filenames, so they stay null until setCellFilename or
     * setPlateFilename is called.
     */
    private String cellFilename;
    private int cellSampleSize;
    private String plateFilename;
    private final SimpleWeightedGraph graph;
    private final int numWells;
    /**
     * Holds the caller's array reference rather than a copy, so later changes to that array show
     * through getWellPopulations. GraphMLFileWriter reads element 0, so an empty array makes its
     * attribute creation fail.
     */
    private final Integer[] wellPopulations;
    private final int alphaCount; // distinct alpha count from the distribution
    private final int betaCount; // distinct beta count from the distribution
    private final double dropoutRate; // dropout rate is a number between zero and one.
    private final int readDepth;
    private final double readErrorRate; // probability read will have an error
    private final double errorCollisionRate; // probability that a read error is the same as another error

    private final double realSequenceCollisionRate; // probability that two real sequences collide and are assigned the same number.
    private final Map<String, String> distCellsMapAlphaKey;
    private final Duration time;

    /**
     * Boxed arguments are unboxed into primitive fields, so a null numWells, alphaCount,
     * betaCount, dropoutRate, readDepth or any of the three rates throws NullPointerException
     * here.
     */
    public GraphWithMapData(SimpleWeightedGraph graph, Integer numWells, Integer[] wellPopulations,
                            Map<String, String> distCellsMapAlphaKey, Integer alphaCount, Integer betaCount, Double dropoutRate,
                            Integer readDepth, Double readErrorRate, Double errorCollisionRate,
                            Double realSequenceCollisionRate, Duration time) {
        this.graph = graph;
        this.numWells = numWells;
        this.wellPopulations = wellPopulations;
        this.alphaCount = alphaCount;
        this.betaCount = betaCount;
        this.distCellsMapAlphaKey = distCellsMapAlphaKey;
        this.dropoutRate = dropoutRate;
        this.readDepth = readDepth;
        this.readErrorRate = readErrorRate;
        this.errorCollisionRate = errorCollisionRate;
        this.realSequenceCollisionRate = realSequenceCollisionRate;
        this.time = time;
    }

    //region Accessors

    public SimpleWeightedGraph getGraph() {
        return graph;
    }

    public Integer getNumWells() {
        return numWells;
    }

    public Integer[] getWellPopulations() {
        return wellPopulations;
    }

    public Integer getAlphaCount() {
        return alphaCount;
    }

    public Integer getBetaCount() {
        return betaCount;
    }

    public Map<String, String> getDistCellsMapAlphaKey() {
        return distCellsMapAlphaKey;
    }

    public Integer getReadDepth() {
        return readDepth;
    }

    public Duration getTime(){
        return time;
    }

    public void setCellFilename(String filename){
        this.cellFilename = filename;
    }

    public String getCellFilename(){
        return cellFilename;
    }

    /**
     * Returns 0 when setCellSampleSize was never called, since the int field keeps its default.
     */
    public Integer getCellSampleSize() {
        return cellSampleSize;
    }

    public void setCellSampleSize(int size){
        this.cellSampleSize = size;
    }

    public void setPlateFilename(String filename){
        this.plateFilename = filename;
    }

    public String getPlateFilename(){
        return plateFilename;
    }

    public Double getReadErrorRate() {
        return readErrorRate;
    }

    public Double getErrorCollisionRate() {
        return errorCollisionRate;
    }

    public Double getRealSequenceCollisionRate() {
        return realSequenceCollisionRate;
    }

    public Double getDropoutRate() {
        return dropoutRate;
    }

    //endregion
}
