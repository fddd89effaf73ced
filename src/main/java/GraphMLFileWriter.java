import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;
import org.jgrapht.nio.Attribute;
import org.jgrapht.nio.AttributeType;
import org.jgrapht.nio.DefaultAttribute;
import org.jgrapht.nio.graphml.GraphMLExporter;

/**
 * Writes one graph to a GraphML file. When built from GraphWithMapData, it also adds graph-level
 * attributes taken from that data.
 */
public class GraphMLFileWriter {
    String filename;
    SimpleWeightedGraph graph;
    GraphWithMapData data;
    Map<String, Attribute> graphAttributes;

    /**
     * Create a GraphMLFileWriter object, ready for GraphMLExporter to write to a specified file.
     * Saves the extra information from the accompanying GraphWithMapData object, such as read error rate and read depth,
     * as attributes of the graph.
     *
     * @param filename What file to write the GraphML to. ".graphml" is appended if the name does not already end with it.
     * @param data The accompanying GraphWithMapData.
     */
    public GraphMLFileWriter(String filename, GraphWithMapData data){
        // matches() must match the whole name and is case-sensitive. So "run.graphml" is kept as
        // is, while "run.GraphML" becomes "run.GraphML.graphml".
        if(!filename.matches(".*\\.graphml"))
            filename += ".graphml";
        this.filename = filename;
        this.data = data;
        this.graph = data.getGraph();
        // This must come after data is assigned, because the attributes are read from it here,
        // once. Later setter calls on data, such as setPlateFilename, are not picked up.
        this.graphAttributes = createGraphAttributes();
    }

    /**
     * Create a GraphMLFileWriter object, ready for GraphMLExporter to write to a specified file.
     *
     * @param filename What file to write the GraphML to. ".graphml" is appended if the name does not already end with it.
     * @param graph The graph to write to a file.
     */
    public GraphMLFileWriter(String filename, SimpleWeightedGraph<Vertex, DefaultWeightedEdge> graph){
        if(!filename.matches(".*\\.graphml"))
            filename += ".graphml";
        this.filename = filename;
        this.graph = graph;
        // No accompanying data, so the graph has no attributes of its own.
        this.graphAttributes = new HashMap<>();
    }

    /**
     * Convert data from the accompanying GraphWithMapData to a Map of graph Attributes, to be used in the GraphML file.
     * @return A Map of Attributes for the graph.
     */
    private Map<String, Attribute> createGraphAttributes(){
        Map<String, Attribute> attributes = new HashMap<>();

        attributes.put("sample plate filename", DefaultAttribute.createAttribute(data.getPlateFilename()));

        attributes.put("well count", DefaultAttribute.createAttribute(data.getNumWells().toString()));

        Integer[] wellPopulations = data.getWellPopulations();
        StringBuilder populationsStringBuilder = new StringBuilder();
        // At least one well population is required, since an empty array throws here. For example,
        // populations {5, 10, 20} become "5, 10, 20".
        populationsStringBuilder.append(wellPopulations[0].toString());
        for(int i = 1; i < wellPopulations.length; i++){
            populationsStringBuilder.append(", ");
            populationsStringBuilder.append(wellPopulations[i].toString());
        }
        String wellPopulationsString = populationsStringBuilder.toString();
        attributes.put("well populations", DefaultAttribute.createAttribute(wellPopulationsString));

        attributes.put("read depth", DefaultAttribute.createAttribute(data.getReadDepth().toString()));

        attributes.put("read error rate", DefaultAttribute.createAttribute(data.getReadErrorRate().toString()));
        attributes.put("error collision rate", DefaultAttribute.createAttribute(data.getErrorCollisionRate().toString()));
        attributes.put("real sequence collision rate", DefaultAttribute.createAttribute(data.getRealSequenceCollisionRate()));

        return attributes;
    }

    /**
     * Convert vertex data to a Map of attributes, including the vertex type, sequence, and read count, for each well. This is used in the GraphML file.
     * Only to be called by GraphMLExporter.setVertexAttributeProvider.
     * @param v The vertex whose data is being retrieved.
     * @return A Map of Attributes for the vertex.
     */
    private Map<String, Attribute> createVertexAttributes(Vertex v){
        Map<String, Attribute> attributes = new HashMap<>();

        attributes.put("type", DefaultAttribute.createAttribute(v.getType().name()));
        attributes.put("sequence", DefaultAttribute.createAttribute(v.getSequence()));
        attributes.put("occupancy", DefaultAttribute.createAttribute(v.getOccupancy()));

        attributes.put("total read count", DefaultAttribute.createAttribute(v.getReadCount()));

        StringBuilder wellsAndReadCountsBuilder = new StringBuilder();
        // Each entry is written as well:count in the map's iteration order. For example, {3=12,
        // 7=4} gives "3:12, 7:4", and an empty map gives "".
        Iterator<Map.Entry<Integer, Integer>> wellOccupancies = v.getWellOccupancies().entrySet().iterator();
        while(wellOccupancies.hasNext()){
            Map.Entry<Integer, Integer> entry = wellOccupancies.next();
            wellsAndReadCountsBuilder.append(entry.getKey() + ":" + entry.getValue());
            if(wellOccupancies.hasNext())
                wellsAndReadCountsBuilder.append(", ");
        }
        String wellsAndReadCounts = wellsAndReadCountsBuilder.toString();
        attributes.put("wells:read counts", DefaultAttribute.createAttribute(wellsAndReadCounts));

        return attributes;
    }

    /**
     * Actually write the data to a file.
     */
    public void writeGraphToFile(){
        // CREATE_NEW refuses a file that already exists, so no file is overwritten. That failure,
        // like any other IOException, is only printed and is not passed to the caller.
        try(BufferedWriter writer = Files.newBufferedWriter(Path.of(filename), StandardOpenOption.CREATE_NEW)){
            // Vertex labels become GraphML node ids, so they must be distinct across vertices.
            GraphMLExporter<Vertex, SimpleWeightedGraph<Vertex, DefaultWeightedEdge>> exporter = new GraphMLExporter<>(v -> v.getVertexLabel().toString());
            exporter.setExportEdgeWeights(true);
            exporter.setGraphAttributeProvider(() -> graphAttributes);
            exporter.setVertexAttributeProvider(this::createVertexAttributes);

            // Set attribute types, all registered as STRING. The exporter writes no data for the
            // graph itself, so each graph attribute's value is written as its key's default.
            for(String s : graphAttributes.keySet())
                exporter.registerAttribute(s, GraphMLExporter.AttributeCategory.GRAPH, AttributeType.STRING, graphAttributes.get(s).getValue());
            // Every key that createVertexAttributes puts needs a matching registration here. Graph
            // keys are registered from the map itself, so the second constructor registers none.
            exporter.registerAttribute("type", GraphMLExporter.AttributeCategory.NODE, AttributeType.STRING);
            exporter.registerAttribute("sequence", GraphMLExporter.AttributeCategory.NODE, AttributeType.STRING);
            exporter.registerAttribute("occupancy", GraphMLExporter.AttributeCategory.NODE, AttributeType.STRING);
            exporter.registerAttribute("total read count", GraphMLExporter.AttributeCategory.NODE, AttributeType.STRING);
            exporter.registerAttribute("wells:read counts", GraphMLExporter.AttributeCategory.NODE, AttributeType.STRING);

            // Exporting inside try-with-resources closes the writer whether or not the export
            // succeeds.
            exporter.exportGraph(graph, writer);
        }
        catch(IOException ex){
            System.out.println("Could not make new file named " + filename);
            System.err.println(ex);
        }
    }
}
