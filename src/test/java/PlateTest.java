/*
 * Builds plates from one 500-cell sample and checks how wells split into sections, where draws
 * fall under each distribution, what dropout blanks, and that a written plate file reads back the
 * same. plate sets the distribution on BiGpairSEQ before constructing, because the Plate
 * constructor takes no distribution type and each test picks its own.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlateTest {
    private final CellSample sample = new CellSample(500, 4);

    private Plate plate(DistributionType type, Integer numWells, Integer[] populations, double dropout, double parameter) {
        BiGpairSEQ.setDistributionType(type);
        return new Plate(sample, "cells", numWells, populations, dropout, parameter);
    }

    /** How often each alpha CDR3 was drawn. */
    private Map<String, Long> draws(Plate plate) {
        // Counts by column 0, the alpha CDR3, across every cell in every well; a cell drawn twice
        // counts twice.
        return plate.getWells().stream().flatMap(List::stream)
                .collect(Collectors.groupingBy(cell -> cell[0], Collectors.counting()));
    }

    @Test
    void wellsAreSplitEvenlyIntoSectionsInOrder() {
        Plate plate = plate(DistributionType.POISSON, 10, new Integer[]{1, 2, 3}, 0.0, 5.0);
        List<Integer> sizes = plate.getWells().stream().map(List::size).toList();
        // Ten wells over three populations make sections of 4, 3 and 3 wells, with the first
        // section taking the remainder.
        assertEquals(List.of(1, 1, 1, 1, 2, 2, 2, 3, 3, 3), sizes);
    }

    @Test
    void drawsStayInTheSampleAndFavourTheFirstCell() {
        String first = sample.getCells().get(0)[0];
        // a spread far wider than the sample: indices past it are drawn again
        Map<String, Long> wide = draws(plate(DistributionType.GAUSSIAN, 20, new Integer[]{100}, 0.0, 5000.0));
        // 20 wells of 100 cells give 2000 draws; with a standard deviation of 5000 over only 500
        // cells, every draw must still land on a sample cell.
        assertEquals(2000, wide.values().stream().mapToLong(Long::longValue).sum());
        List<String> alphas = sample.getCells().stream().map(c -> c[0]).toList();
        assertTrue(alphas.containsAll(wide.keySet()));

        for (DistributionType type : List.of(DistributionType.EXPONENTIAL, DistributionType.ZIPF)) {
            // Zipf gets the exponent 1.4 and the exponential the parameter 0.5; both should draw
            // cell 0 more often than any other cell.
            double parameter = type == DistributionType.ZIPF ? 1.4 : 0.5;
            Map<String, Long> counts = draws(plate(type, 20, new Integer[]{100}, 0.0, parameter));
            assertEquals(first, counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey(), type.name());
        }
        Map<String, Long> zipf = draws(plate(DistributionType.ZIPF, 20, new Integer[]{100}, 0.0, 1.4));
        Map<String, Long> gaussian = draws(plate(DistributionType.GAUSSIAN, 20, new Integer[]{100}, 0.0, 100.0));
        assertTrue(zipf.get(first) > 5 * gaussian.getOrDefault(first, 0L), "Zipf far more skewed");
    }

    @Test
    void dropoutZeroKeepsEverySequenceAndOneLosesThemAll() {
        Function<Plate, Stream<String>> sequences = p -> p.getWells().stream().flatMap(Collection::stream).flatMap(Stream::of);
        assertTrue(sequences.apply(plate(DistributionType.EXPONENTIAL, 4, new Integer[]{50}, 0.0, 0.1)).noneMatch(String::isEmpty));
        assertTrue(sequences.apply(plate(DistributionType.EXPONENTIAL, 4, new Integer[]{50}, 1.0, 0.1)).allMatch(String::isEmpty));
    }

    @Test
    void plateFileReadsBackTheSamePlate(@TempDir Path dir) {
        // Populations 0, 3 and 7 over 6 wells give two wells per section, the first two of them
        // empty. Dropout 0.3 also writes empty strings that the reader must keep.
        Plate plate = plate(DistributionType.ZIPF, 6, new Integer[]{0, 3, 7}, 0.3, 1.4);
        new PlateFileWriter(dir.resolve("plate").toString(), plate).writePlateFile();
        Plate read = new PlateFileReader(dir.resolve("plate").toString()).getSamplePlate();
        // The reader reports the plate file name with .csv added, while the cell file name stays
        // as it was given.
        assertEquals(dir.resolve("plate.csv").toString(), read.getFilename());
        assertEquals("cells", read.getCellFilename());
        assertEquals(6, read.getNumWells());
        assertArrayEquals(plate.getPopulations(), read.getPopulations());
        assertEquals(0.3, read.getDropoutRate());
        assertEquals(DistributionType.ZIPF, read.getDistribution());
        assertEquals(1.4, read.getParameter());
        assertEquals(plate.getWells().size(), read.getWells().size());
        for (int w = 0; w < 6; w++) {
            assertArrayEquals(plate.getWells().get(w).toArray(), read.getWells().get(w).toArray());
        }
    }
}
