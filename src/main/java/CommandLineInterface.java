/*
 * Parses the command line in two passes and runs one mode: print help, print the version, make
 * cells, make a plate, make a graph, or match CDR3s. The first argument alone is parsed against
 * the main option group to pick the mode. The remaining arguments are then parsed against that
 * mode's own option set. Cell mode writes a generated cell sample file. Plate mode reads a cell
 * file and writes a plate file, graph mode reads cell and plate files and writes graph output, and
 * match mode reads a graph file and prints or writes the matching results.
 */
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Stream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Holds only static members; startCLI is the entry point and every other method builds option
 * sets, reads input files or writes cell files for it.
 */
public class CommandLineInterface {

	/**
	 * Launch the command line interface.  Determines which options were used and calls corresponding other methods.
	 */
	public static void startCLI(String args[]) {
		    
		// General options (hence initializing CLI)
		Options mainOptions = buildMainOptions();

		// Options for creating a set of cells
		Options cellOptions = buildCellOptions();
		
		// Options for creating a sample plate
		Options plateOptions = buildPlateOptions();
		
		// Options for creating a CDR3 graph
		Options graphOptions = buildGraphOptions();
		
		// Options for matching CDR3s
		Options matchOptions = buildMatchCDR3options();
	    
	    // One parser serves both passes, first over the mode flag and then over the mode's own
	    // arguments.
	    CommandLineParser parser = new DefaultParser();

	    // first try to get the mode (make cells, make plate, make graph, or 
	    // match CDR3s)
	    try {
	    	// Only args[0] is parsed here, so mode flags placed later are never seen as modes.
	    	// With no arguments the copy is empty, and the required main group makes parse throw a
	    	// ParseException, which the catch below reports.
	    	CommandLine line = parser.parse(mainOptions, Arrays.copyOfRange(args, 0, Math.min(args.length, 1)));
	    	// Help prints the usage of the main options and then of each mode's option set,
	    	// separated by blank lines, and runs nothing else.
	    	if (line.hasOption("help")) {
		    	HelpFormatter formatter = new HelpFormatter();
		        formatter.printHelp("BiGpairSEQ_Sim.jar", mainOptions);
		        System.out.println();
		        formatter.printHelp("BiGpairSEQ_Sim.jar -cells", cellOptions);
		        System.out.println();
		        formatter.printHelp("BiGpairSEQ_Sim.jar -plate", plateOptions);
		        System.out.println();
		        formatter.printHelp("BiGpairSEQ_Sim.jar -graph", graphOptions);
		        System.out.println();
		        formatter.printHelp("BiGpairSEQ_Sim.jar -match", matchOptions);
		    } else if (line.hasOption("version")) {
		    	System.out.println("BiGpairSEQ_Sim " + BiGpairSEQ.getVersion());
		    } else if (line.hasOption("cells")) {
		    	// Mode arguments start at index 1. Options marked required in cellOptions (-n, -d,
		    	// -o) make parse throw if absent, so the values read below are never null.
		    	line = parser.parse(cellOptions, Arrays.copyOfRange(args, 1, args.length));
		    	// A value that is not an integer throws NumberFormatException, which is not a
		    	// ParseException and so is not caught by the handler below.
		    	Integer number = Integer.valueOf(line.getOptionValue("n"));
		    	Integer diversity = Integer.valueOf(line.getOptionValue("d"));
		    	String filename = line.getOptionValue("o");
		    	// The diversity value goes to makeCells as its cdr1Freq parameter.
		    	makeCells(filename,number,diversity);
		    } else if (line.hasOption("plate")) {
		    	line = parser.parse(plateOptions, Arrays.copyOfRange(args, 1, args.length));
		    	
		    	String cellFilename = line.getOptionValue("c");
		    	// The cell sample is read first, before any plate option is parsed into a number.
		    	CellSample cells = getCells(cellFilename);
		    	
		    	String outputFilename = line.getOptionValue("o");
		    	
		    	Integer numWells = Integer.parseInt(line.getOptionValue("w"));
		    	
		    	Double dropoutRate = Double.parseDouble(line.getOptionValue("d"));
		    	
		    	Integer[] populations;
		    	
		    	// -random takes exactly two values, min and max. ints() has an exclusive upper
		    	// bound, so max + 1 makes max itself reachable. For example, "-random 10 20 -w 96"
		    	// gives 96 values, each from 10 to 20.
		    	if (line.hasOption("random")) {
		    		
		    		// randomize the populations list
		    		
		    		Integer[] min_max = Stream.of(line.getOptionValues("random"))
		    				  .mapToInt(Integer::parseInt)
		    				  .boxed()
		    				  .toArray(Integer[]::new);
		    		
		    		// fill the list with numWells Integer value in the specified range
		    		
		    		populations = BiGpairSEQ.getRand().ints(min_max[0], min_max[1] + 1)
                            .limit(numWells).boxed().toArray(Integer[]::new);
		    	}
		    	
		    	else if (line.hasOption("pop")) {
		    		// Each -pop value becomes one entry. For example, "-pop 1000 100 10" gives
		    		// {1000, 100, 10}, which the option description treats as three plate
		    		// sections.
		    		populations = Stream.of(line.getOptionValues("pop"))
		    				  .mapToInt(Integer::parseInt)
		    				  .boxed()
		    				  .toArray(Integer[]::new);
		    	}
		    	
		    	else {
		    		// Fallback of a single section with a population of 1 when neither -random nor
		    		// -pop is present.
		    		populations = new Integer[1];
		    		populations[0] = 1;
		    	}
		    	
		    	Plate plate;
		    	
		    	// The distribution group is required and exclusive, so exactly one of these four
		    	// branches applies. Each branch records the distribution type before building the
		    	// plate, and the final Double argument carries that distribution's parameter.
		    	if (line.hasOption("poisson")) {
		    		BiGpairSEQ.setDistributionType(DistributionType.POISSON);
		    		// The Poisson case takes no parameter option; it uses the square root of the
		    		// well count. For example, 96 wells gives about 9.80.
		    		Double stdDev = Math.sqrt(numWells);
		    		plate = new Plate(cells,cellFilename,numWells,populations,dropoutRate,stdDev);
		    	}
		    	
		    	else if (line.hasOption("gaussian")) {
		    		BiGpairSEQ.setDistributionType(DistributionType.GAUSSIAN);
		    		// -stddev is not a required option, so without it getOptionValue returns null
		    		// and parseDouble throws NullPointerException.
		    		Double stdDev = Double.parseDouble(line.getOptionValue("stddev"));
		    		plate = new Plate(cells,cellFilename,numWells,populations,dropoutRate,stdDev);
		    	}
		    	
		    	else if (line.hasOption("zipf")){
		    		BiGpairSEQ.setDistributionType(DistributionType.ZIPF);
		    		// -exp is registered directly on the plate options rather than in statParams,
		    		// so it can appear alongside -stddev or -lambda.
		    		Double zipfExponent = Double.parseDouble(line.getOptionValue("exp"));
		    		plate = new Plate(cells,cellFilename,numWells,populations,dropoutRate,zipfExponent);
		    	}
		    	
		    	else {
		    		// Reaching here means -exponential was chosen. The assert is only checked when
		    		// assertions are enabled.
		    		assert (line.hasOption("exponential"));
		    		BiGpairSEQ.setDistributionType(DistributionType.EXPONENTIAL);
		    		Double lambda = Double.parseDouble(line.getOptionValue("lambda"));
		    		plate = new Plate(cells,cellFilename,numWells,populations,dropoutRate,lambda);
		    	}
		    	
		    	// The plate file goes to the required -o name.
		    	PlateFileWriter writer = new PlateFileWriter(outputFilename,plate);
		        writer.writePlateFile();
		    	
		    } else if (line.hasOption("graph")) {
		    	// -c, -p and -o are required by graphOptions. The cell and plate files are both
		    	// read before the graph is built.
		    	line = parser.parse(graphOptions, Arrays.copyOfRange(args, 1, args.length));
		    	
		    	String cellFilename = line.getOptionValue("c");
		    	String plateFilename = line.getOptionValue("p");
		    	String outputFilename = line.getOptionValue("o");
		    	
		    	CellSample cells = getCells(cellFilename);
		    	Plate plate = getPlate(plateFilename);
		    	
		    	// defaults
		    	
		    	Integer readDepth = 1;
		    	// Defaults apply when the optional flags are absent. The option descriptions treat
		    	// these as one read per sequence and zero error and collision probabilities.
		    	Double readErrorRate = 0.0;
		    	Double errorCollisionRate = 0.0;
		    	Double realSequenceCollisionRate = 0.0;
		    	
		    	if (line.hasOption("rd")) {
		    		readDepth = Integer.parseInt(line.getOptionValue("rd"));
		    	}
		    	
		    	if (line.hasOption("err")) {
		    		readErrorRate = Double.parseDouble(line.getOptionValue("err"));
		    	}
		    	
		    	if (line.hasOption("errcoll")) {
		    		errorCollisionRate = Double.parseDouble(line.getOptionValue("errcoll"));
		    	}
		    	
		    	if (line.hasOption("realcoll")) {
		    		realSequenceCollisionRate = Double.parseDouble(line.getOptionValue("realcoll"));
		    	}
		    	
		    	// All four sequencing parameters are passed in a fixed order after the cell sample
		    	// and plate.
		    	GraphWithMapData graph = Simulator.makeCDR3Graph(cells,plate,readDepth,readErrorRate,errorCollisionRate,
		    			realSequenceCollisionRate,false);
		    	
		    	// hasOption accepts the long name, so "-nb" and "--no-binary" both suppress the
		    	// serialized binary file.
		    	if (!line.hasOption("no-binary")) {
		    		GraphDataObjectWriter writer = new GraphDataObjectWriter(outputFilename,graph,false);
		    		writer.writeDataToFile();
		    	}
		    	
		    	// The GraphML file is written independently of the binary file and under the same
		    	// -o name. With -nb and no -graphml, nothing is written.
		    	if (line.hasOption("graphml")) {
		    		GraphMLFileWriter gmlwriter = new GraphMLFileWriter(outputFilename, graph);
		    		gmlwriter.writeGraphToFile();
		    	}
		    	
		    } else if (line.hasOption("match")) {
		    	// Only -g, -min and -max are required here; -o is optional in this mode.
		    	line = parser.parse(matchOptions, Arrays.copyOfRange(args, 1, args.length));
		    	
		    	String graphFilename = line.getOptionValue("g");
		    	String outputFilename;
		    	
		    	// A null output name later means no results file is written.
		    	if (line.hasOption("o")) {
		    		outputFilename = line.getOptionValue("o");
		    	} else {
		    		outputFilename = null;
		    	}
		    	
		    	// -min and -max are the bounds on the number of shared wells for a pair to be
		    	// considered, per their option descriptions.
		    	Integer minThreshold = Integer.parseInt(line.getOptionValue("min"));
		    	Integer maxThreshold = Integer.parseInt(line.getOptionValue("max"));
		    	
		    	int minOverlapPct, maxOccupancyDiff;
		    	
		    	// Without -minpct the minimum overlap percentage is 0, which sets no percentage
		    	// floor.
		    	if (line.hasOption("minpct")) {
		    		minOverlapPct = Integer.parseInt(line.getOptionValue("minpct"));
		    	} else {
		    		minOverlapPct = 0;
		    	}
		    	
		    	if (line.hasOption("maxdiff")) {
		    		maxOccupancyDiff = Integer.parseInt(line.getOptionValue("maxdiff"));
		    	} else {
		    		// Integer.MAX_VALUE means no limit on the occupancy difference when -maxdiff
		    		// is absent.
		    		maxOccupancyDiff = Integer.MAX_VALUE;
		    	}
		    	
		    	// The global flag is only ever set to true here, and its value is read back when
		    	// matchCDR3s is called.
		    	if (line.hasOption("pv")) {
		    		BiGpairSEQ.setCalculatePValue(true);
		    	}
		    	
		    	GraphWithMapData graph = getGraph(graphFilename);
		    	// getGraph has already printed why the file could not be read
		    	if (graph == null) {
		    		return;
		    	}
		    	
		    	// The minimum overlap percentage comes after the maximum occupancy difference in
		    	// this argument list, the reverse of the order in which they were parsed.
		    	MatchingResult result = Simulator.matchCDR3s(graph,graphFilename,minThreshold,maxThreshold,
		    			maxOccupancyDiff,minOverlapPct,false, 
		    			BiGpairSEQ.calculatePValue());
		    	
		    	// The results file is written before anything is printed, so the print flags work
		    	// with or without -o.
		    	if (outputFilename != null) {
		    		MatchingFileWriter writer = new MatchingFileWriter(outputFilename, result);
			    	writer.writeResultsToFile();
		    	}
		    	
		    	// Prints every metadata entry as "key: value" in the map's key iteration order.
		    	if (line.hasOption("print-metadata")) {
		    		for (String k:result.getMetadata().keySet()) {
		    			System.out.println(k + ": " + result.getMetadata().get(k));
		    		}
		    	}
		    	
		    	if (line.hasOption("print-error")) {
		    		System.out.println("pairing error rate: " + result.getPairingErrorRate());
		    	}
		    	
		    	if (line.hasOption("print-attempt")) {
		    		System.out.println("pairing attempt rate: " + result.getPairingAttemptRate());
		    	}
		    	
		    	if (line.hasOption("print-correct")) {
		    		System.out.println("correct pairings: " + result.getCorrectPairingCount());
		    	}
		    	
		    	if (line.hasOption("print-incorrect")) {
		    		System.out.println("incorrect pairings: " + result.getIncorrectPairingCount());
		    	}
		    	
		    	if (line.hasOption("print-alphas")) {
		    		System.out.println("total alphas found: " + result.getAlphaCount());
		    	}
		    	
		    	if (line.hasOption("print-betas")) {
		    		System.out.println("total betas found: " + result.getBetaCount());
		    	}
		    	
		    	if (line.hasOption("print-time")) {
		    		System.out.println("simulation time (seconds): " + result.getSimulationTime());
		    	}
		    }
	    	
	    }
	    catch( ParseException exp ) {
	        // oops, something went wrong
	        System.err.println( "Parsing failed.  Reason: " + exp.getMessage() );
	    }
	}
	
