/*
 * Runs each command-line mode through BiGpairSEQ.main with standard output captured, then reads
 * the written files back with the program's readers or as text. The tests chain the modes in the
 * order the data needs: cells first, then a plate drawn from those cells, then a graph from both,
 * then a match from the graph, all in one temporary directory.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each command-line mode, run through BiGpairSEQ.main as the jar runs it.
 */
class CommandLineInterfaceTest {
    @TempDir
    Path dir;

    /**
     * Swaps System.out for a buffer and restores it in finally, so a throwing main still leaves
     * later output on the console. It is static so that another test class can drive main the same
     * way.
     */
    static String run(String... args) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            BiGpairSEQ.main(args);
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    private String file(String name) {
        return dir.resolve(name).toString();
    }

    /**
     * Builds 200 cells and a 24-well plate with dropout 0.1, whose two population values give two
     * sections of 12 wells holding 10 and 50 cells each; the extra arguments choose the
     * distribution.
     */
    private void makeCellsAndPlate(String... distribution) {
        run("-cells", "-n", "200", "-d", "4", "-o", file("cells"));
        String[] plate = {"-plate", "-c", file("cells"), "-w", "24", "-d", "0.1", "-pop", "10", "50", "-o", file("plate")};
        run(Stream.concat(Stream.of(plate), Stream.of(distribution)).toArray(String[]::new));
    }

    @Test
    void helpPrintsEveryModeAndVersionPrintsTheVersion() {
        String help = run("-help");
        for (String mode : List.of("-cells", "-plate", "-graph", "-match")) {
            assertTrue(help.contains("usage: BiGpairSEQ_Sim.jar " + mode), mode);
        }
        assertEquals("BiGpairSEQ_Sim version 4.2", run("-version").trim());
    }

    @Test
    void cellsWritesASampleThatTheReaderReadsBack() {
        run("-cells", "-n", "200", "-d", "4", "-o", file("cells"));
        CellSample sample = new CellFileReader(file("cells")).getCellSample();
        assertEquals(200, sample.getCellCount());
        // Columns 0 and 1 hold the two CDR3s and columns 2 and 3 the CDR1s. 400 distinct CDR3s
        // means none repeats across the 200 cells, while -d 4 leaves about 400 / 4 = 100 distinct
        // CDR1s.
        long cdr3s = sample.getCells().stream().flatMap(c -> Stream.of(c[0], c[1])).distinct().count();
        long cdr1s = sample.getCells().stream().flatMap(c -> Stream.of(c[2], c[3])).distinct().count();
        assertEquals(400, cdr3s);
        assertTrue(cdr1s > 90 && cdr1s < 110, "about a quarter as many CDR1s: " + cdr1s);
    }

    @Test
    void plateUsesTheDistributionGivenAndFillsEachSection() {
        // the program starts with ZIPF set, so the plate must record the flag's choice
        makeCellsAndPlate("-exponential", "-lambda", "0.05");
        Plate plate = new PlateFileReader(file("plate")).getSamplePlate();
        assertEquals(DistributionType.EXPONENTIAL, plate.getDistribution());
        assertEquals(24, plate.getWells().size());
        for (int w = 0; w < 24; w++) {
            assertEquals(w < 12 ? 10 : 50, plate.getWells().get(w).size());
        }
        // Four sequences per cell, over 12 wells of 10 cells and 12 of 50, gives 4 × 12 × 60 =
        // 2880; a dropout of 0.1 should blank about 288 of them as empty strings.
        long sequences = 4L * 12 * 60;
        long lost = plate.getWells().stream().flatMap(List::stream).flatMap(Stream::of).filter(String::isEmpty).count();
        assertTrue(Math.abs(lost / (double) sequences - 0.1) < 0.03, "dropout near 10%: " + lost);

        run("-plate", "-c", file("cells"), "-w", "24", "-d", "0.1", "-gaussian", "-stddev", "20", "-random", "5", "15",
                "-o", file("random"));
        plate = new PlateFileReader(file("random")).getSamplePlate();
        assertEquals(DistributionType.GAUSSIAN, plate.getDistribution());
        // With -random each well gets its own population between 5 and 15, so the populations
        // array has one entry per well.
        assertEquals(24, plate.getPopulations().length);
        for (int w = 0; w < 24; w++) {
            assertEquals(plate.getPopulations()[w], plate.getWells().get(w).size());
            assertTrue(plate.getPopulations()[w] >= 5 && plate.getPopulations()[w] <= 15);
        }
    }

    @Test
    void graphWritesTheSerializedAndGraphMLFiles() throws IOException {
        makeCellsAndPlate("-poisson");
        run("-graph", "-c", file("cells"), "-p", file("plate"), "-o", file("g"), "-graphml");
        GraphWithMapData data = new GraphDataObjectReader(file("g"), false).getData();
        assertEquals(file("plate") + ".csv", data.getPlateFilename());
        String graphml = Files.readString(dir.resolve("g.graphml"));
        assertTrue(graphml.contains("<default>" + file("plate") + ".csv</default>"));
        // Splitting on a tag and subtracting one counts that tag: one node per alpha and beta
        // vertex, and one edge tag per graph edge.
        assertEquals(data.getAlphaCount() + data.getBetaCount(), graphml.split("<node ").length - 1);
        assertEquals(data.getGraph().edgeSet().size(), graphml.split("<edge ").length - 1);

        // -nb skips the serialized file, and a misread rate of 0.1 at read depth 3 is expected to
        // put a misread vertex, suffixed *1, in the GraphML.
        run("-graph", "-c", file("cells"), "-p", file("plate"), "-o", file("g2"), "-rd", "3", "-err", "0.1",
                "-errcoll", "0.5", "-realcoll", "0.2", "-graphml", "-nb");
        assertFalse(Files.exists(dir.resolve("g2.ser")));
        assertTrue(Files.readString(dir.resolve("g2.graphml")).contains("*1</data>"), "a misread vertex");
    }

    @Test
    void matchWritesTheResultsAndPrintsWhatIsAsked() throws IOException {
        run("-cells", "-n", "200", "-d", "4", "-o", file("cells"));
        run("-plate", "-c", file("cells"), "-w", "24", "-d", "0", "-gaussian", "-stddev", "60", "-pop", "10", "30",
                "-o", file("plate"));
        run("-graph", "-c", file("cells"), "-p", file("plate"), "-o", file("g"));
        String out = run("-match", "-g", file("g"), "-min", "2", "-max", "24", "-o", file("results"),
                "--print-correct", "--print-incorrect", "--print-alphas", "--print-metadata");
        // Comment lines start with #, and the first remaining line is the header, hence
        // rows.size() - 1 pairs.
        List<String> rows = Files.readAllLines(dir.resolve("results.csv")).stream().filter(l -> !l.startsWith("#")).toList();
        int correct = (int) rows.stream().filter(l -> l.endsWith(",true")).count();
        assertTrue(out.contains("correct pairings: " + correct + "\n"));
        assertTrue(out.contains("incorrect pairings: " + (rows.size() - 1 - correct) + "\n"));
        assertTrue(out.contains("sample plate filename: " + file("plate") + ".csv"));
        assertTrue(correct > 0.9 * (rows.size() - 1), "most pairs correct");

        run("-match", "-g", file("g"), "-min", "2", "-max", "24");
        assertFalse(Files.exists(dir.resolve("null.csv")));
        // Without -o no results file is written, so only cells.csv, plate.csv and results.csv
        // exist.
        assertEquals(3, Files.list(dir).filter(p -> p.toString().endsWith(".csv")).count());
    }
}
