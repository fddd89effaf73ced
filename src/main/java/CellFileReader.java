import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class CellFileReader {
    private String filename;
    private List<String[]> distinctCells = new ArrayList<>();
    private Integer cdr1Freq;

    /**
     * Read in CDR3 and CDR1 amino acid sequences from a csv file
     * TODO also check if the given csv file is formatted correctly?
     *
     * @param filename csv file
     */
    public CellFileReader(String filename) {
        // matches() must cover the whole string and is case-sensitive, so "cells.CSV" becomes
        // "cells.CSV.csv".
        if (!filename.matches(".*\\.csv")) {
            filename += ".csv";
        }
        this.filename = filename;

        // The first record is skipped as a header and lines starting with # are ignored. Columns
        // are stored by position, in the order cdr3a, cdr3b, cdr1a, cdr1b.
        CSVFormat cellFileFormat = CSVFormat.Builder.create().setHeader("Alpha CDR3", "Beta CDR3", "Alpha CDR1", "Beta CDR1").setSkipHeaderRecord(true).setCommentMarker('#').build();

        try (BufferedReader reader = Files.newBufferedReader(Path.of(filename));
             CSVParser parser = new CSVParser(reader, cellFileFormat)) {
            for (CSVRecord record : parser.getRecords()) {
                String[] cell = new String[4];
                cell[0] = record.get("Alpha CDR3");
                cell[1] = record.get("Beta CDR3");
                cell[2] = record.get("Alpha CDR1");
                cell[3] = record.get("Beta CDR1");
                distinctCells.add(cell);
            }
        } catch (IOException ex) {
            System.out.println("cell file " + filename + " not found.");
            System.err.println(ex);
        }

        // apply metaclone rule to calculate desired number of cells per
        // alpha cdr1 amino acid sequence
        ArrayList<String> cdr1Alphas = new ArrayList<>();
        for (String[] cell : distinctCells) {
            cdr1Alphas.add(cell[2]);
        }
        // count is a double, so the division below is floating point. Example: 10 cells with 4
        // distinct alpha CDR1s gives ceil(2.5) = 3. With no cells, 0/0.0 is NaN, and the cast
        // yields 0.
        double count = cdr1Alphas.stream().distinct().count();
        count = Math.ceil(distinctCells.size() / count);
        this.cdr1Freq = (int) count;
    }

    /**
     * Return a CellSample instance that starts from the distinct cells read in from the cell csv file in the constructor
     * of this class, as well as provide the calculated metaclone cdr1 frequency of this cell sample.
     *
     * @return CellSample instance with information gathered from this cell csv file reader
     */
    public CellSample getCellSample() {
        CellSample sample = new CellSample(distinctCells, cdr1Freq);
        sample.setFilename(filename);
        return sample;
    }

    public String getFilename() {
        return filename;
    }
}
