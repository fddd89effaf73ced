import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes a GraphWithMapData to a file by Java serialization, for GraphDataObjectReader to read back.
 */
public class GraphDataObjectWriter {
    private String filename;
    private GraphWithMapData data;
    private boolean verbose = true;

    /**
     * @param filename What file to write to. ".ser" is appended if the name does not already end with it.
     * @param data     The graph and its data.
     */
    public GraphDataObjectWriter(String filename, GraphWithMapData data) {
        if (!filename.matches(".*\\.ser")) {
            filename += ".ser";
        }
        this.filename = filename;
        this.data = data;
    }

    public GraphDataObjectWriter(String filename, GraphWithMapData data, boolean verbose) {
        this(filename, data);
        this.verbose = verbose;
    }

    public void writeDataToFile() {
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(Path.of(filename))))) {
            if (verbose) {
                System.out.println("Writing graph and occupancy data to file " + filename);
            }
            out.writeObject(data);
        } catch (IOException ex) {
            System.out.println("Could not make new file named " + filename);
            System.err.println(ex);
        }
    }
}