	/**
	 * Build a required output file option.  Used by the modes that require an output file.
	 */
	private static Option outputFileOption() {
		// A new Option is built on each call, so each mode's option set gets its own instance of
		// the required -o.
		Option outputFile = Option.builder("o").longOpt("output-file").hasArg()
	    		.argName("filename").desc("Name of output file").required().build();
		return outputFile;
	}
	
	/**
	 * Build the main options.
	 */
	private static Options buildMainOptions() {
		// The single group makes the six mode flags mutually exclusive; setRequired makes parsing
		// fail when none is given.
		Options mainOptions = new Options();
		
		Option help = Option.builder("help").desc("Displays this help menu").build();
		
		Option makeCells = Option.builder("cells").longOpt("make-cells")
				.desc("Makes a cell sample file of distinct T cells").build();
		
		Option makePlate = Option.builder("plate").longOpt("make-plate")
				.desc("Makes a sample plate file. Requires a cell sample file.").build();
		
		Option makeGraph = Option.builder("graph").longOpt("make-graph")
				.desc("Makes a graph/data file. Requires a cell sample file and "
						+ "a sample plate file").build();
		
		Option matchCDR3 = Option.builder("match").longOpt("match-cdr3")
				.desc("Matches CDR3s. Requires a graph/data file.").build();
		
		Option printVersion = Option.builder("version")
				.desc("Prints the program version number to stdout").build();
		
		OptionGroup mainGroup = new OptionGroup();
		
		mainGroup.addOption(help);
		
		mainGroup.addOption(printVersion);
		
		mainGroup.addOption(makeCells);
		
		mainGroup.addOption(makePlate);
		
		mainGroup.addOption(makeGraph);
		
		mainGroup.addOption(matchCDR3);
		
		mainGroup.setRequired(true);
		
		mainOptions.addOptionGroup(mainGroup);
		return mainOptions;
	}
	
