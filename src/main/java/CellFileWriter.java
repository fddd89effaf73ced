import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class CellFileWriter {
    private String filename;
    private CellSample cells;

    /**
     * Write the CDR3 and CDR1 amino acid sequences of a cell sample to a csv file that CellFileReader reads back
     *
     * @param filename csv file; ".csv" is appended as CellFileReader does
     * @param cells    the cell sample to write
     */
    public CellFileWriter(String filename, CellSample cells) {
        if (!filename.matches(".*\\.csv")) {
            filename += ".csv";
        }
        this.filename = filename;
        this.cells = cells;
    }

    /**
     * Write a header, then one row per cell in the order cdr3a, cdr3b, cdr1a, cdr1b.
     */
    public void writeCellsToFile() {
        CSVFormat cellFileFormat = CSVFormat.Builder.create().setHeader("Alpha CDR3", "Beta CDR3", "Alpha CDR1", "Beta CDR1").build();

        try (BufferedWriter writer = Files.newBufferedWriter(Path.of(filename));
             CSVPrinter printer = new CSVPrinter(writer, cellFileFormat)) {
            printer.printRecords(cells.getCells());
        } catch (IOException ex) {
            System.out.println("Could not make new file named " + filename);
            System.err.println(ex);
        }
    }
}
