/*
 * Runs a console menu loop that reads choices and parameters from standard input and drives the
 * simulation in stages: build a cell sample, sample it onto a plate, turn cells and plate into
 * occupancy graph data, then match that graph. Each stage writes a file whose name a later stage
 * asks for. When caching is on, BiGpairSEQ keeps the last cell sample, plate and graph in memory,
 * and a later stage given the same filename reuses that object instead of reading the file. All
 * menus share one Scanner and one menu-choice field. The options submenus flip the global switches
 * for caching, output formats, p-value calculation and the matching algorithm.
 */
import java.io.IOException;
import java.util.Arrays;
import java.util.InputMismatchException;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class implementing a text-based menu interface for the simulation.
 * Interactive mode of operation gives user access to program features and
 * choose parameters during runtime.
 * 
 * 
 * Citation:
 * Howie, B., Sherwood, A. M., Berkebile, A. D., Berka, J., Emerson, R. O.,
 * Williamson, D. W., et. al. High-throughput pairing of T cell receptor alpha
 * and beta sequences.  Sci. Transl. Med. 7, 301ra131 (2015)
 *
 */

public class InteractiveInterface {
    
    /**
     * Random source obtained from BiGpairSEQ; makePlate uses it only to draw per-well cell counts
     * when the user asks for random populations.
     */
    private static final Random rand = BiGpairSEQ.getRand();
    
    /**
     * Every menu and prompt reads through this one Scanner. Each prompt takes the next
     * whitespace-separated token, so several answers can be typed ahead on one line and are used
     * in order. It is closed only when the main loop ends.
     */
    private static final Scanner sc = new Scanner(System.in);
    
    /**
     * Holds the last menu selection and is shared by the main menu, both options menus and the
     * distribution prompt in makePlate. Each of them overwrites it with nextInt before switching
     * on it, so a failed read never reaches a switch with an old value.
     */
    private static int input; // UI menu choice
    
    /**
     * Set only by main menu choice 0; once it is true, the loop in startInteractive ends and the
     * Scanner is closed.
     */
    private static boolean quit = false;
    
    
    
    /**
     * Redraws the main menu after every choice until the user enters 0, and dispatches each listed
     * number to its stage method. Numbers 5 to 7 and any other unlisted integer reach the default
     * branch and simply redraw the menu.
     */
    public static void startInteractive() {
        
        while (!quit) {
            System.out.println();
            System.out.println("--------BiGPairSEQ SIMULATOR--------");
            System.out.println("ALPHA/BETA T CELL RECEPTOR MATCHING");
            System.out.println("  USING WEIGHTED BIPARTITE GRAPHS  ");
            System.out.println("------------------------------------");
            System.out.println("Please select an option:");
            System.out.println("1) Generate a population of distinct cells");
            System.out.println("2) Generate a sample plate of T cells");
            System.out.println("3) Generate CDR3 alpha/beta occupancy data and overlap graph");
            System.out.println("4) Simulate bipartite graph CDR3 alpha/beta matching (BiGpairSEQ)");
            System.out.println("8) Options");
            System.out.println("9) About/Acknowledgments");
            System.out.println("0) Exit");
            
            try {
                // nextInt throws InputMismatchException for a token that is not an integer and
                // leaves that token unread, which is why the catch below must skip it.
                input = sc.nextInt();
                
                switch (input) {
                    case 0: {
                        quit = true;
                        break;
                    }
                    
                    case 1: { // generate cells
                        makeCells();
                        break;
                    }
                        
                    case 2: { // generate plate
                        makePlate();
                        break;
                    }
                        
                    case 3: { // cdr3 graph
                        makeCDR3Graph();
                        break;
                    }
                        
                    case 4: { // match CDR3s
                        matchCDR3s();
                        break;
                    }
                        
                    case 8: { // options
                        mainOptions();
                        break;
                    }
                    
                    case 9: { // about
                        acknowledge();
                        break;
                    }
                        
                    default: {
                        System.out.println("Invalid input.");
                        break;
                    }
                } // end switch
            }
            
            catch (InputMismatchException ex) {
                // If the bad token were not skipped, the next nextInt would meet the same text
                // again, and the menu would loop endlessly printing the exception.
                System.out.println(ex);
                sc.next(); // consume bad input
            }
            
            catch (IOException ex) {
                // A failed input/output operation leaves no bad token to skip.
                System.out.println(ex);
            }
        } // end while
        
        // Closing the Scanner also closes System.in, since the Scanner closes its source, so
        // standard input cannot be read again after the user quits.
        sc.close();
    }
    
    
    