	/**
	 * Build the options for cell creation
	 */
	private static Options buildCellOptions() {
		
		Options cellOptions = new Options();
		Option numCells = Option.builder("n").longOpt("num-cells")
				.desc("The number of distinct cells to generate").hasArg()
				.argName("number").required().build();
		// The same short name "d" means dropout rate in the plate options. The two never clash
		// because each mode parses against its own Options.
		Option cdr3Diversity = Option.builder("d").longOpt("diversity-factor")
				.desc("The factor by which unique CDR3s outnumber unique CDR1s").hasArg()
				.argName("factor").required().build();
		
		cellOptions.addOption(numCells);
		cellOptions.addOption(cdr3Diversity);
		cellOptions.addOption(outputFileOption());
		return cellOptions;
	}
	
	/**
	 * Build the options for plate creation
	 */
	private static Options buildPlateOptions() {
		
		Options plateOptions = new Options();
		
		Option cellFile = Option.builder("c").longOpt("cell-file")
				.desc("The cell sample file to use").hasArg().argName("filename")
				.required().build();
		Option numWells = Option.builder("w").longOpt("wells")
				.desc("The number of wells on the sample plate").hasArg().argName("number")
				.required().build();
		
		// Exactly one distribution flag must be given; a second one in the same group makes
		// parsing throw.
		OptionGroup distributions = new OptionGroup();
		distributions.setRequired(true);
		Option poisson = Option.builder("poisson").desc("Use a Poisson distribution "
				+ "for cell sample").build();
		Option gaussian = Option.builder("gaussian").desc("Use a Gaussian distribution "
				+ "for cell sample").build();
		Option exponential = Option.builder("exponential").desc("Use an exponential distribution "
				+ "for cell sample").build();
		Option zipf = Option.builder("zipf").desc("Use a Zipf distribution for cell sample").build();
		
		distributions.addOption(poisson);
		distributions.addOption(gaussian);
		distributions.addOption(exponential);
		distributions.addOption(zipf);
		
		// statParams is not required and allows at most one of -stddev and -lambda. Which
		// parameter the chosen distribution needs is enforced only by the branches in startCLI.
		OptionGroup statParams = new OptionGroup();
		
		Option stdDev = Option.builder("stddev").desc("If using -gaussian flag, standard deviation for distrbution").hasArg()
				.argName("value").build();
		Option lambda = Option.builder("lambda").desc("If using -exponential flag, lambda value for distribution").hasArg()
				.argName("value").build();
		Option zipfExponent = Option.builder("exp").desc("If using -zipf flag, exponent value for distribution").hasArg()
				.argName("value").build();
		
		statParams.addOption(stdDev);
		statParams.addOption(lambda);
		
		
		// options for populations
		
		OptionGroup wellPopOptions = new OptionGroup();
		wellPopOptions.setRequired(true);
		
		// numberOfArgs(2) makes the parser collect exactly two values for -random, read as min
		// then max.
		Option randomWellPopulations = Option.builder("random").desc("Randomize well populations on sample plate."
				+ " Takes two arguments: the minimum possible population and the maximum possible population.").hasArgs().numberOfArgs(2)
				.argName("min> <max").build();
		
		// hasArgs() without a count lets -pop take any number of values.
		Option specificWellPopulations = Option.builder("pop").desc("The well populations for each section of the "
				+ "sample plate. There will be as many sections as there are populations given.").hasArgs()
				.argName("number [number]...").build();
		
		// Dropout rate is required even though the plate options accept any number for it; the 0.0
		// to 1.0 range is only stated in the description.
		Option dropoutRate = Option.builder("d").longOpt("dropout-rate").hasArg()
				.desc("The sequence dropout rate due to amplification error. "
						+ "(0.0 - 1.0)").argName("rate").required().build();
		
		wellPopOptions.addOption(randomWellPopulations);
		wellPopOptions.addOption(specificWellPopulations);
		
		plateOptions.addOption(cellFile);
		plateOptions.addOption(numWells);
		plateOptions.addOptionGroup(distributions);
		plateOptions.addOptionGroup(statParams);
		plateOptions.addOptionGroup(wellPopOptions);
		plateOptions.addOption(dropoutRate);
		// -exp is added outside statParams; see the Zipf branch in startCLI.
		plateOptions.addOption(zipfExponent);
		plateOptions.addOption(outputFileOption());
		
		return plateOptions;
	}
	
