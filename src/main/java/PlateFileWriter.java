import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class PlateFileWriter {
    private String filename;
    private Plate plate;

    /**
     * Write a sample plate to a csv file that PlateFileReader reads back
     *
     * @param filename csv file; ".csv" is appended if the name does not already end with it
     * @param plate    the sample plate to write
     */
    public PlateFileWriter(String filename, Plate plate) {
        if (!filename.matches(".*\\.csv")) {
            filename += ".csv";
        }
        this.filename = filename;
        this.plate = plate;
    }

    /**
     * Write the plate's settings as # lines, then one row per cell per well. A lost sequence is an empty field.
     */
    public void writePlateFile() {
        String populations = Arrays.toString(plate.getPopulations());
        CSVFormat plateFileFormat = CSVFormat.Builder.create().setCommentMarker('#')
                .setHeaderComments("cell sample file: " + plate.getCellFilename(),
                        "well count: " + plate.getNumWells(),
                        "well populations: " + populations.substring(1, populations.length() - 1),
                        "dropout rate: " + plate.getDropoutRate(),
                        "distribution: " + plate.getDistribution(),
                        "distribution parameter: " + plate.getParameter())
                .setHeader("Well", "Alpha CDR3", "Beta CDR3", "Alpha CDR1", "Beta CDR1").build();

        try (BufferedWriter writer = Files.newBufferedWriter(Path.of(filename));
             CSVPrinter printer = new CSVPrinter(writer, plateFileFormat)) {
            List<List<String[]>> wells = plate.getWells();
            for (int w = 0; w < wells.size(); w++) {
                for (String[] cell : wells.get(w)) {
                    printer.printRecord(w, cell[0], cell[1], cell[2], cell[3]);
                }
            }
        } catch (IOException ex) {
            System.out.println("Could not make new file named " + filename);
            System.err.println(ex);
        }
    }
}