    /** Menu option to make a cell object storing a set of distinct CDR3 pairs. */
    private static void makeCells()
    {
        String filename = null; // name for output file
        
        // These initial values only satisfy definite assignment. Every path that reaches the
        // CellSample constructor has replaced both of them with user input, because any failed
        // read returns first.
        Integer numCells = 0;
        
        // Passed to CellSample as the ratio the prompt describes: entering 10 asks for ten
        // distinct CDR3 values for each distinct CDR1 value.
        Integer cdr1Freq = 1; // CDR1:CDR3 ratio
        
        try {
            System.out.println("\nSimulated T-Cells consist of integer values representing:"
                + "\n* a pair of alpha and beta CDR3 peptides (unique within simulated population)"
                + "\n* a pair of alpha and beta CDR1 peptides (not necessarily unique).");

            System.out.println("\nThe cells will be written to a CSV file.");
            System.out.print("Please enter a file name: ");
            // sc.next reads one token, so a filename containing a space is cut at the space, and
            // the remainder is consumed as the answer to the next prompt.
            filename = sc.next();

            System.out.println("\nCDR3 sequences are more diverse than CDR1 sequences.");
            System.out.println("Please enter the factor by which distinct CDR3s outnumber CDR1s: ");
            cdr1Freq = sc.nextInt();
            
            System.out.print("\nPlease enter the number of T-cells to generate: ");
            numCells = sc.nextInt();
            
            // A zero or negative count is turned into an InputMismatchException, so the single
            // catch block handles both unreadable and out-of-range answers. For example, entering
            // -5 prints the message and returns without writing any file.
            if (numCells <= 0) {
                throw new InputMismatchException("Number of cells must be a positive integer.");
            }
        }
        
        catch (InputMismatchException ex) {
            System.out.println(ex);
            // A range check has already read its token, a failed read has not: either way the
            // rest of the line holds nothing to keep.
            sc.nextLine(); // discard the rest of the bad line
            // Returning here skips building, writing and caching, so an aborted prompt leaves no
            // output file and leaves the cache as it was.
            return;
        }
        
        // The sample is built only after all three answers have been read and checked.
        CellSample sample = new CellSample(numCells, cdr1Freq);
        
        assert(filename != null);
        
        System.out.println("Writing cells to file");

        CellFileWriter writer = new CellFileWriter(filename, sample);
        
        writer.writeCellsToFile();
        
        System.out.println("Cell sample written to: " + filename);
        
        // With cell caching on, the sample is stored under its output filename. makePlate and
        // makeCDR3Graph compare the name they are given with BiGpairSEQ.getCellFilename, and on a
        // match they reuse this object instead of parsing the CSV back.
        if (BiGpairSEQ.cacheCells()) {
            sample.setFilename(filename);
            BiGpairSEQ.setCellSampleInMemory(sample, filename);
        }
    }
    
    
    
