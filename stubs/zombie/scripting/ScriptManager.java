// Stand-in for the game's ScriptManager: loads the model scripts of a mod's media/scripts folder.
package zombie.scripting;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import zombie.scripting.objects.ModelScript;

/**
 * Unlike the game's loader, this stub keeps only model blocks, read line by line: a closing brace
 * ends the open model, else the module; only mesh, texture, scale and cullFace are kept.
 */
public final class ScriptManager {
    public static final ScriptManager instance = new ScriptManager();
    private final Map<String, ModelScript> models = new HashMap<>();

    /** "Module.Name", or null for a model no loaded script defines. */
    public ModelScript getModelScript(String name) { return models.get(name); }

    /** Reads every .txt file of dir: module NAME { model NAME { key = value, ... } ... }. */
    public void load(Path dir) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.txt")) {
            for (Path f : files) {
                String module = null;
                ModelScript model = null;
                for (String line : Files.readAllLines(f)) {
                    String t = line.replace("{", "").trim();
                    int eq = t.indexOf('=');
                    if (t.startsWith("}")) { if (model != null) model = null; else module = null; }
                    else if (t.startsWith("module ")) module = t.substring(7).trim();
                    else if (t.startsWith("model ")) models.put(module + "." + t.substring(6).trim(), model = new ModelScript());
                    else if (model != null && eq > 0) {
                        String v = t.substring(eq + 1).replace(",", "").trim();
                        switch (t.substring(0, eq).trim()) {
                            case "mesh" -> model.meshName = v;
                            case "texture" -> model.textureName = v;
                            case "scale" -> model.scale = Float.parseFloat(v);
                            case "cullFace" -> model.cullFace = Integer.parseInt(v);
                            default -> { }
                        }
                    }
                }
            }
        }
    }
}