	/**
	 * Build the options for graph creation
	 */
	private static Options buildGraphOptions() {
		
		Options graphOptions = new Options();
		
		Option cellFilename = Option.builder("c").longOpt("cell-file").desc("Cell sample file to use "
				+ "for checking pairing accuracy").hasArg().argName("filename").required().build();
		
		Option plateFilename = Option.builder("p").longOpt("plate-filename").desc("Sample plate file "
				+ "from which to construct graph").hasArg().argName("filename").required().build();
		
		Option outputGraphML = Option.builder("graphml").desc("(Optional) Output GraphML file").build();
		
		// Short name "nb"; startCLI checks it by its long name.
		Option outputSerializedBinary = Option.builder("nb").longOpt("no-binary")
				.desc("(Optional) Don't output serialized binary file").build();
		
		Option readDepth = Option.builder("rd").longOpt("read-depth").desc("(Optional) The number of times "
				+ "to read each sequence.").hasArg().argName("depth").build();
		
		Option readErrorProb = Option.builder("err").longOpt("read-error-prob").desc("(Optional) The probability "
				+ "that a sequence will be misread. (0.0 - 1.0)").hasArg().argName("prob").build();
		
		Option errorCollisionProb = Option.builder("errcoll").longOpt("error-collision-prob").desc("(Optional) "
				+ "The probability that two misreads will produce the same spurious sequence. "
				+ "(0.0 - 1.0)").hasArg().argName("prob").build();
		
		Option realSequenceCollisionProb = Option.builder("realcoll").longOpt("real-collision-prob").desc("(Optional) "
				+ "The probability that a sequence will be misread as another real sequence. (Only applies to unique misreads; "
				+ "after this has happened once, future error collisions "
				+ "could produce the real sequence again) (0.0 - 1.0)").hasArg().argName("prob").build();
		
		graphOptions.addOption(cellFilename);
		graphOptions.addOption(plateFilename);
		graphOptions.addOption(outputFileOption());
		graphOptions.addOption(outputGraphML);
		graphOptions.addOption(outputSerializedBinary);
		graphOptions.addOption(readDepth);
		graphOptions.addOption(readErrorProb);
		graphOptions.addOption(errorCollisionProb);
		graphOptions.addOption(realSequenceCollisionProb);
		
		return graphOptions;
	}
	
