import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The menu reads System.in once per run, so one session walks through every option.
 */
class InteractiveInterfaceTest {
    @TempDir
    Path dir;

    private List<String> lines(String name, boolean comments) throws IOException {
        return Files.readAllLines(dir.resolve(name)).stream().filter(l -> l.startsWith("#") == comments).toList();
    }

    @Test
    void menuMakesCellsPlateGraphAndMatchesFromTypedInput() throws IOException {
        String cells = dir.resolve("cells").toString();
        String plate = dir.resolve("plate").toString();
        String graph = dir.resolve("graph").toString();
        String match = "4 " + graph + " %s 2 24 0 100 ";
        // typed input: one answer a line; after each refused answer the next line starts a new option
        String input = ("8 1 2 3 5 6 7 3 0 "                             // cache all, GraphML, p-values, auction
                + "1 " + dir.resolve("none") + " 4 0 "                    // no cells, refused
                + "1 " + cells + " 4 200 "                               // cells
                + "2 " + cells + " " + dir.resolve("bad") + " 4 1.4 0 "     // a plate of no wells, refused
                + "2 " + cells + " " + plate + " 2 50 24 n 2 10 30 0.1 "  // Gaussian plate in two sections
                + "3 " + cells + " " + plate + " y 0 "                    // read depth 0, refused
                + "3 " + cells + " " + plate + " y 2 0.05 0.5 0.1 " + graph + " "
                + String.format(match, dir.resolve("auction1")) + String.format(match, dir.resolve("auction2"))
                + "8 7 1 0 " + String.format(match, dir.resolve("fibonacci")) + "0").replace(' ', '\n') + "\n";
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        String out = CommandLineInterfaceTest.run();

        assertTrue(out.contains("InputMismatchException: No wells on plate"));
        assertTrue(Files.list(dir).noneMatch(p -> p.getFileName().toString().matches("(none|bad).*")));
        assertEquals(200, lines("cells.csv", false).size() - 1);
        Plate samplePlate = new PlateFileReader(plate).getSamplePlate();
        assertEquals(DistributionType.GAUSSIAN, samplePlate.getDistribution());
        assertEquals(30, samplePlate.getWells().get(23).size());
        // the graph was built from the cached plate, which keeps the name it was written under
        assertTrue(Files.readString(dir.resolve("graph.graphml")).contains("<default>" + plate + "</default>"));
        assertTrue(Files.exists(dir.resolve("graph.ser")));
        // the cached graph matched twice gives the same pairs; both algorithms reach the same weight
        assertEquals(lines("auction1.csv", false), lines("auction2.csv", false));
        assertTrue(lines("auction1.csv", false).get(0).endsWith(",P-value"));
        assertTrue(lines("auction1.csv", true).contains("# algorithm: AUCTION"));
        assertTrue(lines("auction1.csv", true).contains("# cell sample filename: " + cells));
        assertTrue(lines("fibonacci.csv", true).contains("# algorithm: HUNGARIAN with FIBONACCI heap"));
        String weight = lines("auction1.csv", true).stream().filter(l -> l.startsWith("# matching weight")).findFirst().get();
        assertTrue(lines("fibonacci.csv", true).contains(weight));
    }
}