    /** Menu option to make a set of sample plates. */
    private static void makePlate()
    {
        String cellFile = null; // name of input cell file
        String filename = null; // name for output file
        
        // Shape value for the chosen distribution: the one-standard-deviation width for Gaussian,
        // lambda for exponential, or the exponent for Zipf. The Poisson choice asks for nothing
        // and leaves this at 0.0 until it is replaced after the try block.
        Double parameter = 0.0; // variable dependent on SD or lambda value
        
        Integer numWells = 0;
        
        // Cells per well for each section. Both branches below replace it, so this single-element
        // default never reaches Plate.
        Integer[] populations = {1};
        
        Double dropOutRate = 0.0; // well dropout rate
        
        
        try {
            System.out.println("\nSimulated sample plates consist of:");
            System.out.println("* a number of wells");
            System.out.println("  * separated into one or more sections");
            System.out.println("    * each of which has a set quantity of cells per well");
            System.out.println("    * selected from a statistical distribution of distinct cells");
            System.out.println("    * with a set dropout rate for individual sequences within a cell");

            System.out.println("\nMaking a sample plate requires a population of distinct cells");
            System.out.print("Please enter name of an existing cell sample file: ");
            cellFile = sc.next();
            
            System.out.println("\nThe sample plate will be written to a CSV file");
            System.out.print("Please enter a name for the output file: ");
            filename = sc.next();
            
            System.out.println("\nSelect T-cell frequency distribution function");
            System.out.println("1) Poisson");
            System.out.println("2) Gaussian");
            System.out.println("3) Exponential");
            System.out.println("4) Zipf");
            System.out.println("(Note: wider distributions are more memory intensive to match)");
            
            System.out.print("Enter selection value: ");
            // The distribution choice is stored globally in BiGpairSEQ rather than locally. It is
            // read back after the try block to pick how the plate is built, so it persists for
            // later plates as well.
            input = sc.nextInt();
            switch (input) {
                
                case 1: { // Poisson distribution
                    BiGpairSEQ.setDistributionType(DistributionType.POISSON);
                    break;
                }
                    
                case 2: { // Gaussian distribution
                    BiGpairSEQ.setDistributionType(DistributionType.GAUSSIAN);
                    
                    System.out.println("How many distinct T-cells within one standard deviation of peak frequency?");
                    System.out.println("(Note: wider distributions are more memory intensive to match)");
                    
                    parameter = sc.nextDouble();
                    
                    // Gaussian is the only distribution that rejects a nonpositive value outright
                    // and aborts the command; exponential and Zipf instead fall back to 1.4 and
                    // continue.
                    if (parameter <= 0) {
                        throw new InputMismatchException("Value must be positive.");
                    }
                    break;
                }
                    
                case 3: { // Exponential distribution
                    BiGpairSEQ.setDistributionType(DistributionType.EXPONENTIAL);
                    
                    System.out.print("Please enter lambda value for exponential distribution: ");
                    parameter = sc.nextDouble();
                    
                    if (parameter <= 0) {
                        parameter = 1.4;
                        System.out.println("Value must be positive. Defaulting to 1.4.");
                    }
                    break;
                }
                    
                case 4: { // Zipf distribution
                    BiGpairSEQ.setDistributionType(DistributionType.ZIPF);
                    
                    System.out.print("Please enter exponent value for Zipf distribution: ");
                    parameter = sc.nextDouble();
                    
                    if (parameter <= 0) {
                        parameter = 1.4;
                        System.out.println("Value must be positive. Defaulting to 1.4.");
                    }
                    break;
                }
                    
                // An unlisted choice such as 7 is not treated as an error: it selects exponential
                // with lambda 1.4 and the remaining prompts continue.
                default: {
                    System.out.println("Invalid input. Defaulting to exponential.");
                    parameter = 1.4;
                    BiGpairSEQ.setDistributionType(DistributionType.EXPONENTIAL);
                    break;
                }
            }
            
            System.out.print("\nNumber of wells on plate: ");
            numWells = sc.nextInt();
            
            // At least one well is required, and the section checks below rely on numWells being
            // positive.
            if (numWells < 1) {
                throw new InputMismatchException("No wells on plate");
            }
            
            System.out.println("Randomize number of T cells in each well? (y/n)");
            String ans = sc.next();
            // matches() tests the whole token, case-insensitively, so y, Y, yes and YES turn on
            // random populations, while yeah, n or a typo selects the sectioned layout.
            Pattern pattern = Pattern.compile("(?:yes|y)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(ans);
            boolean randomWellPopulations;
            if (matcher.matches()) {
                randomWellPopulations = true;
            }
            else {
                randomWellPopulations = false;
            }
            
            if (randomWellPopulations) {
                // In random mode every well is its own section, so populations ends up with
                // exactly numWells entries.
                Integer numSections = numWells;

                System.out.print("Please enter minimum number of T cells in a well: ");
                Integer minPop = sc.nextInt();
                if (minPop < 1) {
                    throw new InputMismatchException("Minimum well population must be positive");
                }

                System.out.println("Please enter maximum number of T cells in a well: ");
                Integer maxPop = sc.nextInt();
                // A maximum equal to the minimum is allowed and gives every well the same count.
                // ints takes an exclusive upper bound, hence maxPop + 1 below: with minPop 2,
                // maxPop 5 and 4 wells, each of the 4 values is drawn from 2, 3, 4 and 5.
                if (maxPop < minPop) {
                    throw new InputMismatchException("Max well population must be greater than min well population");
                }

                // fill set of section population values, one per well
                populations = rand.ints(minPop, maxPop + 1).limit(numSections).boxed().toArray(Integer[]::new);

                System.out.print("Populations: ");
                System.out.println(Arrays.toString(populations));
            }

            else {
            
                System.out.println("\nThe plate can be evenly sectioned to allow different numbers of T cells per well.");
                System.out.println("How many sections would you like to make (minimum 1)?");

                // In this layout Plate sees the section count only as populations.length,
                // alongside numWells. The count must lie between 1 and numWells inclusive; for
                // example, 96 wells allow 1 to 96 sections.
                Integer numSections = sc.nextInt();

                if (numSections < 1) {
                    throw new InputMismatchException("Too few sections.");
                }

                if (numSections > numWells) {
                    throw new InputMismatchException("Cannot have more sections than wells.");
                }

                // i is the 1-based section number shown in the prompt, and numSections counts down
                // to stop the loop. With 3 sections, the answers are stored in populations[0],
                // populations[1] and populations[2].
                int i = 1; // section number
                populations = new Integer[numSections];
                while (numSections > 0) {
                    System.out.print("Enter number of T cells per well in section " + i + ": ");
                    populations[i - 1] = sc.nextInt();
                    i++;
                    numSections--;
                }
            }
            
            System.out.println("\nErrors in amplification can induce a well dropout rate for sequences");
            System.out.print("Enter well dropout rate (0.0 to 1.0): ");
            dropOutRate = sc.nextDouble();
            // Both ends of the dropout range are accepted, so 0.0 and 1.0 pass, while values such
            // as -0.1 or 1.01 abort the command before any file is read.
            if (dropOutRate < 0.0 || dropOutRate > 1.0) {
                throw new InputMismatchException("The well dropout rate must be in the range [0.0, 1.0]");
            }
        }
        
        catch (InputMismatchException ex) {
            System.out.println(ex);
            // A range check has already read its token, a failed read has not: either way the
            // rest of the line holds nothing to keep.
            sc.nextLine(); // discard the rest of the bad line
            return;
        }
        
        // read file and make cell sample, or retrieve from cache
        assert(cellFile != null);
        CellSample cells;
        // The cached sample is reused only when the entered name equals the filename BiGpairSEQ
        // recorded for it; any other name reads and parses the CSV again.
        if (cellFile.equals(BiGpairSEQ.getCellFilename())) {
            cells = BiGpairSEQ.getCellSampleInMemory();
        }
        else {
            // parse file and pack data into cell object
            System.out.println("Reading Cell Sample file: " + cellFile);
            CellFileReader cellReader = new CellFileReader(cellFile);
            cells = cellReader.getCellSample();

            // A freshly parsed sample replaces the cached one only when cell caching is on, and it
            // is cached under the name it was read from.
            if (BiGpairSEQ.cacheCells()) {
                BiGpairSEQ.setCellSampleInMemory(cells, cellFile);
            }
        }
        
        assert(filename != null);
        
        // create a plate object storing PCR plate data and write to file
        PlateFileWriter writer;
        Plate samplePlate;
        
        // Only the Poisson branch changes the parameter. The Gaussian, exponential, Zipf and
        // default branches build the plate and writer in the same way, from the value collected
        // during the prompts.
        DistributionType type = BiGpairSEQ.getDistributionType();
        switch (type) {
            case POISSON: {
                // Poisson uses the square root of the population size as its parameter, so 10000
                // cells give 100.0 and 2 cells give about 1.414. Any value left from the prompts
                // is ignored.
                parameter = Math.sqrt(cells.getCellCount());
                samplePlate = new Plate(cells, cellFile, numWells, populations, dropOutRate, parameter);
                writer = new PlateFileWriter(filename, samplePlate);
                break;
            }
                
            case GAUSSIAN: {
                samplePlate = new Plate(cells, cellFile, numWells, populations, dropOutRate, parameter);
                writer = new PlateFileWriter(filename, samplePlate);
                break;
            }
            
            case EXPONENTIAL: {
                samplePlate = new Plate(cells, cellFile, numWells, populations, dropOutRate, parameter);
                writer = new PlateFileWriter(filename, samplePlate);
                break;
            }
                
            case ZIPF: {
                samplePlate = new Plate(cells, cellFile, numWells, populations, dropOutRate, parameter);
                writer = new PlateFileWriter(filename, samplePlate);
                break;         
            }
                
            default: {
                samplePlate = new Plate(cells, cellFile, numWells, populations, dropOutRate, parameter);
                writer = new PlateFileWriter(filename, samplePlate);
                break;
            }
        }
        
        
        System.out.println("Writing Sample Plate to file");
        
        // The plate is written before it is cached. Its own filename field is set to the output
        // name so that a later lookup by that name in makeCDR3Graph finds it.
        writer.writePlateFile();
        
        System.out.println("Sample Plate written to file: " + filename);
        
        if (BiGpairSEQ.cachePlate()) {
            samplePlate.setFilename(filename);
            BiGpairSEQ.setPlateInMemory(samplePlate, filename);
        }
    }
    
    
    
    /**
     * Menu option to generate CDR3 overlap data.
     * Generates CDR3 alpha/beta occupancy data and overlap graph using
     * an existing cell collection file, plate file and sequence collision
     * rate.
     */
    private static void makeCDR3Graph()
    {
        String filename = null; // name for output file
        String cellFile = null; // cell sample filename
        String plateFile = null; // plate filename
        
        // Without read-depth simulation, these values go to the simulator unchanged: a depth of 1
        // and all three rates at 0.0.
        Boolean simulateReadDepth = false;
        int readDepth = 1; // read depth if simulated
        double readErrorRate = 0.0;
        double errorCollisionRate = 0.0;
        double realSequenceCollisionRate = 0.0;
        
        try {
            String message = "\nGenerating bipartite weighted graph encoding occupancy overlap data ";
            message = message.concat("\nrequires a cell sample file and a sample plate file.");
            System.out.println(message);
            System.out.print("\nPlease enter name of an existing cell sample file: ");
            cellFile = sc.next();
            System.out.print("\nPlease enter name of an existing sample plate file: ");
            plateFile = sc.next();
            System.out.println("\nEnable simulation of sequence read depth and sequence read errors? (y/n)");
            String ans = sc.next();
            Pattern pattern = Pattern.compile("(?:yes|y)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(ans);
            // Uses the same whole-token y/yes test as makePlate. Any other answer skips all four
            // read-simulation prompts and keeps the defaults above.
            if (matcher.matches()) {
                simulateReadDepth = true;
            }
            
            if (simulateReadDepth) {
                System.out.print("\nPlease enter the read depth (the integer number of times a sequence is read): ");
                // A depth below 1, such as 0, aborts the command at this point, and the three rate
                // prompts are never shown.
                readDepth = sc.nextInt();
                if (readDepth < 1) {
                    throw new InputMismatchException("The read depth must be an integer >= 1");
                }
            
                System.out.println("\nPlease enter the read error probability (0.0 to 1.0)");
                System.out.print("(The probability that a sequence will be misread): ");
                // Each of the three rates is a probability checked against the closed range [0.0,
                // 1.0]. The first one out of range aborts the command, and the prompts after it
                // are not asked.
                readErrorRate = sc.nextDouble();
                if (readErrorRate < 0.0 || readErrorRate > 1.0) {
                    throw new InputMismatchException("The read error probability must be in the range [0.0, 1.0]");
                }

                System.out.println("\nPlease enter the error collision probability (0.0 to 1.0)");
                System.out.print("(The probability of a sequence being misread in a way it has been misread before): ");
                errorCollisionRate = sc.nextDouble();
                if (errorCollisionRate < 0.0 || errorCollisionRate > 1.0) {
                    throw new InputMismatchException("The error collision probability must be an in the range [0.0, 1.0]");
                }
            
                System.out.println("\nPlease enter the real sequence collision probability (0.0 to 1.0)");
                System.out.print("(The probability that a (non-collision) misread produces a different, real sequence): ");
                realSequenceCollisionRate = sc.nextDouble();
                if (realSequenceCollisionRate < 0.0 || realSequenceCollisionRate > 1.0) {
                    throw new InputMismatchException("The real sequence collision probability must be an in the range [0.0, 1.0]");
                }
            }
            
            System.out.println("\nThe graph and occupancy data will be written to a file.");
            System.out.print("Please enter a name for the output file: ");
            // This single name is used for both output formats below and is also the key under
            // which the graph is cached for matchCDR3s.
            filename = sc.next();
        }
        
        catch (InputMismatchException ex) {
            System.out.println(ex);
            // A range check has already read its token, a failed read has not: either way the
            // rest of the line holds nothing to keep.
            sc.nextLine(); // discard the rest of the bad line
            return;
        }
            
        // read file and make cell sample, or retrieve from cache
        assert(cellFile != null);
        CellSample cellSample;
        // The cache is used only when the names match and a sample is actually held. Otherwise the
        // CSV is parsed and, with caching on, becomes the new cached sample.
        if (cellFile.equals(BiGpairSEQ.getCellFilename()) && BiGpairSEQ.getCellSampleInMemory() != null) {
            cellSample = BiGpairSEQ.getCellSampleInMemory();
        }
        else {
            // parse file and pack data into cell object
            System.out.println("Reading Cell Sample file: " + cellFile);
            CellFileReader cellReader = new CellFileReader(cellFile);
            cellSample = cellReader.getCellSample();

            if (BiGpairSEQ.cacheCells()) {
                BiGpairSEQ.setCellSampleInMemory(cellSample, cellFile);
            }
        }
        
        // read file and make plate, or retrieve from cache
        assert(plateFile != null);
        Plate plate;
        // Same cache-or-read rule for the plate, keyed on the plate filename that makePlate
        // recorded when it cached the plate.
        if (plateFile.equals(BiGpairSEQ.getPlateFilename())) {
            plate = BiGpairSEQ.getPlateInMemory();
        }
        else {
            // parse file and pack data into plate object
            System.out.println("Reading Sample Plate file: " + plateFile);
            PlateFileReader plateReader = new PlateFileReader(plateFile);
            plate = plateReader.getSamplePlate();

            if (BiGpairSEQ.cachePlate()) {
                BiGpairSEQ.setPlateInMemory(plate, plateFile);
            }
        }
        
        // An empty cell list, or a plate with no wells or no section populations, ends the command
        // with a message; nothing is simulated or written.
        if (cellSample.getCells().size() == 0) {
            System.out.println("No cell sample found.");
            System.out.println("Returning to main menu.");
        }
        else if (plate.getWells().size() == 0 || plate.getPopulations().length == 0) {
            System.out.println("No sample plate found.");
            System.out.println("Returning to main menu.");
        }
        else {
            // The read-simulation values are passed whether or not simulation was enabled; when it
            // was not, they hold depth 1 and zero rates.
            GraphWithMapData data = Simulator.makeCDR3Graph(cellSample, plate, readDepth, readErrorRate,
                errorCollisionRate, realSequenceCollisionRate, true);

            assert(filename != null);

            // serialize binary file if option selected
            if (BiGpairSEQ.outputBinary()) {
                GraphDataObjectWriter dataWriter = new GraphDataObjectWriter(filename, data);
                dataWriter.writeDataToFile();

                System.out.println("Serialized binary graph/data file written to: " + filename);
            }

            // create GraphML if option selected
            if (BiGpairSEQ.outputGraphML()) {
                GraphMLFileWriter graphMLWriter = new GraphMLFileWriter(filename, data);
                graphMLWriter.writeGraphToFile();

                System.out.println("GraphML file written to: " + filename);
            }

            // The graph is cached under the output name, which is the name matchCDR3s compares
            // against when it looks for an in-memory graph.
            if (BiGpairSEQ.cacheGraph()) {
                BiGpairSEQ.setGraphInMemory(data, filename);
            }
        }
    }
    
    
    
    /** Menu option to perform simulated BiGpairSEQ CDR3 matching. */
    private static void matchCDR3s() throws IOException
    {
        String filename = null; // name for output file
        String graphFilename = null; // name of file containing graph object
        
        // Each value read below replaces its default. The defaults 0 and Integer.MAX_VALUE place
        // no limit on overlap count or occupancy difference.
        Integer lowThreshold = 0; // low occupancy overlap threshold
        Integer highThreshold = Integer.MAX_VALUE; // high occupancy overlap threshold
        Integer maxOccupancyDiff = Integer.MAX_VALUE; // max difference in alpha/beta occupancy for match eligibility
        Integer minOverlapPercent = 0; // min percentage of sequence's wells in alpha/beta overlap
        
        try {
            System.out.println("\nBiGpairSEQ simulation requires an occupancy data and overlap graph file");
            System.out.println("Please enter name of an existing graph and occupancy data file: ");
            graphFilename = sc.next();
            
            System.out.println("The matching results will be written to a file.");
            System.out.print("Please enter a name for the output file: ");
            filename = sc.next();
            
            System.out.println("\nWhat is the minimum number of CDR3 alpha/beta overlap wells to attempt matching?");
            lowThreshold = sc.nextInt();
            // Out-of-range threshold answers are corrected rather than rejected: a low threshold
            // of 0 or less becomes 1, and the prompts continue.
            if (lowThreshold < 1) {
                lowThreshold = 1;
                System.out.println("Value for low occupancy overlap threshold must be positive");
                System.out.println("Value for low occupancy overlap threshold set to 1");
            }
            
            System.out.println("\nWhat is the maximum number of CDR3 alpha/beta overlap wells to attempt matching?");
            highThreshold = sc.nextInt();
            // A high threshold below the low one is raised to match it; for example, low 3 and
            // high 2 give a window of exactly 3 overlap wells.
            if (highThreshold < lowThreshold) {
                highThreshold = lowThreshold;
                System.out.println("Value for high occupancy overlap threshold must be >= low overlap threshold");
                System.out.println("Value for high occupancy overlap threshold set to " + lowThreshold);
            }

            System.out.println("What is the minimum percentage of a sequence's wells in alpha/beta overlap to attempt matching? (0 - 100)");
            minOverlapPercent = sc.nextInt();
            // A percentage outside 0 to 100, such as 150 or -1, is replaced by 0 rather than
            // clamped to the nearest bound.
            if (minOverlapPercent < 0 || minOverlapPercent > 100) {
                minOverlapPercent = 0;
                System.out.println("Value outside range. Minimum occupancy overlap percentage set to 0");
            }
            
            System.out.println("\nWhat is the maximum difference in alpha/beta occupancy to attempt matching?");
            maxOccupancyDiff = sc.nextInt();
            // A negative allowed difference becomes 0, which admits only alpha and beta sequences
            // with equal occupancy.
            if (maxOccupancyDiff < 0) {
                maxOccupancyDiff = 0;
                System.out.println("Maximum allowable difference in alpha/beta occupancy must be nonnegative");
                System.out.println("Maximum allowable difference in alpha/beta occupancy set to 0");
            }
        }
        
        catch (InputMismatchException ex) {
            System.out.println(ex);
            sc.next(); // consume bad input
        }
        
        // read in graph data
        assert(graphFilename != null);
        GraphWithMapData data;
        // A graph built earlier in this session with graph caching on is found by matching its
        // output name; any other name is loaded from the serialized binary file.
        if (graphFilename.equals(BiGpairSEQ.getGraphFilename())) {
            data = BiGpairSEQ.getGraphInMemory();
        }
        else {
            // open connection to binary file containing data
            GraphDataObjectReader dataReader = new GraphDataObjectReader(graphFilename, true);
            data = dataReader.getData();
            
            // A graph loaded from file becomes the cached graph only when graph caching is on.
            if (BiGpairSEQ.cacheGraph()) {
                BiGpairSEQ.setGraphInMemory(data, graphFilename);
            }
        }
        
        // initiate simulated CDR3 matching algorithm
        MatchingResult results = Simulator.matchCDR3s(data, graphFilename, lowThreshold,
            highThreshold, maxOccupancyDiff, minOverlapPercent, true, BiGpairSEQ.calculatePValue()
        );
        
        assert(filename != null);
        
        // output results based on user-defined settings
        MatchingFileWriter writer = new MatchingFileWriter(filename, results);
        
        // Matching results go only to the file named by the user and are not kept in memory, so
        // each run of this option recomputes them from the graph.
        System.out.println("Writing results to file");
        
        writer.writeResultsToFile();
        
        System.out.println("Results written to file: " + filename);
    }
    
    
    
    /** Presents the options menu to the user which allows changing several program settings. */
    private static void mainOptions()
    {
        // Loops until choice 0. Choice 7 opens the algorithm submenu, and control comes back here
        // when that submenu exits.
        boolean backToMain = false;
        
        while (!backToMain) {
            System.out.println("\n--------------OPTIONS---------------");
            // getOnOff receives the negated flag, so each line names the action that choosing it
            // will perform: while cell caching is on, option 1 reads "Turn off cell sample file
            // caching".
            System.out.println("1) Turn " + getOnOff(!BiGpairSEQ.cacheCells()) + " cell sample file caching");
            System.out.println("2) Turn " + getOnOff(!BiGpairSEQ.cachePlate()) + " plate file caching");
            System.out.println("3) Turn " + getOnOff(!BiGpairSEQ.cacheGraph()) + " graph/data file caching");
            System.out.println("4) Turn " + getOnOff(!BiGpairSEQ.outputBinary()) + " serialized binary graph output");
            System.out.println("5) Turn " + getOnOff(!BiGpairSEQ.outputGraphML()) + " GraphML graph output (for data portability to other programs)");
            System.out.println("6) Turn " + getOnOff(!BiGpairSEQ.calculatePValue()) + " calculation of p-values");
            System.out.println("7) Maximum weight matching algorithm options");
            System.out.println("0) Return to main menu");
            
            try {
                input = sc.nextInt();
                
                switch (input) {
                    
                    case 0: {
                        backToMain = true;
                        break;
                    }
                    
                    case 1: {
                        // Choices 1 to 6 each invert one BiGpairSEQ flag. The new state shows when
                        // the menu is redrawn, and it affects the next stage run, since the stage
                        // methods read these flags each time.
                        BiGpairSEQ.setCacheCells(!BiGpairSEQ.cacheCells());
                        break;
                    }

                    case 2: {
                        BiGpairSEQ.setCachePlate(!BiGpairSEQ.cachePlate());
                        break;
                    }

                    case 3: {
                        BiGpairSEQ.setCacheGraph(!BiGpairSEQ.cacheGraph());
                        break;
                    }

                    case 4: {
                        BiGpairSEQ.setOutputBinary(!BiGpairSEQ.outputBinary());
                        break;
                    }

                    case 5: {
                        BiGpairSEQ.setOutputGraphML(!BiGpairSEQ.outputGraphML());
                        break;
                    }

                    case 6: {
                        BiGpairSEQ.setCalculatePValue(!BiGpairSEQ.calculatePValue());
                        break;
                    }

                    case 7: {
                        algorithmOptions();
                        break;
                    }

                    default: {
                        System.out.println("Invalid input");
                        break;
                    }
                }
            }
            
            catch (InputMismatchException ex) {
                System.out.println(ex);
                // Skips the non-integer token, as in the main menu, so that nextInt does not fail
                // on it again.
                sc.next(); // consume bad input
            }
        }
    }
    
    
    
    /**
     * Maps true to "on" and false to "off" for the options menu labels.
     */
    private static String getOnOff(boolean b) {
        
        if (b) {
            return "on";
        }
        else {
            return "off";
        }
    }
    
    
    
    /**
     * Choices 1 to 3 set the matching algorithm and leave immediately for the options menu. Choice
     * 4, an unlisted number or unreadable input keeps this menu open, and 0 leaves without a
     * change.
     */
    private static void algorithmOptions() {
        
        boolean backToOptions = false;
        
        while (!backToOptions) {
            System.out.println("\n---------ALGORITHM OPTIONS----------");
            System.out.println("1) Use Hungarian algorithm with Fibonacci heap priority queue");
            System.out.println("2) Use Hungarian algorithm with pairing heap priority queue");
            System.out.println("3) Use auction algorithm");
            System.out.println("4) Use integer weight scaling algorithm by Duan and Su. (buggy, not yet fully implemented!)");
            System.out.println("0) Return to Options menu");
            
            try {
                input = sc.nextInt();
                
                switch (input) {
                    
                    case 0: {
                        backToOptions = true;
                        break;
                    }
                    
                    case 1: {
                        // Options 1 and 2 both select the Hungarian algorithm and differ only in
                        // the heap set on the next line.
                        BiGpairSEQ.setHungarianAlgorithm();
                        BiGpairSEQ.setFibonacciHeap();
                        System.out.println("MWM algorithm set to Hungarian with Fibonacci heap");
                        backToOptions = true;
                        break;
                    }

                    case 2: {
                        BiGpairSEQ.setHungarianAlgorithm();
                        BiGpairSEQ.setPairingHeap();
                        System.out.println("MWM algorithm set to Hungarian with pairing heap");
                        backToOptions = true;
                        break;
                    }

                    case 3: {
                        // Auction is selected with a single call, and no heap choice is made.
                        BiGpairSEQ.setAuctionAlgorithm();
                        System.out.println("MWM algorithm set to auction");
                        backToOptions = true;
                        break;
                    }

                    // scaling integer weight algorithm not fully implemented
                    case 4: {
                        // This choice changes no setting and, unlike choices 1 to 3, keeps the
                        // algorithm menu open.
                        System.out.println("Scaling integer weight MWM algorithm not yet fully implemented. Sorry.");
                        break;
                    }
                        
                    default: {
                        System.out.println("Invalid input");
                        break;
                    }
                }
            }
            
            catch (InputMismatchException ex) {
                System.out.println(ex);
                // Without skipping the bad token, the next nextInt would fail on the same token
                // forever.
                sc.next(); // consume bad input
            }
        }
    }
    
    
    
    /** Prints program info and acknowledgments. */
    private static void acknowledge()
    {
        // Prints the version reported by BiGpairSEQ followed by fixed text. No input is read, so
        // control returns straight to the main menu.
        System.out.println("BiGpairSEQ_Sim " + BiGpairSEQ.getVersion());
        System.out.println();
        System.out.println("This program simulates BiGpairSEQ, a graph theory based adaptation");
        System.out.println("of the pairSEQ algorithm for pairing T cell receptor sequences.");
        System.out.println();
        System.out.println("For full documentation, view readme.md file distributed with this code");
        System.out.println("or visit https://git.example/sim/BiGpairSEQ.");
        System.out.println();
        System.out.println("pairSEQ citation:");
        System.out.println("Howie, B., Sherwood, A. M., et. al.");
        System.out.println("High-throughput pairing of T cell receptor alpha and beta sequences.");
        System.out.println("Sci. Transl. Med. 7, 301ra131 (2015)");
        System.out.println();
        System.out.println("BiGpairSEQ_Sim by Alex Doe, 2021-2022");
    }

    
}
