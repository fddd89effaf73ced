/*
 * Holds program-wide state as static fields: one shared random generator, one cached cell sample,
 * one plate and one graph (each stored with its filename), and the settings for matching
 * algorithm, heap type, distribution and output. main hands control to the interactive or the
 * command-line interface, and those read and change this state through the static accessors. Each
 * cache setter clears the old object before storing the new one. Turning a cache flag off empties
 * that cache at once, but storing an object never checks its flag.
 */
import java.util.Random;

public class BiGpairSEQ {
    /**
     * One generator shared by every caller of getRand, so the whole program draws from a single
     * random sequence.
     */
    private static final Random rand = new Random();

    /**
     * Each cached object and its filename are written together by the matching set and clear
     * methods.
     */
    private static CellSample cellSampleInMemory = null;
    private static String cellFilename = null;

    private static Plate plateInMemory = null;
    private static String plateFilename = null;

    private static GraphWithMapData graphInMemory = null;
    private static String graphFilename = null;

    // TODO bools might be redundant
    private static boolean cacheCells = false;
    private static boolean cachePlate = false;
    private static boolean cacheGraph = false;

    /**
     * Defaults used until a setter runs: Hungarian matching, pairing heap and Zipf distribution.
     */
    private static AlgorithmType matchingAlgorithmType = AlgorithmType.HUNGARIAN;
    private static HeapType priorityQueueHeapType = HeapType.PAIRING;
    private static DistributionType distributionType = DistributionType.ZIPF;

    /**
     * Output defaults: binary output on, GraphML output off, p-value calculation off.
     */
    private static boolean outputBinary = true;
    private static boolean outputGraphML = false;
    private static boolean calculatePValue = false;

    private static final String version = "version 4.2";

    public static void main(String[] args) {

        // With no arguments the interactive interface runs; any argument at all passes the whole
        // array to the command-line interface.
        if (args.length == 0) {
            InteractiveInterface.startInteractive();
        } else {
            CommandLineInterface.startCLI(args);
        }
    }

    public static Random getRand() {
        return rand;
    }

    public static CellSample getCellSampleInMemory() {
        return cellSampleInMemory;
    }

    public static void setCellSampleInMemory(CellSample cellSample, String filename) {
        // Clearing first nulls both fields and prints the cleared message, so replacing a cached
        // sample prints two messages, cleared then cached.
        if (cellSampleInMemory != null)  // clear current file before replacing
            clearCellSampleInMemory();
        cellSampleInMemory = cellSample;
        cellFilename = filename;
        System.out.println("Cell sample file " + filename + " cached.");
    }

    public static void clearCellSampleInMemory() {
        cellSampleInMemory = null;
        cellFilename = null;

        // System.gc is only a request, and the JVM may ignore it, so memory is not guaranteed to
        // be freed here.
        System.gc();  // suggest gc run to free up memory
        System.out.println("Cell sample file cache cleared.");
    }

    public static String getCellFilename() {
        return cellFilename;
    }

    public static DistributionType getDistributionType() {
        return distributionType;
    }

    public static void setDistributionType(DistributionType type) {
        distributionType = type;
    }

    public static Plate getPlateInMemory() {
        return plateInMemory;
    }

    public static void setPlateInMemory(Plate plate, String filename) {
        if (plateInMemory != null)  // clear current file before replacing
            clearPlateInMemory();
        plateInMemory = plate;
        plateFilename = filename;
        System.out.println("Sample plate file " + filename + " cached.");
    }

    public static void clearPlateInMemory() {
        plateInMemory = null;
        plateFilename = null;

        System.gc();  // suggest gc run to free up memory
        System.out.println("Sample plate file cache cleared.");
    }

    public static String getPlateFilename() {
        return plateFilename;
    }

    public static GraphWithMapData getGraphInMemory() {
        return graphInMemory;
    }

    public static void setGraphInMemory(GraphWithMapData graph, String filename) {
        if (graphInMemory != null)  // clear current file before replacing
            clearGraphInMemory();
        graphInMemory = graph;
        graphFilename = filename;
        System.out.println("Graph and data file " + filename + " cached.");
    }

    public static void clearGraphInMemory() {
        graphInMemory = null;
        graphFilename = null;

        System.gc();  // suggest gc run to free up memory
        System.out.println("Graph and data file cache cleared.");
    }

    public static String getGraphFilename() {
        return graphFilename;
    }

    public static boolean cacheCells() {
        return cacheCells;
    }

    public static void setCacheCells(boolean cacheCells) {
        // Turning caching off clears the cache even when it is already empty, so the cleared
        // message still prints; turning it on leaves any cached sample in place.
        if (!cacheCells) {
            clearCellSampleInMemory();
            System.out.println("Cell sample file caching: OFF.");
        } else {
            System.out.println("Cell sample file caching: ON.");
        }
        // The flag is stored after the clear, so cacheCells() reports the new state only once this
        // method returns.
        BiGpairSEQ.cacheCells = cacheCells;
    }

    public static boolean cachePlate() {
        return cachePlate;
    }

    /**
     * Same pattern as the cell cache: off clears the cached plate, on keeps it.
     */
    public static void setCachePlate(boolean cachePlate) {
        if (!cachePlate) {
            clearPlateInMemory();
            System.out.println("Sample plate file caching: OFF.");
        } else {
            System.out.println("Sample plate file caching: ON.");
        }
        BiGpairSEQ.cachePlate = cachePlate;
    }

    public static boolean cacheGraph() {
        return cacheGraph;
    }

    /**
     * Same pattern for the graph cache, whose clear also requests garbage collection.
     */
    public static void setCacheGraph(boolean cacheGraph) {
        if (!cacheGraph) {
            clearGraphInMemory();
            System.out.println("Graph/data file caching: OFF.");
        } else {
            System.out.println("Graph/data file caching: ON.");
        }
        BiGpairSEQ.cacheGraph = cacheGraph;
    }

    public static HeapType getPriorityQueueHeapType() {
        return priorityQueueHeapType;
    }

    public static AlgorithmType getMatchingAlgorithmType() {
        return matchingAlgorithmType;
    }

    /**
     * Each algorithm setter overwrites the one selection, so the last call wins.
     */
    public static void setHungarianAlgorithm() {
        matchingAlgorithmType = AlgorithmType.HUNGARIAN;
    }

    public static void setIntegerWeightScalingAlgorithm() {
        matchingAlgorithmType = AlgorithmType.INTEGER_WEIGHT_SCALING;
    }

    public static void setAuctionAlgorithm() {
        matchingAlgorithmType = AlgorithmType.AUCTION;
    }

    /**
     * The heap setters work the same way, choosing between pairing and Fibonacci heaps.
     */
    public static void setPairingHeap() {
        priorityQueueHeapType = HeapType.PAIRING;
    }

    public static void setFibonacciHeap() {
        priorityQueueHeapType = HeapType.FIBONACCI;
    }

    public static boolean outputBinary() {
        return outputBinary;
    }

    /**
     * Plain flag setters with no side effects, unlike the cache setters.
     */
    public static void setOutputBinary(boolean enabled) {
        outputBinary = enabled;
    }

    public static boolean outputGraphML() {
        return outputGraphML;
    }

    public static void setOutputGraphML(boolean enabled) {
        outputGraphML = enabled;
    }

    public static boolean calculatePValue() {
        return calculatePValue;
    }

    public static void setCalculatePValue(boolean enabled) {
        calculatePValue = enabled;
    }

    public static String getVersion() {
        return version;
    }
}
