import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads back a GraphWithMapData that GraphDataObjectWriter serialized.
 */
public class GraphDataObjectReader {
    private GraphWithMapData data;

    /**
     * @param filename What file to read. ".ser" is appended if the name does not already end with it.
     * @param verbose  If true, prints progress.
     * @throws IOException if the file cannot be read or holds no graph and data
     */
    public GraphDataObjectReader(String filename, boolean verbose) throws IOException {
        if (!filename.matches(".*\\.ser")) {
            filename += ".ser";
        }
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(Path.of(filename))))) {
            if (verbose) {
                System.out.println("Reading graph and occupancy data from file " + filename);
            }
            data = (GraphWithMapData) in.readObject();
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
    }

    public GraphWithMapData getData() {
        return data;
    }
}
