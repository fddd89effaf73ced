import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class PlateFileReader {
    private String filename;
    private String cellFilename;
    private Integer numWells = 0;
    private Integer[] populations = new Integer[0];
    private Double dropoutRate = 0.0;
    private DistributionType distribution;
    private Double parameter = 0.0;
    private List<List<String[]>> wells = new ArrayList<>();

    /**
     * Read in a sample plate from a csv file written by PlateFileWriter
     *
     * @param filename csv file
     */
    public PlateFileReader(String filename) {
        if (!filename.matches(".*\\.csv")) {
            filename += ".csv";
        }
        this.filename = filename;

        // The header is read from the file; the # lines before it hold the plate's settings.
        CSVFormat plateFileFormat = CSVFormat.Builder.create().setHeader().setSkipHeaderRecord(true).setCommentMarker('#').build();

        try (BufferedReader reader = Files.newBufferedReader(Path.of(filename));
             CSVParser parser = new CSVParser(reader, plateFileFormat)) {
            Map<String, String> settings = new HashMap<>();
            for (String line : parser.getHeaderComment().split("\n")) {
                String[] setting = line.split(": ", 2);
                settings.put(setting[0], setting[1]);
            }
            cellFilename = settings.get("cell sample file");
            numWells = Integer.valueOf(settings.get("well count"));
            populations = Stream.of(settings.get("well populations").split(", ")).map(Integer::valueOf)
                    .toArray(Integer[]::new);
            dropoutRate = Double.valueOf(settings.get("dropout rate"));
            distribution = DistributionType.valueOf(settings.get("distribution"));
            parameter = Double.valueOf(settings.get("distribution parameter"));

            for (int w = 0; w < numWells; w++) {
                wells.add(new ArrayList<>());
            }
            for (CSVRecord record : parser.getRecords()) {
                String[] cell = {record.get("Alpha CDR3"), record.get("Beta CDR3"), record.get("Alpha CDR1"),
                        record.get("Beta CDR1")};
                wells.get(Integer.parseInt(record.get("Well"))).add(cell);
            }
        } catch (IOException ex) {
            System.out.println("plate file " + filename + " not found.");
            System.err.println(ex);
        }
    }

    /**
     * Return a Plate instance holding the wells and settings read in from the plate csv file in the constructor
     * of this class, named after that file.
     *
     * @return Plate instance with information gathered from this plate csv file reader
     */
    public Plate getSamplePlate() {
        Plate plate = new Plate(cellFilename, numWells, populations, dropoutRate, distribution, parameter, wells);
        plate.setFilename(filename);
        return plate;
    }
}