	/**
	 * Build the options for CDR3 matching
	 */
	private static Options buildMatchCDR3options() {
		
		Options matchCDR3options = new Options();
		
		Option graphFilename = Option.builder("g").longOpt("graph-file")
				.desc("The graph/data file to use").hasArg().argName("filename").required().build();
		
		Option minOccupancyOverlap = Option.builder("min")
				.desc("The minimum number of shared wells to attempt to match a sequence pair").hasArg()
				.argName("number").required().build();
		
		Option maxOccupancyOverlap = Option.builder("max")
				.desc("The maximum number of shared wells to attempt to match a sequence pair").hasArg()
				.argName("number").required().build();
		
		Option minOverlapPercent = Option.builder("minpct")
				.desc("(Optional) The minimum percentage of a sequence's "
						+ "total occupancy shared by another sequence "
						+ "to attempt matching. (0 - 100) ")
				.hasArg().argName("percent").build();
		
		Option maxOccupancyDifference = Option.builder("maxdiff")
				.desc("(Optional) The maximum difference in total occupancy "
						+ "between two sequences to attempt matching.").hasArg()
				.argName("number").build();
		
		// Unlike outputFileOption, this -o is not required, which allows the null output name in
		// startCLI.
		Option outputFile = Option.builder("o").longOpt("output-file")
				.hasArg().argName("filename").desc("(Optional) Name of output "
						+ "the output file. If not present, no file will be written.")
				.build();
		
		Option pValue = Option.builder("pv")
				.longOpt("p-value").desc("(Optional) Calculate p-values "
						+ "for sequence pairs.").build();
		
		matchCDR3options.addOption(graphFilename).addOption(minOccupancyOverlap).
				addOption(maxOccupancyOverlap).addOption(minOverlapPercent)
				.addOption(maxOccupancyDifference)
				.addOption(outputFile).addOption(pValue);
		
		// options for printing matching results to stdout
		
		Option printAlphaCount = Option.builder().longOpt("print-alphas").desc("(Optional) "
				+ "Print the number of distinct alpha sequences to stdout.").build();
		
		Option printBetaCount = Option.builder().longOpt("print-betas").desc("(Optional) "
				+ "Print the number of distinct beta sequences to stdout.").build();
		
		Option printTime = Option.builder().longOpt("print-time").desc("(Optional) "
				+ "Print the total simulation time to stdout.").build();
		
		Option printErrorRate = Option.builder().longOpt("print-error")
				.desc("(Optional) Print the pairing error rate to stdout").build();
		
		Option printAttempt = Option.builder().longOpt("print-attempt")
				.desc("(Optional) Print the pairing attempt rate to stdout").build();
		
		Option printCorrect = Option.builder().longOpt("print-correct")
				.desc("(Optional) Print the number of correct pairs to stdout").build();
		
		Option printIncorrect = Option.builder().longOpt("print-incorrect")
				.desc("(Optional) Print the number of incorrect pairs to stdout").build();
		
		Option printMetadata = Option.builder().longOpt("print-metadata")
				.desc("(Optional) Print a full summary of the matching results to stdout.").build();
		
		// The print options have long names only, so they are given with the long-option form and
		// checked in startCLI by those names.
		matchCDR3options.addOption(printErrorRate).addOption(printAttempt).addOption(printCorrect)
					.addOption(printIncorrect).addOption(printMetadata).addOption(printAlphaCount)
					.addOption(printBetaCount).addOption(printTime);
		
		return matchCDR3options;
	}
	
