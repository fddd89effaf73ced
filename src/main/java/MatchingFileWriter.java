import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Writes a MatchingResult to a csv file: its metadata as # lines, then one row per matched pair.
 */
public class MatchingFileWriter {
    private String filename;
    private MatchingResult result;

    /**
     * @param filename csv file; ".csv" is appended if the name does not already end with it
     * @param result   the matching result to write
     */
    public MatchingFileWriter(String filename, MatchingResult result) {
        if (!filename.matches(".*\\.csv")) {
            filename += ".csv";
        }
        this.filename = filename;
        this.result = result;
    }

    public void writeResultsToFile() {
        CSVFormat resultFileFormat = CSVFormat.Builder.create().setCommentMarker('#')
                .setHeaderComments(result.getMetadata().entrySet().stream().map(e -> e.getKey() + ": " + e.getValue()).toArray())
                .setHeader(result.getHeaders().toArray(new String[0])).build();

        try (BufferedWriter writer = Files.newBufferedWriter(Path.of(filename));
             CSVPrinter printer = new CSVPrinter(writer, resultFileFormat)) {
            printer.printRecords(result.getAllResults());
        } catch (IOException ex) {
            System.out.println("Could not make new file named " + filename);
            System.err.println(ex);
        }
    }
}