	/**
	 * Read a cell sample file.
	 * @param cellFilename name of the cell sample file
	 */
	private static CellSample getCells(String cellFilename) {
		// The cell file option is required, so the name is non-null on every call from startCLI.
		// The assert only runs with assertions enabled.
		assert (cellFilename != null);
		CellFileReader reader = new CellFileReader(cellFilename);
		return reader.getCellSample();
	}
	
	/**
	 * Read a sample plate file.
	 * @param plateFilename name of the sample plate file
	 */
	private static Plate getPlate(String plateFilename) {
		// The plate file option is required, so the name is non-null whenever startCLI calls this.
		assert (plateFilename != null);
		PlateFileReader reader = new PlateFileReader(plateFilename);
		return reader.getSamplePlate();
	}
	
	/**
	 * Read a graph/data file.  Returns null if the file could not be read.
	 * @param graphFilename name of the graph/data file
	 */
	private static GraphWithMapData getGraph(String graphFilename) {
		assert (graphFilename != null);
		// An IOException is printed as a stack trace and turned into a null return, which match
		// mode checks before using the graph.
		try {
			GraphDataObjectReader reader = new GraphDataObjectReader(graphFilename,false);
			return reader.getData();
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Generate a cell sample and write it to a cell sample file.
	 * @param filename name of the output file
	 * @param numCells number of distinct cells to generate
	 * @param cdr1Freq factor by which unique CDR3s outnumber unique CDR1s
	 */
	public static void makeCells(String filename, Integer numCells, Integer cdr1Freq) {
		
		// The sample is generated fully in memory and then written to the given file by a
		// CellFileWriter.
		CellSample sample = new CellSample(numCells,cdr1Freq);
		
		CellFileWriter writer = new CellFileWriter(filename,sample);
		writer.writeCellsToFile();
	}
	
}
